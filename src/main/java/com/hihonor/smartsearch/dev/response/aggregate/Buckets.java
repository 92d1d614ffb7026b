/*
 * Immutable tagged union of a deserialized bucket collection and a kind tag. getValue returns the
 * collection as Object, so its real type follows the kind.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.TaggedUnion;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

public class Buckets<TBucket> implements TaggedUnion<Buckets$Kind, Object>, JsonSerializable {
    private static final long serialVersionUID = 0L;
    private final Buckets$Kind kind;
    //  array or keyed, within the kind
    private final Object value;

    public Buckets(Buckets$Builder<TBucket> builder) {
        // Both fields are required, and a builder whose readJson saw neither an array nor an
        // object arrives here with both still null.
        this.kind = ApiTypeHelper.requireNonNull(builder.kind, builder, "kind");
        this.value = ApiTypeHelper.requireNonNull(builder.value, builder, "value");
    }

    public final Object getValue() {
        return this.value;
    }
}

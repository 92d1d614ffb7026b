/*
 * Base of every multi-bucket aggregate here, holding the one Buckets collection of the subclass's
 * bucket type.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

public abstract class MultiBucketAggregateBase<TBucket> implements JsonSerializable {
    private static final long serialVersionUID = 0L;
    private final Buckets<TBucket> buckets;

    public MultiBucketAggregateBase(MultiBucketAggregateBase$AbstractBuilder<TBucket, ?> builder) {
        // buckets is mandatory, and each subclass reaches this check first through its super call.
        this.buckets = ApiTypeHelper.requireNonNull(builder.buckets, this, "buckets");
    }
}

/*
 * Immutable multi-terms bucket with a required List of String keys, an optional keyAsString and an
 * optional docCountErrorUpperBound.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class MultiTermsBucket extends MultiBucketBase {
    private static final long serialVersionUID = 0L;
    private final List<String> key;
    @Nullable
    private final String keyAsString;
    @Nullable
    private final Long docCountErrorUpperBound;

    MultiTermsBucket(MultiTermsBucket$Builder builder) {
        super(builder);
        // Only key goes through unmodifiableRequired; the two optional fields below are copied as
        // they are, null included.
        this.key = ApiTypeHelper.unmodifiableRequired(builder.key, this, "key");
        this.keyAsString = builder.keyAsString;
        this.docCountErrorUpperBound = builder.docCountErrorUpperBound;
    }
}

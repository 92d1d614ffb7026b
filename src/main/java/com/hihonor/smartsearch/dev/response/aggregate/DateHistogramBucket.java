/*
 * Immutable date histogram bucket with a Duration key and an optional keyAsString copied
 * unchanged.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

import java.time.Duration;

import org.jetbrains.annotations.Nullable;

public class DateHistogramBucket extends MultiBucketBase {
    private static final long serialVersionUID = 0L;
    @Nullable
    private final String keyAsString;
    private final Duration key;

    DateHistogramBucket(DateHistogramBucket$Builder builder) {
        super(builder);
        this.keyAsString = builder.keyAsString;
        // key is checked only after the super constructor has already required docCount.
        this.key = ApiTypeHelper.requireNonNull(builder.key, this, "key");
    }
}

/*
 * Immutable numeric histogram bucket with a double key and an optional text form copied unchanged.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

import org.jetbrains.annotations.Nullable;

public class HistogramBucket extends MultiBucketBase {
    private static final long serialVersionUID = 0L;
    @Nullable
    private final String keyAsString;
    private final double key;

    HistogramBucket(HistogramBucket$Builder builder) {
        super(builder);
        this.keyAsString = builder.keyAsString;
        // The checked Double is unboxed into the primitive key field.
        this.key = ApiTypeHelper.requireNonNull(builder.key, this, "key");
    }
}

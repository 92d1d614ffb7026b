/*
 * Base of terms aggregates, holding the required buckets and sumOtherDocCount and an optional
 * docCountErrorUpperBound.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

import org.jetbrains.annotations.Nullable;

public abstract class TermsAggregateBase<TBucket> extends MultiBucketAggregateBase<TBucket> {
    private static final long serialVersionUID = 0L;
    @Nullable
    private final Long docCountErrorUpperBound;
    private final long sumOtherDocCount;

    protected TermsAggregateBase(TermsAggregateBase$AbstractBuilder<TBucket, ?> builder) {
        super(builder);
        this.docCountErrorUpperBound = builder.docCountErrorUpperBound;
        // The buckets check in super runs before this one, so a builder missing both fails on
        // buckets first.
        this.sumOtherDocCount = ApiTypeHelper.requireNonNull(builder.sumOtherDocCount, this, "sumOtherDocCount");
    }
}

package com.hihonor.smartsearch.dev.querydsl.aggregation;

import org.jetbrains.annotations.Nullable;

/**
 * Buckets the values of a numeric field into fixed-width intervals.
 */
public class HistogramAggregation implements AggregationVariant {
    @Nullable
    private final String field;

    @Nullable
    private final Double interval;

    HistogramAggregation(HistogramAggregation$Builder builder) {
        this.field = builder.field;
        this.interval = builder.interval;
    }
}

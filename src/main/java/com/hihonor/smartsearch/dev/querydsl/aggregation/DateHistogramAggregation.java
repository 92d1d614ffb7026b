/*
 * Immutable date histogram settings, marked both as an aggregation variant and as a pivot group-by
 * variant. Every setting is optional and is copied unchanged from its builder.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import org.jetbrains.annotations.Nullable;

/**
 * A date histogram aggregation.
 */
public class DateHistogramAggregation implements AggregationVariant, PivotGroupByVariant {

    @Nullable
    private final CalendarInterval calendarInterval;

    @Nullable
    private final String field;

    @Nullable
    private final Time fixedInterval;

    @Nullable
    private final String format;

    @Nullable
    private final Time offset;

    @Nullable
    private final Integer minDocCount;

    @Nullable
    private final Time hardBounds;

    @Nullable
    private final HistogramOrder order;

    @Nullable
    private final String timeZone;

    /**
     * No field is validated or required, so a histogram can be built with every setting null.
     */
    DateHistogramAggregation(DateHistogramAggregation$Builder builder) {
        this.calendarInterval = builder.calendarInterval;
        this.field = builder.field;
        this.fixedInterval = builder.fixedInterval;
        this.format = builder.format;
        this.offset = builder.offset;
        this.minDocCount = builder.minDocCount;
        this.hardBounds = builder.hardBounds;
        this.order = builder.order;
        this.timeZone = builder.timeZone;
    }
}

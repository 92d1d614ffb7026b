/*
 * Mutable holder for every optional date-histogram setting, from interval and field to bounds,
 * order and time zone. build hands the builder to DateHistogramAggregation, which copies each
 * field without checks.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import org.jetbrains.annotations.Nullable;

/**
 * Builder for DateHistogramAggregation.
 */
public class DateHistogramAggregation$Builder extends WithJsonObjectBuilderBase<DateHistogramAggregation$Builder> implements ObjectBuilder<DateHistogramAggregation> {

    @Nullable
    CalendarInterval calendarInterval;

    @Nullable
    String field;

    @Nullable
    Time fixedInterval;

    @Nullable
    String format;

    @Nullable
    Time offset;

    /**
     * Stored as an Integer so that null can mean unset, apart from zero.
     */
    @Nullable
    Integer minDocCount;

    @Nullable
    Time hardBounds;

    @Nullable
    HistogramOrder order;

    @Nullable
    String timeZone;

    /**
     * Builds a {@link DateHistogramAggregation}.
     */
    @Override
    public DateHistogramAggregation build() {
        // _checkSingleUse runs before the constructor reads any field.
        _checkSingleUse();
        return new DateHistogramAggregation(this);
    }

    @Override
    protected DateHistogramAggregation$Builder self() {
        return this;
    }
}

/*
 * Collects the optional field and interval of a histogram aggregation; both stay null unless set.
 * build() then passes the builder to a new HistogramAggregation, whose constructor copies both
 * values.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import org.jetbrains.annotations.Nullable;

public class HistogramAggregation$Builder extends WithJsonObjectBuilderBase<HistogramAggregation$Builder>
        implements ObjectBuilder<HistogramAggregation> {
    @Nullable
    String field;

    @Nullable
    Double interval;

    @Override
    public HistogramAggregation build() {
        _checkSingleUse();
        return new HistogramAggregation(this);
    }

    /**
     * Returns this with its concrete type, so base-class methods typed on the generic parameter
     * hand back a HistogramAggregation$Builder.
     */
    @Override
    protected HistogramAggregation$Builder self() {
        return this;
    }
}

/*
 * Collects optional key and count sort directions for a histogram's bucket order, then builds an
 * immutable HistogramOrder that copies both.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.querydsl.sort.SortOrder;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import org.jetbrains.annotations.Nullable;

/**
 * Builder for HistogramOrder.
 */
public class HistogramOrder$Builder extends WithJsonObjectBuilderBase<HistogramOrder$Builder> implements ObjectBuilder<HistogramOrder> {

    /**
     * Null means no direction for this part; key and count are independent, and both may be set.
     */
    @Nullable
    SortOrder key;

    @Nullable
    SortOrder count;

    /**
     * Builds a {@link HistogramOrder}.
     */
    @Override
    public HistogramOrder build() {
        _checkSingleUse();
        return new HistogramOrder(this);
    }

    @Override
    protected HistogramOrder$Builder self() {
        return this;
    }
}

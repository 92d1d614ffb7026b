/*
 * Abstract base for bucket aggregations; it passes its builder up to AggregationBase and adds no
 * state.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import java.util.Objects;

/**
 * Base class for bucket aggregations.
 */
public abstract class BucketAggregationBase extends AggregationBase {

    protected BucketAggregationBase(BucketAggregationBase$AbstractBuilder<?> builder) {
        super(builder);
    }

    @Override
    public int hashCode() {
        // Wraps the parent hash in Objects.hash, so the result differs from super.hashCode but
        // depends only on it.
        return Objects.hash(super.hashCode());
    }
}

/*
 * Builder layer for bucket aggregations that adds nothing to the inherited metadata and name.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

public abstract class BucketAggregationBase$AbstractBuilder<BuilderT extends BucketAggregationBase$AbstractBuilder<BuilderT>> extends AggregationBase$AbstractBuilder<BuilderT> {

    protected BucketAggregationBase$AbstractBuilder() {
    }
}

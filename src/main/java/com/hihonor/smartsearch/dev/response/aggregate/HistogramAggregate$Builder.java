/*
 * Builds a HistogramAggregate from the inherited buckets of HistogramBucket; build calls
 * checkSingleUse and then the constructor, which requires buckets.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class HistogramAggregate$Builder
        extends MultiBucketAggregateBase$AbstractBuilder<HistogramBucket, HistogramAggregate$Builder>
        implements ObjectBuilder<HistogramAggregate> {
    @Override
    public HistogramAggregate build() {
        this.checkSingleUse();
        return new HistogramAggregate(this);
    }

    @Override
    protected Object self() {
        throw new AbstractMethodError();
    }
}

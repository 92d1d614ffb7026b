/*
 * Builds a DateHistogramAggregate whose only state is the inherited buckets of
 * DateHistogramBucket; build calls checkSingleUse and then the constructor, which requires
 * buckets.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class DateHistogramAggregate$Builder
        extends MultiBucketAggregateBase$AbstractBuilder<DateHistogramBucket, DateHistogramAggregate$Builder>
        implements ObjectBuilder<DateHistogramAggregate> {
    @Override
    public DateHistogramAggregate build() {
        this.checkSingleUse();
        return new DateHistogramAggregate(this);
    }

    @Override
    protected Object self() {
        throw new AbstractMethodError();
    }
}

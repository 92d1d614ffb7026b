/*
 * Multi-bucket aggregate of date histogram buckets whose only state, the required buckets, lives
 * in MultiBucketAggregateBase.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

public class DateHistogramAggregate extends MultiBucketAggregateBase<DateHistogramBucket>
        implements AggregateVariant {
    private static final long serialVersionUID = 0L;

    DateHistogramAggregate(DateHistogramAggregate$Builder builder) {
        super(builder);
    }
}

/*
 * Multi-bucket aggregate of numeric histogram buckets whose state lives in
 * MultiBucketAggregateBase.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

public class HistogramAggregate extends MultiBucketAggregateBase<HistogramBucket>
        implements AggregateVariant {
    private static final long serialVersionUID = 0L;

    HistogramAggregate(HistogramAggregate$Builder builder) {
        super(builder);
    }
}

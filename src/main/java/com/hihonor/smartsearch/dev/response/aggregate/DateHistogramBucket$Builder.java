/*
 * Holds one date histogram bucket while it is built: a required Duration key, an optional text
 * form, and the inherited doc count and sub-aggregations. build calls checkSingleUse and then the
 * bucket constructor.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.time.Duration;

import org.jetbrains.annotations.Nullable;

public class DateHistogramBucket$Builder extends MultiBucketBase$AbstractBuilder<DateHistogramBucket$Builder>
        implements ObjectBuilder<DateHistogramBucket> {
    @Nullable
    String keyAsString;
    Duration key;

    @Override
    public DateHistogramBucket build() {
        this.checkSingleUse();
        return new DateHistogramBucket(this);
    }

    @Override
    protected Object self() {
        throw new AbstractMethodError();
    }

}

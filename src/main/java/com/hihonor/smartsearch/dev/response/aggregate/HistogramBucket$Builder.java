/*
 * Holds one numeric histogram bucket while it is built. Its key is a boxed Double, so an unset key
 * stays null until the bucket constructor checks it.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import org.jetbrains.annotations.Nullable;

public class HistogramBucket$Builder extends MultiBucketBase$AbstractBuilder<HistogramBucket$Builder>
        implements ObjectBuilder<HistogramBucket> {
    @Nullable
    String keyAsString;
    Double key;

    @Override
    public HistogramBucket build() {
        this.checkSingleUse();
        return new HistogramBucket(this);
    }

    @Override
    protected Object self() {
        throw new AbstractMethodError();
    }

}

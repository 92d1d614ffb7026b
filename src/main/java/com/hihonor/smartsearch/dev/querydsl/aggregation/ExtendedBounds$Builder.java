/*
 * Generic builder holding a min and a max of type T. build passes it to ExtendedBounds, which
 * requires both to be set.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

/**
 * Builder for ExtendedBounds.
 */
public class ExtendedBounds$Builder<T> extends WithJsonObjectBuilderBase<ExtendedBounds$Builder<T>> implements
        ObjectBuilder<ExtendedBounds<T>> {

    T max;

    T min;

    /**
     * Builds a {@link ExtendedBounds}.
     */
    @Override
    public ExtendedBounds<T> build() {
        _checkSingleUse();
        // The explicit type argument ties the result to this builder's T.
        return new ExtendedBounds<T>(this);
    }

    @Override
    protected ExtendedBounds$Builder<T> self() {
        return this;
    }
}

/*
 * Immutable pair of bounds of one type, both taken from the builder and both required.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

/**
 * A range between a min and max value.
 */
public class ExtendedBounds<T> {

    private final T max;

    private final T min;

    ExtendedBounds(ExtendedBounds$Builder<T> builder) {
        // Only nullness is checked; min and max are not compared.
        this.max = ApiTypeHelper.requireNonNull(builder.max, this, "max");
        this.min = ApiTypeHelper.requireNonNull(builder.min, this, "min");
    }
}

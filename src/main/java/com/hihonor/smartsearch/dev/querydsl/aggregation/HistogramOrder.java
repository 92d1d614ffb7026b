/*
 * Immutable pair of optional sort directions, by key and by count, copied from its builder without
 * checks.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.querydsl.sort.SortOrder;

import org.jetbrains.annotations.Nullable;

public class HistogramOrder {

    @Nullable
    private final SortOrder key;

    @Nullable
    private final SortOrder count;

    HistogramOrder(HistogramOrder$Builder builder) {
        this.key = builder.key;
        this.count = builder.count;
    }

}

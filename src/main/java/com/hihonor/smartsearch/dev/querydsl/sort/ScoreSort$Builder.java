/*
 * Holds the optional order for a score sort, and build() passes the builder to ScoreSort's
 * package-private constructor, which copies that order.
 */
package com.hihonor.smartsearch.dev.querydsl.sort;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import org.jetbrains.annotations.Nullable;

public class ScoreSort$Builder extends WithJsonObjectBuilderBase<ScoreSort$Builder> implements ObjectBuilder<ScoreSort> {
    @Nullable
    SortOrder order;

    @Override
    public ScoreSort build() {
        checkSingleUse();
        return new ScoreSort(this);
    }

    protected ScoreSort$Builder self() {
        throw new AbstractMethodError();
    }
}

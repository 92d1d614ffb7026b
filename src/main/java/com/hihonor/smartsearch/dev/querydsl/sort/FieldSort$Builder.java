/*
 * Mutable holder for a field sort's field name and optional order. The chained setters return this
 * same builder, and build() passes it to FieldSort's package-private constructor, which copies
 * both values.
 */
package com.hihonor.smartsearch.dev.querydsl.sort;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import org.jetbrains.annotations.Nullable;

public class FieldSort$Builder extends WithJsonObjectBuilderBase<FieldSort$Builder> implements ObjectBuilder<FieldSort> {
    @Nullable
    SortOrder order;
    String field;

    @Override
    public FieldSort build() {
        checkSingleUse();
        return new FieldSort(this);
    }

    public final FieldSort$Builder setField(String str) {
        this.field = str;
        return this;
    }

    /**
     * Null is accepted and leaves the order unset.
     */
    public final FieldSort$Builder setOrder(@Nullable SortOrder sortOrder) {
        this.order = sortOrder;
        return this;
    }

    protected FieldSort$Builder self() {
        throw new AbstractMethodError();
    }
}

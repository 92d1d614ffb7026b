/*
 * Concrete builder for RangeQuery whose package-private bound, date and format fields are read
 * directly by RangeQuery's constructor; build() calls markUsed before constructing the query.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * Passing RangeQuery$Builder as BuilderT makes inherited setters such as setBoost return this
 * type.
 */
public class RangeQuery$Builder extends RangeQueryBase$AbstractBuilder<RangeQuery$Builder>
        implements ObjectBuilder<RangeQuery> {

    String field;

    @Nullable
    FieldValue gt;

    @Nullable
    FieldValue gte;

    @Nullable
    FieldValue lt;

    @Nullable
    FieldValue lte;

    @Nullable
    String from;

    @Nullable
    String to;

    @Nullable
    String format;

    @Nullable
    String timeZone;

    @Nullable
    Boolean isDate;

    String dateString;

    @Override
    public RangeQuery build() {
        markUsed();
        return new RangeQuery(this);
    }

    @Override
    protected RangeQuery$Builder self() {
        // Returning this closes the self-typed chain used by the inherited setters.
        return this;
    }

    /**
     * 未实现，调用时抛出AbstractMethodError
     *
     * @return Object
     */
    protected Object baseSelf() {
        throw new AbstractMethodError();
    }
}

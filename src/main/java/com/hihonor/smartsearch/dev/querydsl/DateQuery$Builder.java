/*
 * Single-use builder for DateQuery holding a field name and an optional string value. Both are
 * package-private with no setters here, so same-package code assigns them before build(), which
 * runs _checkSingleUse and constructs the query.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import org.jetbrains.annotations.Nullable;

public class DateQuery$Builder
    extends QueryBaseEx$AbstractBuilder<DateQuery$Builder>
    implements ObjectBuilder<DateQuery> {
    /**
     * build
     *
     * @return DateQuery
     */
    @Override
    public DateQuery build() {
        this._checkSingleUse();
        return new DateQuery(this);
    }

    /**
     * self
     *
     * @return DateQuery$Builder
     */
    @Override
    protected DateQuery$Builder self() {
        return this;
    }

    String field;

    @Nullable
    String value;

    protected Object fallback() {
        throw new AbstractMethodError();
    }
}

/*
 * Single-use builder for DefaultsQuery that collects a list of field names and a query text
 * through chainable setters. setQuery turns the text into a String-kind FieldValue straight away,
 * so the built query holds a FieldValue rather than raw text. build() runs _checkSingleUse before
 * constructing the query.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DefaultsQuery$Builder
    extends QueryBase$AbstractBuilder<DefaultsQuery$Builder>
    implements ObjectBuilder<DefaultsQuery> {
    /**
     * build
     *
     * @return DefaultsQuery
     */
    @Override
    public DefaultsQuery build() {
        this._checkSingleUse();
        return new DefaultsQuery(this);
    }

    /**
     * self
     *
     * @return DefaultsQuery$Builder
     */
    @Override
    protected DefaultsQuery$Builder self() {
        return this;
    }

    List<String> fields;

    @Nullable
    FieldValue query;

    /**
     * field List<String>
     *
     * @param fields 字段列表
     * @return DefaultsQuery$Builder
     */
    public final DefaultsQuery$Builder setFields(List<String> fields) {
        // The list is kept by reference, here and in DefaultsQuery, so later changes the caller
        // makes to it show in both.
        this.fields = fields;
        return this;
    }

    /**
     * field FieldValue类型
     *
     * @param query 值
     * @return DefaultsQuery$Builder
     */
    public final DefaultsQuery$Builder setQuery(String query) {
        // ofString(null) reaches the FieldValue constructor's null check on value, since only the
        // Null kind may hold null.
        this.query = FieldValue.ofString(query);
        return this;
    }

    protected Object fallback() {
        throw new AbstractMethodError();
    }
}

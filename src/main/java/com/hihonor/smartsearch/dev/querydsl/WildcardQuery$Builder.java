/*
 * Mutable holder for a wildcard query's field, case flag, rewrite, value and wildcard pattern;
 * build hands the builder to WildcardQuery, which copies every field.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * Builder for WildcardQuery
 */
public class WildcardQuery$Builder extends QueryBaseOriginal$AbstractBuilder<WildcardQuery$Builder> implements ObjectBuilder<WildcardQuery> {

    /**
     * The only field the query constructor requires; it is validated and must be non-null.
     */
    String field;

    @Nullable
    Boolean isCaseInsensitive;

    @Nullable
    String rewrite;

    @Nullable
    String value;

    @Nullable
    String wildcard;

    /**
     * Builds a {@link WildcardQuery}.
     */
    @Override
    public WildcardQuery build() {
        _checkSingleUse();
        return new WildcardQuery(this);
    }

    @Override
    protected WildcardQuery$Builder self() {
        return this;
    }

}

/*
 * Holds a bool query's clause lists (filter, must, mustNot and should) and an optional
 * minimumShouldMatch, all taken from a BoolQuery$Builder when it is constructed. The builder fills
 * the lists, and this class only stores them, wrapping each through ApiTypeHelper.unmodifiable.
 * kind() reports Query$Kind.Bool. All fields are final, and no setters exist here.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 *  查询条件
 */
public class BoolQuery extends QueryBase implements QueryVariant {
    @Override
    public Query$Kind kind() {
        return Query$Kind.Bool;
    }

    private final List<Query> filter;

    @Nullable
    private final Double minimumShouldMatch;

    private final List<Query> must;

    private final List<Query> mustNot;

    private final List<Query> should;

    /**
     * No clause list is required, so each may be left unset on the builder.
     */
    BoolQuery(BoolQuery$Builder builder) {
        super(builder);

        this.filter = ApiTypeHelper.unmodifiable(builder.filter);
        this.minimumShouldMatch = builder.minimumShouldMatch;
        this.must = ApiTypeHelper.unmodifiable(builder.must);
        this.mustNot = ApiTypeHelper.unmodifiable(builder.mustNot);
        this.should = ApiTypeHelper.unmodifiable(builder.should);

    }

    /**
     * hashCode
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        // Unset fields hash as 0, and super.hashCode() adds the QueryBase part of the state.
        return Objects.hash(this.filter == null ? 0 : this.filter,
            this.minimumShouldMatch == null ? 0 : this.minimumShouldMatch,
            this.must == null ? 0 : this.must,
            this.mustNot == null ? 0 : this.mustNot,
            this.should == null ? 0 : this.should,
            super.hashCode()
        );
    }
}

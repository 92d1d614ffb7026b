package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class BoolQuery$Builder extends QueryBase$AbstractBuilder<BoolQuery$Builder>
    implements ObjectBuilder<BoolQuery> {
    /**
     * build
     *
     * @return BoolQuery
     */
    @Override
    public BoolQuery build() {
        // The single-use check runs before construction, so no BoolQuery is made if the check
        // fails.
        this._checkSingleUse();
        return new BoolQuery(this);
    }

    /**
     * self
     *
     * @return BoolQuery$Builder
     */
    @Override
    protected BoolQuery$Builder self() {
        return this;
    }

    @Nullable
    List<Query> filter;

    @Nullable
    Double minimumShouldMatch;

    @Nullable
    List<Query> must;

    @Nullable
    List<Query> mustNot;

    @Nullable
    List<Query> should;

    /**
     * must
     *
     * @param v 值
     * @param vs 值列表
     * @return BoolQuery$Builder
     */
    public final BoolQuery$Builder must(Query v, Query... vs) {
        // The current list is passed back in and reassigned, so each call adds to clauses set
        // earlier.
        this.must = ObjectBuilderBase._listAddAll(this.must, v, vs);
        return this;
    }

    /**
     * mustNot
     *
     * @param v 值
     * @param vs 值列表
     * @return BoolQuery$Builder
     */
    public final BoolQuery$Builder mustNot(Query v, Query... vs) {
        this.mustNot = ObjectBuilderBase._listAddAll(this.mustNot, v, vs);
        return this;
    }

    /**
     * should
     *
     * @param v 值
     * @param vs 值列表
     * @return BoolQuery$Builder
     */
    public final BoolQuery$Builder should(Query v, Query... vs) {
        this.should = ObjectBuilderBase._listAddAll(this.should, v, vs);
        return this;
    }

    /**
     * should
     *
     * @param fn 查询
     * @return BoolQuery$Builder
     */
    public final BoolQuery$Builder should(Function<Query.Builder, ObjectBuilder<Query>> fn) {
        // Builds one clause from a fresh Query.Builder and adds it as a single should clause with
        // no extras.
        return this.should(fn.apply(new Query.Builder()).build());
    }
    /**
     * must
     *
     * @param fn 查询
     * @return BoolQuery$Builder
     */
    public final BoolQuery$Builder must(Function<Query.Builder, ObjectBuilder<Query>> fn) {
        // Same as the should overload: a fresh Query.Builder per call, and its built query is
        // added as one must clause.
        return this.must(fn.apply(new Query.Builder()).build());
    }

    /**
     * Always throws. This builder never supplies a fallback object.
     */
    protected Object fallback() {
        throw new AbstractMethodError();
    }
}

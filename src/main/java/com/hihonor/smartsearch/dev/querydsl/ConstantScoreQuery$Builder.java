/*
 * Single-use builder for ConstantScoreQuery. Its only state is a package-private filter query that
 * has no setter here, so same-package code assigns it directly before build(). build() runs
 * _checkSingleUse and then passes this builder to the query constructor.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class ConstantScoreQuery$Builder
    extends QueryBase$AbstractBuilder<ConstantScoreQuery$Builder>
    implements ObjectBuilder<ConstantScoreQuery> {
    /**
     * build
     *
     * @return ConstantScoreQuery
     */
    @Override
    public ConstantScoreQuery build() {
        this._checkSingleUse();
        return new ConstantScoreQuery(this);
    }

    /**
     * self
     *
     * @return ConstantScoreQuery$Builder
     */
    @Override
    protected ConstantScoreQuery$Builder self() {
        return this;
    }

    Query filter;

    protected Object fallback() {
        throw new AbstractMethodError();
    }
}

/*
 * Single-use builder for ExistsQuery. Its only state is a package-private field name with no
 * setter here. build() runs _checkSingleUse and constructs the query, which validates that name.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class ExistsQuery$Builder
    extends QueryBase$AbstractBuilder<ExistsQuery$Builder>
    implements ObjectBuilder<ExistsQuery> {
    /**
     * build
     *
     * @return ExistsQuery
     */
    @Override
    public ExistsQuery build() {
        this._checkSingleUse();
        return new ExistsQuery(this);
    }

    /**
     * self
     *
     * @return ExistsQuery$Builder
     */
    @Override
    protected ExistsQuery$Builder self() {
        return this;
    }

    String field;

    protected Object fallback() {
        throw new AbstractMethodError();
    }
}

/*
 * Collects a nested query's inner query and field in package-private fields; build passes this
 * builder to the NestedQuery constructor, which reads them.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class NestedQuery$Builder extends QueryBase$AbstractBuilder<NestedQuery$Builder> implements ObjectBuilder<NestedQuery> {

    Query query;

    String field;

    @Override
    protected NestedQuery$Builder self() {
        return this;
    }

    @Override
    public NestedQuery build() {
        checkSingleUse();
        return new NestedQuery(this);
    }

}

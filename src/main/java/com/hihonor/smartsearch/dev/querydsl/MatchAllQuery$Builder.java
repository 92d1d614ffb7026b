package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

/**
 * It declares no fields, so a built MatchAllQuery holds only base builder state.
 */
public class MatchAllQuery$Builder extends QueryBase$AbstractBuilder<MatchAllQuery$Builder>
        implements ObjectBuilder<MatchAllQuery> {

    /**
     * Call this to build api type class.
     */
    @Override
    public MatchAllQuery build() {
        validate();
        return new MatchAllQuery(this);
    }

    /**
     * Call this to return the subclass of AbstractBuilder.
     */
    @Override
    protected MatchAllQuery$Builder self() {
        return this;
    }
}

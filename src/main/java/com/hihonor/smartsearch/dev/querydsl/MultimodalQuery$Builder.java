package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import org.jetbrains.annotations.Nullable;

public class MultimodalQuery$Builder extends QueryBase$AbstractBuilder<MultimodalQuery$Builder>
        implements ObjectBuilder<MultimodalQuery> {

    /**
     * No setter is declared, so only package code can assign this; left unset, the built query
     * holds null.
     */
    @Nullable
    String queryString;

    /**
     * Call this to build api type class.
     */
    @Override
    public MultimodalQuery build() {
        validate();
        return new MultimodalQuery(this);
    }

    /**
     * Call this to return the subclass of AbstractBuilder.
     */
    @Override
    protected MultimodalQuery$Builder self() {
        return this;
    }

}

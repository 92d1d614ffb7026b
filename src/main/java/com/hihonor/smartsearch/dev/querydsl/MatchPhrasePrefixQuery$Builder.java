package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * Builder for {@link MatchPhrasePrefixQuery} implements ObjectBuilder built.
 */
public class MatchPhrasePrefixQuery$Builder
        extends QueryBaseEx$AbstractBuilder<MatchPhrasePrefixQuery$Builder>
        implements ObjectBuilder<MatchPhrasePrefixQuery> {

    /**
     * No setters are declared; these package-private fields can only be filled from within this
     * package.
     */
    String field;
    String query;
    @Nullable
    String analyzer;
    @Nullable
    Integer maxExpansions;
    @Nullable
    Integer slop;
    @Nullable
    ZeroTermsQuery zeroTermsQuery;

    /**
     * Call this to build api type class.
     */
    @Override
    public MatchPhrasePrefixQuery build() {
        // The constructor called next requires a valid, non-null field.
        validate();
        return new MatchPhrasePrefixQuery(this);
    }

    /**
     * Call this to return the subclass of AbstractBuilder.
     */
    @Override
    protected MatchPhrasePrefixQuery$Builder self() {
        return this;
    }
}

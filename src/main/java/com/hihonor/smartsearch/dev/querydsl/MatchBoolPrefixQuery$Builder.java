package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * Builder for {@link MatchBoolPrefixQuery} implements ObjectBuilder built.
 */
public class MatchBoolPrefixQuery$Builder
        extends QueryBaseEx$AbstractBuilder<MatchBoolPrefixQuery$Builder>
        implements ObjectBuilder<MatchBoolPrefixQuery> {

    /**
     * field must be set before build(). The others, query included, have no default and start as
     * null.
     */
    String field;
    String query;
    @Nullable
    String analyzer;
    @Nullable
    String fuzziness;
    @Nullable
    String fuzzyRewrite;
    @Nullable
    Boolean isFuzzyTranspositions;
    @Nullable
    Integer maxExpansions;
    @Nullable
    String minimumShouldMatch;
    @Nullable
    Operator operator;
    @Nullable
    Integer prefixLength;

    /**
     * Call this to build api type class.
     */
    @Override
    public MatchBoolPrefixQuery build() {
        // validate() is called before the constructor, which then checks field.
        validate();
        return new MatchBoolPrefixQuery(this);
    }

    /**
     * Call this to return the subclass of AbstractBuilder.
     */
    @Override
    protected MatchBoolPrefixQuery$Builder self() {
        return this;
    }
}

package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * Builder for {@link MatchQuery} implements ObjectBuilder built.
 */
public class MatchQuery$Builder
        extends QueryBaseEx$AbstractBuilder<MatchQuery$Builder>
        implements ObjectBuilder<MatchQuery> {

    /**
     * Only field and operator have setters in this class. The other fields are package-private and
     * set from within this package.
     */
    String field;
    FieldValue query;
    @Nullable
    String analyzer;
    @Nullable
    Double cutoffFrequency;
    @Nullable
    String fuzziness;
    @Nullable
    String fuzzyRewrite;
    @Nullable
    Boolean isFuzzyTranspositions;
    @Nullable
    Boolean isLenient;
    @Nullable
    Integer maxExpansions;
    @Nullable
    Float minimumShouldMatch;
    @Nullable
    Operator operator;
    @Nullable
    Integer prefixLength;
    @Nullable
    ZeroTermsQuery zeroTermsQuery;

    /**
     * Call this to build api type class.
     */
    @Override
    public MatchQuery build() {
        validate();
        return new MatchQuery(this);
    }

    /**
     * Name of the field you wish to search.
     *
     * @param value value to set
     */
    public final MatchQuery$Builder setField(String value) {
        // The value is stored unchecked; build() leads to validateField and the non-null
        // requirement.
        this.field = value;
        return self();
    }

    /**
     * Operator used for this query.
     *
     * @param value value to set
     */
    public final MatchQuery$Builder setOperator(@Nullable Operator value) {
        // Null leaves the operator unset, and the built query then holds null.
        this.operator = value;
        return self();
    }

    /**
     * Call this to return the subclass of AbstractBuilder.
     */
    @Override
    protected MatchQuery$Builder self() {
        return this;
    }

}

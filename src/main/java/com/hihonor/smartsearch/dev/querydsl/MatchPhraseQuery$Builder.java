package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * MatchPhraseQuery builder.
 */
public class MatchPhraseQuery$Builder
        extends QueryBaseEx$AbstractBuilder<MatchPhraseQuery$Builder>
        implements ObjectBuilder<MatchPhraseQuery> {

    String field;
    @Nullable
    String analyzer;
    String query;
    /**
     * The default of 0 means no positions are allowed between matching tokens unless setSlop is
     * called.
     */
    int slop = 0;
    @Nullable
    ZeroTermsQuery zeroTermsQuery;

    /**
     * Custom analyzer to use for this query.
     *
     * @param value value to set
     */
    public final MatchPhraseQuery$Builder setAnalyzer(@Nullable String value) {
        // Passing null clears any analyzer set earlier. Every setter returns this builder so calls
        // can be chained.
        this.analyzer = value;
        return self();
    }

    /**
     * Call this to build api type class.
     */
    @Override
    public MatchPhraseQuery build() {
        // Setters store values unchecked; validation happens here and in the constructor.
        validate();
        return new MatchPhraseQuery(this);
    }

    /**
     * Name of the field you wish to search.
     *
     * @param value value to set
     */
    public final MatchPhraseQuery$Builder setField(String value) {
        // This is not checked yet; validateField and the non-null check run during build().
        this.field = value;
        return self();
    }

    /**
     * Query text to match.
     *
     * @param value value to set
     */
    public final MatchPhraseQuery$Builder setQuery(String value) {
        this.query = value;
        return self();
    }

    /**
     * Call this to return the subclass of AbstractBuilder.
     */
    @Override
    protected MatchPhraseQuery$Builder self() {
        return this;
    }

    /**
     * Maximum number of positions allowed between matching tokens.
     *
     * @param value value to set
     */
    public final MatchPhraseQuery$Builder setSlop(int value) {
        // The value replaces the default of 0.
        this.slop = value;
        return self();
    }

}

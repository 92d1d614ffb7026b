/*
 * Collects fuzzy-query settings in package-visible fields that the FuzzyQuery constructor reads
 * directly; build() runs the inherited validate() before passing this builder to that constructor.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import org.jetbrains.annotations.Nullable;

public class FuzzyQuery$Builder
        extends QueryBaseEx$AbstractBuilder<FuzzyQuery$Builder>
        implements ObjectBuilder<FuzzyQuery> {

    String field;

    /**
     * A primitive with default 50, so FuzzyQuery receives 50 when nothing sets it; prefixLength
     * below works the same way with 2.
     */
    int maxExpansions = 50;

    int prefixLength = 2;

    @Nullable
    String rewrite;

    @Nullable
    Boolean isTranspositions;

    @Nullable
    String fuzziness;

    FieldValue value;

    /**
     * Call this to build api type class.
     */
    @Override
    public FuzzyQuery build() {
        validate();
        return new FuzzyQuery(this);
    }

    /**
     * Call this to return the subclass of AbstractBuilder.
     */
    @Override
    protected FuzzyQuery$Builder self() {
        return this;
    }
}

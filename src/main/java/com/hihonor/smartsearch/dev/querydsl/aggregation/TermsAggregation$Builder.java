/*
 * Holds the optional settings of a terms aggregation and turns them into an immutable
 * TermsAggregation. Callers fill the package-visible fields, then call build. build runs the
 * inherited validateBuilder check and hands this builder to the TermsAggregation constructor,
 * which copies each field.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOrder;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class TermsAggregation$Builder extends BucketAggregationBase$AbstractBuilder<TermsAggregation$Builder>
        implements ObjectBuilder<TermsAggregation> {
    /**
     * The constructor passes this through ValidHelper.validateField and requires the result to be
     * non-null, so build fails unless it yields a field.
     */
    @Nullable
    String field;
    @Nullable
    Integer minDocCount;
    @Nullable
    Integer size;
    @Nullable
    FieldValue missing;
    @Nullable
    String format;
    @Nullable
    SortOrder order;
    @Nullable
    String valueType;
    @Nullable
    TermsAggregationCollectMode collectMode;
    @Nullable
    TermsAggregationExecutionHint executionHint;
    @Nullable
    TermsInclude include;
    @Nullable
    TermsExclude exclude;
    @Nullable
    Boolean topHit;
    @Nullable
    TermsAggregation$ScoreSortMode scoreSortMode;
    @Nullable
    Map<String, List<SortOptions>> innerSort;
    @Nullable
    String separator;

    @Override // com.hihonor.smartsearch.dev.util.ObjectBuilder
    public TermsAggregation build() {
        // Validation runs first, so the constructor only sees a builder that passed the inherited
        // check.
        validateBuilder();
        return new TermsAggregation(this);
    }

    /**
     * Returns this instance as the concrete builder type, so the generic base can hand back a
     * TermsAggregation$Builder.
     */
    protected TermsAggregation$Builder self() {
        return this;
    }
}

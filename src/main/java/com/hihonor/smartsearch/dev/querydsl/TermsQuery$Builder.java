/*
 * Collects a field name, a growing list of term values and a case flag, then passes itself to the
 * TermsQuery constructor, which validates and copies them. Setters return the builder for
 * chaining, and build calls _checkSingleUse before constructing.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

import java.util.List;

/**
 * Builder for TermsQuery
 */
public class TermsQuery$Builder extends QueryBaseOriginal$AbstractBuilder<TermsQuery$Builder> implements ObjectBuilder<TermsQuery> {

    String field;

    List<FieldValue> terms;

    /**
     * Starts as FALSE, so a built query has a non-null flag unless code in this package assigns
     * null; no setter here changes it.
     */
    Boolean isCaseInsensitive = Boolean.FALSE;

    /**
     * Builds a {@link TermsQuery}.
     */
    @Override
    public TermsQuery build() {
        _checkSingleUse();
        return new TermsQuery(this);
    }

    public final TermsQuery$Builder setField(String value) {
        this.field = value;
        return this;
    }

    @Override
    protected TermsQuery$Builder self() {
        return this;
    }

    /**
     * Adds one or more values to <code>terms</code>.
     */
    public final TermsQuery$Builder addTerms(FieldValue value, FieldValue... values) {
        // terms starts null, so the list returned by appendToList is stored back instead of being
        // changed in place; repeated calls add to the earlier values.
        this.terms = ObjectBuilderBase.appendToList(this.terms, value, values);
        return this;
    }

    /**
     * Adds a list of values to <code>terms</code>.
     */
    public final TermsQuery$Builder addAllTerms(List<FieldValue> list) {
        // Joins the given list onto any terms already added, so mixing addTerms and addAllTerms
        // keeps every value in call order.
        this.terms = ObjectBuilderBase.concatLists(this.terms, list);
        return this;
    }

}

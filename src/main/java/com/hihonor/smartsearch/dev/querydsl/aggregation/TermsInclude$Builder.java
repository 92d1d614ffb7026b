package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

/**
 * Mutable builder for TermsInclude: set kind and value, then call build. build runs
 * validateBuilder and passes this builder to the TermsInclude constructor, which requires both to
 * be non-null.
 */
public class TermsInclude$Builder extends WithJsonObjectBuilderBase<TermsInclude$Builder>
        implements ObjectBuilder<TermsInclude> {
    TermsInclude$Kind kind;
    Object value;

    @Override // com.hihonor.smartsearch.dev.util.ObjectBuilder
    public TermsInclude build() {
        validateBuilder();
        return new TermsInclude(this);
    }

    protected Object self() {
        throw new AbstractMethodError();
    }
}

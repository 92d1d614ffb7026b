/*
 * Mutable builder for TermsExclude: set kind and value, then call build. build runs
 * validateBuilder and passes this builder to the TermsExclude constructor, which requires both to
 * be non-null.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

public class TermsExclude$Builder extends WithJsonObjectBuilderBase<TermsExclude$Builder>
        implements ObjectBuilder<TermsExclude> {
    TermsExclude$Kind kind;
    Object value;

    @Override // com.hihonor.smartsearch.dev.util.ObjectBuilder
    public TermsExclude build() {
        validateBuilder();
        return new TermsExclude(this);
    }

    protected Object self() {
        throw new AbstractMethodError();
    }
}

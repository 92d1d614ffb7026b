/*
 * Builds a MultiTermsAggregate; it adds only build, which calls checkSingleUse and then the
 * constructor, to the terms builder state.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class MultiTermsAggregate$Builder
        extends TermsAggregateBase$AbstractBuilder<MultiTermsBucket, MultiTermsAggregate$Builder>
        implements ObjectBuilder<MultiTermsAggregate> {
    @Override
    public MultiTermsAggregate build() {
        this.checkSingleUse();
        return new MultiTermsAggregate(this);
    }

    @Override
    protected Object self() {
        throw new AbstractMethodError();
    }
}

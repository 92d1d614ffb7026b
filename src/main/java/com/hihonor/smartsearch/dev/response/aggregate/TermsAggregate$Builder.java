/*
 * Builds a TermsAggregate: build calls checkSingleUse and then the constructor over the inherited
 * terms state.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class TermsAggregate$Builder extends TermsAggregateBase$AbstractBuilder<TermsBucket, TermsAggregate$Builder>
        implements ObjectBuilder<TermsAggregate> {
    @Override
    public TermsAggregate build() {
        this.checkSingleUse();
        return new TermsAggregate(this);
    }

    @Override
    protected Object self() {
        throw new AbstractMethodError();
    }
}

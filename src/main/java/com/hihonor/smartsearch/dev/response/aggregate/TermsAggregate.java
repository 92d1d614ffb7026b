/*
 * Terms aggregate of TermsBucket values, with all its state held in TermsAggregateBase.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

public class TermsAggregate extends TermsAggregateBase<TermsBucket>
        implements AggregateVariant {
    private static final long serialVersionUID = 0L;

    TermsAggregate(TermsAggregate$Builder builder) {
        super(builder);
    }


}

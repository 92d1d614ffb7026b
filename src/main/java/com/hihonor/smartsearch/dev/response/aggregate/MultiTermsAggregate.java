/*
 * Terms aggregate of MultiTermsBucket values, with all its state held in TermsAggregateBase.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

public class MultiTermsAggregate extends TermsAggregateBase<MultiTermsBucket>
        implements AggregateVariant {
    private static final long serialVersionUID = 0L;

    MultiTermsAggregate(MultiTermsAggregate$Builder builder) {
        super(builder);
    }
}

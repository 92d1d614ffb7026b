/*
 * Mutable builder for TermsPartition. It holds numPartitions and partition as boxed Longs, so an
 * unset value stays null. build runs validateBuilder and hands this builder to the TermsPartition
 * constructor.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

public class TermsPartition$Builder extends WithJsonObjectBuilderBase<TermsPartition$Builder>
        implements ObjectBuilder<TermsPartition> {
    Long numPartitions;
    Long partition;

    public TermsPartition$Builder() {
    }

    @Override // com.hihonor.smartsearch.dev.util.ObjectBuilder
    public TermsPartition build() {
        validateBuilder();
        return new TermsPartition(this);
    }

    protected Object self() {
        throw new AbstractMethodError();
    }
}

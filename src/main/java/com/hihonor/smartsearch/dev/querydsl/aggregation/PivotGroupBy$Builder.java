/*
 * Holds the variant tag and value for a PivotGroupBy; build wraps them, and nothing in this
 * builder sets either one.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

/**
 * Builder for PivotGroupBy.
 */
public class PivotGroupBy$Builder extends WithJsonObjectBuilderBase<PivotGroupBy$Builder> implements ObjectBuilder<PivotGroupBy> {

    PivotGroupBy$Kind kind;

    Object value;

    /**
     * Builds a {@link PivotGroupBy}.
     */
    @Override
    public PivotGroupBy build() {
        // Calls the constructor directly, with no _checkSingleUse step before it.
        return new PivotGroupBy(this);
    }

    @Override
    protected PivotGroupBy$Builder self() {
        return this;
    }
}

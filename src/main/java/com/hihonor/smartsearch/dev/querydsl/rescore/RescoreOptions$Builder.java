/*
 * Collects rescore settings in package-visible fields that RescoreOptions reads directly, and
 * build() hands this builder to the RescoreOptions constructor, which fills defaults for unset
 * values.
 */
package com.hihonor.smartsearch.dev.querydsl.rescore;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

public class RescoreOptions$Builder extends WithJsonObjectBuilderBase<RescoreOptions$Builder> implements ObjectBuilder<RescoreOptions> {
    String rescoreType;
    /**
     * Null or non-positive values become 100 once built.
     */
    Integer windowSize;
    /**
     * Left null, this reads as false in the built options.
     */
    Boolean isAbsolutePosition;

    @Override
    public RescoreOptions build() {
        checkSingleUse();
        return new RescoreOptions(this);
    }

    protected RescoreOptions$Builder self() {
        throw new AbstractMethodError();
    }
}

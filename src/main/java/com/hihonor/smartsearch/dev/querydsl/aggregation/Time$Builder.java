/*
 * Mutable builder for Time: set kind and value, then call build. build runs validateBuilder and
 * passes this builder to the Time constructor, which requires both to be non-null.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

public class Time$Builder extends WithJsonObjectBuilderBase<Time$Builder> implements ObjectBuilder<Time> {
    Time$Kind kind;
    Object value;

    public Time$Builder() {
    }

    @Override // com.hihonor.smartsearch.dev.util.ObjectBuilder
    public Time build() {
        validateBuilder();
        return new Time(this);
    }

    protected Object self() {
        throw new AbstractMethodError();
    }
}

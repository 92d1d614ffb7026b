/*
 * Concrete builder for TermQuery. It collects a field, one value and a case flag on top of the
 * inherited boost, name, search-option and isOriginal settings. build() calls markUsed and hands
 * this builder to TermQuery's constructor.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import org.jetbrains.annotations.Nullable;

public class TermQuery$Builder extends QueryBaseOriginal$AbstractBuilder<TermQuery$Builder>
        implements ObjectBuilder<TermQuery> {

    String field;

    FieldValue value;

    @Nullable
    Boolean isCaseInsensitive;

    @Override
    public TermQuery build() {
        markUsed();
        return new TermQuery(this);
    }

    public final TermQuery$Builder setCaseInsensitive(@Nullable Boolean value) {
        this.isCaseInsensitive = value;
        return this;
    }

    public final TermQuery$Builder setField(String str) {
        this.field = str;
        return this;
    }

    @Override
    protected TermQuery$Builder self() {
        return this;
    }

    /**
     * Both value setters write the same field, so the last call wins: setLongValue(5) followed by
     * setStringValue("x") leaves the value made by FieldValue.ofString("x").
     */
    public final TermQuery$Builder setLongValue(long value) {
        this.value = FieldValue.ofLong(value);
        return this;
    }

    public final TermQuery$Builder setStringValue(String value) {
        this.value = FieldValue.ofString(value);
        return this;
    }

    /**
     * 未实现，调用时抛出AbstractMethodError
     *
     * @return Object
     */
    protected Object baseSelf() {
        throw new AbstractMethodError();
    }
}

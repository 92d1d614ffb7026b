/*
 * Single-use builder for ContainsQuery. It collects a field name, an optional value and an
 * optional case-insensitivity flag through chainable setters, each of which returns this builder.
 * Calling a setter again overwrites the earlier value. build() runs _checkSingleUse and hands the
 * builder to the ContainsQuery constructor, which validates and requires field, while value and
 * the flag may stay null.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import org.jetbrains.annotations.Nullable;

public class ContainsQuery$Builder
    extends QueryBaseOriginal$AbstractBuilder<ContainsQuery$Builder>
    implements ObjectBuilder<ContainsQuery> {
    /**
     * build
     *
     * @return ContainsQuery
     */
    @Override
    public ContainsQuery build() {
        this._checkSingleUse();
        return new ContainsQuery(this);
    }

    /**
     * self
     *
     * @return ContainsQuery$Builder
     */
    @Override
    protected ContainsQuery$Builder self() {
        return this;
    }

    /**
     * Required at build time, where it goes through ValidHelper.validateField and then a null
     * check.
     */
    String field;

    @Nullable
    Boolean isCaseInsensitive;

    @Nullable
    String value;

    /**
     * 设置string字段
     *
     * @param value 值
     * @return ContainsQuery$Builder
     */
    public final ContainsQuery$Builder setValue(
        @Nullable String value) {
        this.value = value;
        return this;
    }

    /**
     * 设置string字段
     *
     * @param value 值
     * @return ContainsQuery$Builder
     */
    public final ContainsQuery$Builder setCaseInsensitive(@Nullable Boolean value) {
        // Null is accepted and leaves the flag unset in the built query.
        this.isCaseInsensitive = value;
        return this;
    }

    public final ContainsQuery$Builder setField(String value) {
        this.field = value;
        return this;
    }

    protected Object fallback() {
        throw new AbstractMethodError();
    }
}

/*
 * Gathers a prefix query's field and value, plus an optional rewrite and case-insensitivity flag;
 * only field has a public setter here, and build passes the builder to PrefixQuery's constructor.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import org.jetbrains.annotations.Nullable;

public class PrefixQuery$Builder extends QueryBaseOriginal$AbstractBuilder<PrefixQuery$Builder> implements ObjectBuilder<PrefixQuery> {

    String field;
    String value;
    /**
     * Left null when unset, and PrefixQuery copies the null as it is.
     */
    @Nullable
    String rewrite;
    @Nullable
    Boolean isCaseInsensitive;

    @Override
    protected PrefixQuery$Builder self() {
        return this;
    }

    /**
     * Required - API name: {@code field}
     */
    public final PrefixQuery$Builder setField(String value) {
        this.field = value;
        return this;
    }

    @Override
    public PrefixQuery build() {
        checkSingleUse();
        return new PrefixQuery(this);
    }

}

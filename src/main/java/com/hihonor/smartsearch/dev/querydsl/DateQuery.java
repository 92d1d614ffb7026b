/*
 * Date query that stores a field name and an optional string value from its builder and is tagged
 * Query$Kind.Date.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;

/**
 *  日期查询
 */
public class DateQuery extends QueryBase implements QueryVariant {
    @Override
    public Query$Kind kind() {
        return Query$Kind.Date;
    }
    private final String field;

    private final String value;

    DateQuery(DateQuery$Builder builder) {
        super(builder);
        // The field must pass ValidHelper.validateField and the null check, while value is kept as
        // given, null included.
        this.field = ApiTypeHelper.requireNonNull(
            ValidHelper.validateField(builder.field), this, "field");
        this.value = (builder.value);
    }

    /**
     * hashCode
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.field == null ? 0 : this.field,
            this.value == null ? 0 : this.value,
            super.hashCode());
    }
}

/*
 * Exists query that names one field and is tagged Query$Kind.Exists.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;

/**
 * 字段存在判断
 */
public class ExistsQuery extends QueryBase implements QueryVariant {
    @Override
    public Query$Kind kind() {
        return Query$Kind.Exists;
    }

    private final String field;

    ExistsQuery(ExistsQuery$Builder builder) {
        super(builder);

        // The field passes ValidHelper.validateField, and then its result is null-checked under
        // the name field.
        this.field = ApiTypeHelper.requireNonNull(ValidHelper
            .validateField(builder.field), this, "field");

    }

    /**
     * hashCode
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.field == null ? 0 : this.field,
            super.hashCode());
    }

}

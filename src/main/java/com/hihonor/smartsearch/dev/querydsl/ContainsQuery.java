/*
 * Contains query built from a ContainsQuery$Builder and tagged Query$Kind.Contains. It holds a
 * validated field name, an optional string value and an optional case-insensitivity flag. It
 * extends QueryBaseOriginal rather than QueryBase.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * 包含查询
 */
public class ContainsQuery extends QueryBaseOriginal {
    @Override
    public Query$Kind kind() {
        return Query$Kind.Contains;
    }

    private final String field;

    @Nullable
    private final Boolean isCaseInsensitive;

    private final String value;

    ContainsQuery(ContainsQuery$Builder builder) {
        super(builder);
        // validateField runs first, and its result, not the raw builder value, is null-checked and
        // stored.
        this.field = ApiTypeHelper.requireNonNull(
            ValidHelper.validateField(builder.field), this, "field");
        // value is stored as given, so a null value passes through.
        this.value = (builder.value);
        this.isCaseInsensitive = builder.isCaseInsensitive;

    }

    /**
     * hashCode
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.field == null ? 0 : this.field,
            this.isCaseInsensitive == null ? 0 : this.isCaseInsensitive,
            this.value == null ? 0 : this.value,
            super.hashCode());
    }
}

/*
 * Prefix query variant built from a PrefixQuery$Builder, reporting its kind as Prefix: field is
 * validated and required, while value, rewrite and the case-insensitivity flag are copied as
 * given.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class PrefixQuery extends QueryBaseOriginal {

    private final String field;
    @Nullable
    private final String rewrite;

    private final String value;
    @Nullable
    private final Boolean isCaseInsensitive;



    PrefixQuery(PrefixQuery$Builder builder) {
        super(builder);
        this.field = ApiTypeHelper.requireNonNull(ValidHelper.validateField(builder.field), this, "field");
        this.rewrite = builder.rewrite;
        // Unlike field, value gets no null check, so a builder without a value yields a query
        // whose value is null.
        this.value = builder.value;
        this.isCaseInsensitive = builder.isCaseInsensitive;
    }

    @Override
    public Query$Kind kind() {
        return Query$Kind.Prefix;
    }

    @Override
    public int hashCode() {
        // Each null member maps to 0 before hashing, and the superclass hash is mixed in last.
        return Objects.hash(field == null ? 0 : field.hashCode(),
                isCaseInsensitive == null ? 0 : isCaseInsensitive.hashCode(),
                rewrite == null ? 0 : rewrite.hashCode(),
                value == null ? 0 : value.hashCode(), super.hashCode());
    }

}

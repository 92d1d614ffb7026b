/*
 * Term query of kind Term holding one field name, a FieldValue and an optional case-insensitivity
 * flag. It is a QueryVariant through QueryBaseEx and takes the option flags, isOriginal, boost and
 * name from its superclass constructors.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class TermQuery extends QueryBaseOriginal {

    private final String field;

    private final FieldValue value;

    @Nullable
    private final Boolean isCaseInsensitive;

    TermQuery(TermQuery$Builder builder) {
        super(builder);
        // Only the field goes through ValidHelper.validateField and requireNonNull; value is
        // stored unchecked, so a builder on which no value setter was called yields a null value.
        this.field = ApiTypeHelper.requireNonNull(ValidHelper.validateField(builder.field), this, "field");
        this.value = builder.value;
        this.isCaseInsensitive = builder.isCaseInsensitive;
    }

    @Override
    public Query$Kind kind() {
        return Query$Kind.Term;
    }

    @Override
    public int hashCode() {
        // A non-null value is hashed itself and a null one as Integer 0; the parent hash folds in
        // all inherited fields.
        return Objects.hash(field == null ? 0 : field, isCaseInsensitive == null ? 0 : isCaseInsensitive,
                value != null ? value : 0, super.hashCode());
    }
}

/*
 * Immutable terms query built only from TermsQuery$Builder. The constructor validates the field,
 * freezes the term list and copies the case flag, and kind reports Terms so callers can tell the
 * variant apart.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.List;
import java.util.Objects;

public class TermsQuery extends QueryBaseOriginal {

    @Override
    public Query$Kind kind() {
        return Query$Kind.Terms;
    }

    private final String field;

    private final List<FieldValue> terms;

    private final Boolean isCaseInsensitive;

    TermsQuery(TermsQuery$Builder builder) {
        super(builder);
        // The field goes through validateField and then requireNonNull, so a builder that never
        // called setField stops construction here.
        this.field = ApiTypeHelper.requireNonNull(ValidHelper.validateField(builder.field), this, "field");
        this.terms = ApiTypeHelper.unmodifiableList(builder.terms);
        this.isCaseInsensitive = builder.isCaseInsensitive;
    }

    @Override
    public int hashCode() {
        // Null parts hash as 0, and the inherited hash is mixed in so base settings affect the
        // result.
        return Objects.hash(field == null ? 0 : field,
                isCaseInsensitive == null ? 0 : isCaseInsensitive,
                terms == null ? 0 : terms,
                super.hashCode()
        );
    }
}

/*
 * Immutable wildcard query variant whose kind is Wildcard. Its package-private constructor reads a
 * WildcardQuery$Builder: the field is validated and required, while the case flag, rewrite, value
 * and wildcard pattern are copied as given and may stay null.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class WildcardQuery extends QueryBaseOriginal {

    @Override
    public Query$Kind kind() {
        return Query$Kind.Wildcard;
    }

    private final String field;

    @Nullable
    private final Boolean isCaseInsensitive;

    @Nullable
    private final String rewrite;

    @Nullable
    private final String value;

    @Nullable
    private final String wildcard;

    WildcardQuery(WildcardQuery$Builder builder) {
        super(builder);
        // validateField and the null check run before any optional part is copied, so a bad or
        // missing field stops construction first.
        this.field = ApiTypeHelper.requireNonNull(ValidHelper.validateField(builder.field), this, "field");
        this.isCaseInsensitive = builder.isCaseInsensitive;
        this.rewrite = builder.rewrite;
        this.value = builder.value;
        this.wildcard = builder.wildcard;
    }

    @Override
    public int hashCode() {
        // Each nullable part hashes as 0 when absent, and the base hash is folded in last.
        return Objects.hash(
                field == null ? 0 : field,
                isCaseInsensitive == null ? 0 : isCaseInsensitive,
                rewrite == null ? 0 : rewrite,
                value == null ? 0 : value,
                wildcard == null ? 0 : wildcard,
                super.hashCode()
        );
    }
}

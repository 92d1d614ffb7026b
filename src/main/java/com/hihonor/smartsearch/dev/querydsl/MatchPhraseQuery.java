/*
 * An immutable match-phrase query read from MatchPhraseQuery$Builder. It carries a field, query
 * text, an optional analyzer and zero-terms setting, and a slop count, and kind() reports
 * Query$Kind.MatchPhrase.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * MatchPhraseQuery.
 *
 */
public class MatchPhraseQuery extends QueryBaseEx {

    private final String field;
    @Nullable
    private final String analyzer;
    private final String query;
    private final int slop;
    @Nullable
    private final ZeroTermsQuery zeroTermsQuery;

    MatchPhraseQuery(MatchPhraseQuery$Builder builder) {
        super(builder);
        this.field = ApiTypeHelper.requireNonNull(ValidHelper.validateField(builder.field), this, "field");
        this.analyzer = builder.analyzer;
        this.query = builder.query;
        // slop is a primitive int here and in the builder, which starts it at 0, so a slop that
        // setSlop never touched arrives as 0 and not null.
        this.slop = builder.slop;
        this.zeroTermsQuery = builder.zeroTermsQuery;
    }

    /**
     * Kind of Query.
     */
    @Override
    public Query$Kind kind() {
        return Query$Kind.MatchPhrase;
    }

    @Override
    public int hashCode() {
        // Hashes the five fields and the QueryBaseEx hash, and Objects.hash boxes the primitive
        // slop.
        return Objects.hash(
                analyzer == null ? 0 : analyzer,
                field == null ? 0 : field,
                query == null ? 0 : query,
                slop,
                zeroTermsQuery == null ? 0 : zeroTermsQuery,
                super.hashCode()
        );

    }
}

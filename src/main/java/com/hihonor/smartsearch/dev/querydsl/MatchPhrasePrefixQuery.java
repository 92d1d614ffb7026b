/*
 * An immutable match-phrase-prefix query made from its builder. It holds a field, query text and
 * optional analyzer, max expansions, slop and zero-terms setting, and it is reported as
 * Query$Kind.MatchPhrasePrefix.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * MatchPhrasePrefix.
 *
 */
public class MatchPhrasePrefixQuery extends QueryBaseEx {

  private final String field;
  private final String query;
  @Nullable
  private final String analyzer;
  @Nullable
  private final Integer maxExpansions;
  @Nullable
  private final Integer slop;
  @Nullable
  private final ZeroTermsQuery zeroTermsQuery;

  MatchPhrasePrefixQuery(MatchPhrasePrefixQuery$Builder builder) {
    super(builder);
    // Only the field is validated; the nullable Integers slop and maxExpansions stay null when the
    // builder left them unset.
    this.field = ApiTypeHelper.requireNonNull(ValidHelper.validateField(builder.field), this, "field");
    this.analyzer = builder.analyzer;
    this.maxExpansions = builder.maxExpansions;
    this.query = builder.query;
    this.slop = builder.slop;
    this.zeroTermsQuery = builder.zeroTermsQuery;
  }

  /**
   * Kind of Query.
   */
  @Override
  public Query$Kind kind() {
    return Query$Kind.MatchPhrasePrefix;
  }

  @Override
  public int hashCode() {
    // slop goes in with no guard. Objects.hash counts a null element as 0, the same as the 0 put
    // in for the other fields, so the result matches.
    return Objects.hash(
            analyzer == null ? 0 : analyzer,
            field == null ? 0 : field,
            maxExpansions == null ? 0 : maxExpansions,
            query == null ? 0 : query,
            slop,
            zeroTermsQuery == null ? 0 : zeroTermsQuery,
            super.hashCode()
    );
  }
}

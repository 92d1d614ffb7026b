/*
 * An immutable match-bool-prefix query holding a field, query text and optional analyzer, fuzzy,
 * operator and minimum-should-match settings copied from MatchBoolPrefixQuery$Builder. Unlike
 * FuzzyQuery, maxExpansions and prefixLength are nullable Integers with no defaults, so an unset
 * value stays null here. kind() reports Query$Kind.MatchBoolPrefix, and hashCode covers every
 * field plus the base hash.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class MatchBoolPrefixQuery extends QueryBaseEx {

  private final String field;
  private final String query;

  @Nullable
  private final String analyzer;
  @Nullable
  private final String fuzziness;
  @Nullable
  private final String fuzzyRewrite;
  @Nullable
  private final Boolean isFuzzyTranspositions;
  @Nullable
  private final Integer maxExpansions;
  @Nullable
  private final String minimumShouldMatch;
  @Nullable
  private final Operator operator;
  @Nullable
  private final Integer prefixLength;

  MatchBoolPrefixQuery(MatchBoolPrefixQuery$Builder builder) {
    super(builder);
    // Only the field is validated; the query text and every optional setting, including a null
    // query, are copied unchanged.
    this.field = ApiTypeHelper.requireNonNull(ValidHelper.validateField(builder.field), this, "field");
    this.analyzer = builder.analyzer;
    this.fuzziness = builder.fuzziness;
    this.fuzzyRewrite = builder.fuzzyRewrite;
    this.isFuzzyTranspositions = builder.isFuzzyTranspositions;
    this.maxExpansions = builder.maxExpansions;
    this.minimumShouldMatch = builder.minimumShouldMatch;
    this.operator = builder.operator;
    this.prefixLength = builder.prefixLength;
    this.query = builder.query;
  }

  /**
   * Kind of Query.
   */
  @Override
  public Query$Kind kind() {
    return Query$Kind.MatchBoolPrefix;
  }

  @Override
  public int hashCode() {
    // Each null maps to 0 before hashing, which is the same amount Objects.hash adds for a null.
    // An unset maxExpansions or prefixLength therefore hashes the same as an explicit 0.
    return Objects.hash(
            analyzer == null ? 0 : analyzer,
            field == null ? 0 : field,
            fuzziness == null ? 0 : fuzziness,
            fuzzyRewrite == null ? 0 : fuzzyRewrite,
            isFuzzyTranspositions == null ? 0 : isFuzzyTranspositions,
            maxExpansions == null ? 0 : maxExpansions,
            minimumShouldMatch == null ? 0 : minimumShouldMatch,
            operator == null ? 0 : operator,
            prefixLength == null ? 0 : prefixLength,
            query == null ? 0 : query,
            super.hashCode()
    );
  }
}

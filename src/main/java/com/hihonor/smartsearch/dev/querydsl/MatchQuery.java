/*
 * An immutable match query made of a field name, a FieldValue query and eleven optional settings,
 * all taken from MatchQuery$Builder in one constructor pass. The optional settings are nullable
 * wrappers with no defaults and are copied as they are. kind() reports Query$Kind.Match.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class MatchQuery extends QueryBaseEx {

  private final String field;
  /**
   * Held as a FieldValue, while the phrase and bool-prefix queries hold their query as a String.
   */
  private final FieldValue query;

  @Nullable
  private final String analyzer;
  @Nullable
  private final Double cutoffFrequency;
  @Nullable
  private final String fuzziness;
  @Nullable
  private final String fuzzyRewrite;
  @Nullable
  private final Boolean isFuzzyTranspositions;
  @Nullable
  private final Boolean isLenient;
  @Nullable
  private final Integer maxExpansions;
  /**
   * Held as a Float, while MatchBoolPrefixQuery keeps minimumShouldMatch as a String.
   */
  @Nullable
  private final Float minimumShouldMatch;
  @Nullable
  private final Operator operator;
  @Nullable
  private final Integer prefixLength;
  @Nullable
  private final ZeroTermsQuery zeroTermsQuery;

  MatchQuery(MatchQuery$Builder builder) {
    super(builder);
    // Of the thirteen values, only the field goes through validation; for example,
    // setOperator(null) leaves operator null here.
    this.field = ApiTypeHelper.requireNonNull(ValidHelper.validateField(builder.field), this, "field");
    this.analyzer = builder.analyzer;
    this.cutoffFrequency = builder.cutoffFrequency;
    this.fuzziness = builder.fuzziness;
    this.fuzzyRewrite = builder.fuzzyRewrite;
    this.isFuzzyTranspositions = builder.isFuzzyTranspositions;
    this.isLenient = builder.isLenient;
    this.maxExpansions = builder.maxExpansions;
    this.minimumShouldMatch = builder.minimumShouldMatch;
    this.operator = builder.operator;
    this.prefixLength = builder.prefixLength;
    this.query = builder.query;
    this.zeroTermsQuery = builder.zeroTermsQuery;
  }

  /**
   * Kind of Query.
   */
  @Override
  public Query$Kind kind() {
    return Query$Kind.Match;
  }

  @Override
  public int hashCode() {
    // Every null becomes 0 before hashing, and Integer 0, Double 0.0 and Float 0.0 all hash to 0.
    // A builder with only the field set therefore hashes the same as one whose numeric options are
    // explicitly zero, but Boolean false hashes differently from null.
    return Objects.hash(
            analyzer == null ? 0 : analyzer,
            cutoffFrequency == null ? 0 : cutoffFrequency,
            field == null ? 0 : field,
            fuzziness == null ? 0 : fuzziness,
            fuzzyRewrite == null ? 0 : fuzzyRewrite,
            isFuzzyTranspositions == null ? 0 : isFuzzyTranspositions,
            isLenient == null ? 0 : isLenient,
            maxExpansions == null ? 0 : maxExpansions,
            minimumShouldMatch == null ? 0 : minimumShouldMatch,
            operator == null ? 0 : operator,
            prefixLength == null ? 0 : prefixLength,
            query == null ? 0 : query,
            zeroTermsQuery == null ? 0 : zeroTermsQuery,
            super.hashCode()
    );
  }
}

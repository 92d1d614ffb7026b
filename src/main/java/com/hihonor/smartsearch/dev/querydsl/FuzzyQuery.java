/*
 * An immutable fuzzy query made from a FuzzyQuery$Builder through a package-private constructor
 * that copies the builder's fields, and kind() reports Query$Kind.Fuzzy.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class FuzzyQuery extends QueryBaseEx {

  private final String field;
  private final FieldValue value;

  @Nullable
  private final String fuzziness;
  private final int maxExpansions;
  private final int prefixLength;
  @Nullable
  private final String rewrite;
  @Nullable
  private final Boolean isTranspositions;

  FuzzyQuery(FuzzyQuery$Builder builder) {
    super(builder);
    // Only the field passes through validateField and requireNonNull; the other values are copied
    // as they are, including the builder defaults of 50 and 2.
    this.field = ApiTypeHelper.requireNonNull(ValidHelper.validateField(builder.field), this, "field");
    this.maxExpansions = builder.maxExpansions;
    this.prefixLength = builder.prefixLength;
    this.rewrite = builder.rewrite;
    this.isTranspositions = builder.isTranspositions;
    this.fuzziness = builder.fuzziness;
    this.value = builder.value;
  }

  /**
   * Kind of Query.
   */
  @Override
  public Query$Kind kind() {
    return Query$Kind.Fuzzy;
  }

  @Override
  public int hashCode() {
    // Mixes every field with the QueryBaseEx hash. Putting 0 in place of null changes nothing,
    // because Objects.hash counts a null element as 0 and Integer 0 also hashes to 0.
    return Objects.hash(
            field == null ? 0 : field,
            fuzziness == null ? null : fuzziness,
            isTranspositions,
            maxExpansions,
            prefixLength,
            rewrite,
            value == null ? 0 : value,
            super.hashCode()
    );
  }
}

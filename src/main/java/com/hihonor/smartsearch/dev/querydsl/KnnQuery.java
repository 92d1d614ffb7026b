/*
 * An immutable vector query made from a KnnQuery$Builder, keeping a validated field, the query
 * vector and a candidate count; kind() reports Query$Kind.Knn.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.List;
import java.util.Objects;

/**
 * KnnQuery.
 *
 */
public class KnnQuery extends QueryBase implements QueryVariant {

  private final String field;
  private final List<Float> queryVector;
  private final int numCandidates;


  KnnQuery(KnnQuery$Builder builder) {
    super(builder);
    this.field = ApiTypeHelper.requireNonNull(ValidHelper.validateField(builder.field), this, "field");
    // A null builder value becomes 10 and any other value is unboxed as given, so 25 stays 25; the
    // primitive field never holds null.
    this.numCandidates = builder.numCandidates == null ? 10 : builder.numCandidates;
    // Stores the same list instance the builder held, and hashCode reads that list's contents.
    this.queryVector = builder.queryVector;
  }

  /**
   * Kind of Query.
   */
  @Override
  public Query$Kind kind() {
    return Query$Kind.Knn;
  }

  @Override
  public int hashCode() {
    return Objects.hash(
            field == null ? 0 : field,
            numCandidates,
            queryVector == null ? 0 : queryVector,
            super.hashCode()
    );
  }
}

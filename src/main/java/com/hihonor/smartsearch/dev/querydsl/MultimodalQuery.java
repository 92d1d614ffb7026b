/*
 * A query holding one optional query string from MultimodalQuery$Builder, reported as
 * Query$Kind.Multimodal; its protected constructor lets subclasses and code in the same package
 * create it.
 */
package com.hihonor.smartsearch.dev.querydsl;

import java.util.Objects;

public class MultimodalQuery extends QueryBase implements QueryVariant {

  private final String queryString;

  protected MultimodalQuery(MultimodalQuery$Builder builder) {
    super(builder);
    this.queryString = builder.queryString;
  }

  /**
   * Kind of Query.
   */
  @Override
  public Query$Kind kind() {
    return Query$Kind.Multimodal;
  }

  @Override
  public int hashCode() {
    return Objects.hash(queryString == null ? 0 : queryString, super.hashCode());

  }
}

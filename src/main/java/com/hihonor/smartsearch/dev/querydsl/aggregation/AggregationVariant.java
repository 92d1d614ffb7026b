package com.hihonor.smartsearch.dev.querydsl.aggregation;

/**
 * Union marker for an aggregation variant.
 */
public interface AggregationVariant {

}

package com.hihonor.smartsearch.dev.querydsl.aggregation;

/**
 * Union marker for a pivot group by variant.
 */
public interface PivotGroupByVariant {

}

/*
 * Holds no members, and the private constructor prevents instances.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

public class AggregationBuilders {
    private AggregationBuilders() {
    }

}

/*
 * Placement choices for missing values, each holding its lowercase JSON name.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

public enum MissingOrder {

    First("first"),

    Last("last"),

    Default("default"),
    ;

    private final String jsonValue;

    MissingOrder(String jsonValue) {
        this.jsonValue = jsonValue;
    }

}

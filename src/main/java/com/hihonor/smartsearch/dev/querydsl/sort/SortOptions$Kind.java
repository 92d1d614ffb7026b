/*
 * Sort kinds, each paired with the JSON key that SortOptions$Serializer writes it under.
 */
package com.hihonor.smartsearch.dev.querydsl.sort;

public enum SortOptions$Kind {
    SCORE("score"),
    FIELD("field");
    
    private final String jsonValue;

    private SortOptions$Kind(String str) {
        this.jsonValue = str;
    }

    public String getJsonValue() {
        return this.jsonValue;
    }
}

/*
 * Tags for the aggregation variants, each paired with the JSON key that Aggregation$Serializer
 * writes for it.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

public enum AggregationKind {

    DateHistogram("date_histogram"),

    Histogram("histogram"),

    Terms("terms"),

    TopHits("top_hits"),

    ;

    private final String jsonValue;

    AggregationKind(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public String getJsonValue() {
        return jsonValue;
    }
}

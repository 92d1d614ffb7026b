/*
 * Two execution hints that Gson writes and reads by their @SerializedName text, map or
 * global_ordinals; jsonValue holds the same text for each constant.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.google.gson.annotations.SerializedName;

/**
 * How a terms aggregation collects its buckets.
 */
public enum TermsAggregationExecutionHint {
    @SerializedName("map")
    Map("map"),

    @SerializedName("global_ordinals")
    GlobalOrdinals("global_ordinals"),

    ;

    private final String jsonValue;

    TermsAggregationExecutionHint(String jsonValue) {
        this.jsonValue = jsonValue;
    }
}

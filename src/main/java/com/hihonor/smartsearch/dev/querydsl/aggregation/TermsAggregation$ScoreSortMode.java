/*
 * Score sort modes; Gson serializes each constant under its lowercase name.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.google.gson.annotations.SerializedName;

public enum TermsAggregation$ScoreSortMode {
    @SerializedName("max")
    MAX,
    @SerializedName("avg")
    AVG,
    @SerializedName("sum")
    SUM
}

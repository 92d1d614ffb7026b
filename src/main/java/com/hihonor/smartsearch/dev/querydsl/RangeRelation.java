/*
 * Defines three relations a range query can use against range-valued fields. Gson reads and writes
 * each constant under its lowercase SerializedName rather than its Java name, and jsonValue stores
 * that same text.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.annotations.SerializedName;

/**
 * How a range query matches range-valued fields.
 */
public enum RangeRelation {
    @SerializedName("within")
    Within("within"),

    @SerializedName("contains")
    Contains("contains"),

    @SerializedName("intersects")
    Intersects("intersects"),

    ;

    private final String jsonValue;

    RangeRelation(String jsonValue) {
        this.jsonValue = jsonValue;
    }
}

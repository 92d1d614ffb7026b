/*
 * Defines seven calendar units, from minute through year, for bucketing a date histogram. Gson
 * serializes each one under its lowercase SerializedName instead of the capitalized constant name,
 * and each constant also keeps that wire name in jsonValue.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.google.gson.annotations.SerializedName;

/**
 * Calendar-aware bucket widths of a date histogram.
 */
public enum CalendarInterval {
    @SerializedName("minute")
    Minute("minute"),

    @SerializedName("hour")
    Hour("hour"),

    @SerializedName("day")
    Day("day"),

    @SerializedName("week")
    Week("week"),

    @SerializedName("month")
    Month("month"),

    @SerializedName("quarter")
    Quarter("quarter"),

    @SerializedName("year")
    Year("year"),

    ;

    private final String jsonValue;

    CalendarInterval(String jsonValue) {
        this.jsonValue = jsonValue;
    }
}

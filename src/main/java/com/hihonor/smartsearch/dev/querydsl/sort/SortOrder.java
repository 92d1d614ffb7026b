/*
 * Sort directions asc and desc, which Gson writes and reads by their @SerializedName text;
 * jsonValue keeps the same text.
 */
package com.hihonor.smartsearch.dev.querydsl.sort;

import com.google.gson.annotations.SerializedName;

/**
 * Sort direction.
 */
public enum SortOrder {
    @SerializedName("asc")
    ASC("asc"),

    @SerializedName("desc")
    DESC("desc"),

    ;

    private final String jsonValue;

    SortOrder(String jsonValue) {
        this.jsonValue = jsonValue;
    }
}

package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.annotations.SerializedName;

/**
 * How the terms of a query string combine.
 */
public enum Operator {
    @SerializedName("and")
    And("and"),

    @SerializedName("or")
    Or("or"),

    ;

    private final String jsonValue;

    Operator(String jsonValue) {
        this.jsonValue = jsonValue;
    }
}

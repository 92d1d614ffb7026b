package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.annotations.SerializedName;

/**
 * What a match query returns when the analyser drops every term.
 */
public enum ZeroTermsQuery {
    @SerializedName("all")
    All("all"),

    @SerializedName("none")
    None("none"),

    ;

    private final String jsonValue;

    ZeroTermsQuery(String jsonValue) {
        this.jsonValue = jsonValue;
    }
}

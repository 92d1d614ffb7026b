/*
 * Write outcomes created, updated and deleted; Gson maps each constant to and from its
 * @SerializedName text, which jsonValue also holds.
 */
package com.hihonor.smartsearch.dev.response;

import com.google.gson.annotations.SerializedName;

/**
 * What a write did to the index.
 */
public enum Result {
    @SerializedName("created")
    Created("created"),

    @SerializedName("updated")
    Updated("updated"),

    @SerializedName("deleted")
    Deleted("deleted"),

    ;

    private final String jsonValue;

    Result(String jsonValue) {
        this.jsonValue = jsonValue;
    }
}

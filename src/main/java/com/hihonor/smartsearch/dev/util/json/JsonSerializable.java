package com.hihonor.smartsearch.dev.util.json;

import java.io.Serializable;

/**
 * An object that the search service receives as JSON.
 */
public interface JsonSerializable extends Serializable {
    default String toJson() {
        return GsonEx.getGson().toJson(this);
    }
}

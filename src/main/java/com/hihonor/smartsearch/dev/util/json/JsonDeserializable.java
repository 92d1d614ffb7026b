package com.hihonor.smartsearch.dev.util.json;

/**
 * An object that is read back from the JSON of the search service.
 *
 * @param <T> the type read
 */
public interface JsonDeserializable<T> {
}

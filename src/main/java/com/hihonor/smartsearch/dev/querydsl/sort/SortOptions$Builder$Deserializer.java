/*
 * Gson deserializer that turns a JSON object into a SortOptions$Builder by letting the builder
 * read each sort-kind key, leaving build() to the caller.
 */
package com.hihonor.smartsearch.dev.querydsl.sort;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class SortOptions$Builder$Deserializer implements JsonDeserializer<SortOptions$Builder> {
    @Override
    public SortOptions$Builder deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        SortOptions$Builder builder = new SortOptions$Builder();
        builder.populateFrom(jsonElement, jsonDeserializationContext);
        return builder;
    }
}

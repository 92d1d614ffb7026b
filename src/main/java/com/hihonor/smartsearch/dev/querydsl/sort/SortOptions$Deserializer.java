/*
 * Gson deserializer for a finished SortOptions: it fills a new builder from the JSON object and
 * builds it at once, so an unknown key surfaces as an IllegalStateException during
 * deserialization.
 */
package com.hihonor.smartsearch.dev.querydsl.sort;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class SortOptions$Deserializer implements JsonDeserializer<SortOptions> {
    @Override
    public SortOptions deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        SortOptions$Builder builder = new SortOptions$Builder();
        builder.populateFrom(jsonElement, jsonDeserializationContext);
        return builder.build();
    }
}

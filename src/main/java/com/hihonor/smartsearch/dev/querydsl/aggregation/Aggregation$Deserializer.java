/*
 * Gson deserializer for Aggregation: a new Aggregation$Builder parses the variant keys of the JSON
 * object and is then built.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class Aggregation$Deserializer implements JsonDeserializer<Aggregation> {

    @Override
    public Aggregation deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        Aggregation$Builder builder = new Aggregation$Builder();
        // With no histogram or terms key, kind and value stay null, and the Aggregation
        // constructor passes them to requireNonNull.
        builder.parseAggregations(jsonElement, context);
        return builder.build();
    }
}

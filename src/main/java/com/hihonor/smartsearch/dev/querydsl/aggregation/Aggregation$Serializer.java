/*
 * Gson serializer that writes an Aggregation as a one-key JSON object: the key is the kind's JSON
 * name and the value is the variant serialized by the context.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class Aggregation$Serializer implements JsonSerializer<Aggregation> {

    @Override
    public JsonElement serialize(Aggregation aggregation, Type attributeType, JsonSerializationContext context) {
        AggregationKind aggregationKind = aggregation.getKind();
        Object value = aggregation.getValue();
        JsonObject JsonObject = new JsonObject();
        // Example: a Terms aggregation becomes an object with the single key terms holding the
        // serialized TermsAggregation.
        JsonObject.add(aggregationKind.getJsonValue(), context.serialize(value));
        return JsonObject;
    }
}

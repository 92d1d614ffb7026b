/*
 * Writes a SortOptions as a one-key JSON object, such as {"field": {...}}. The key is the kind's
 * JSON value, and the entry's value is the payload serialized through the Gson context.
 */
package com.hihonor.smartsearch.dev.querydsl.sort;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SortOptions$Serializer implements JsonSerializer<SortOptions> {
    @Override
    public JsonElement serialize(SortOptions sortOptions, Type type, JsonSerializationContext jsonSerializationContext) {
        SortOptions$Kind kind = sortOptions.getKind();
        Object value = sortOptions.getValue();
        JsonObject jsonObject = new JsonObject();
        jsonObject.add(kind.getJsonValue(), jsonSerializationContext.serialize(value));
        return jsonObject;
    }
}

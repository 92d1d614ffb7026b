package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * DSerializer
 *
 */
public class FieldValue$DSerializer implements JsonSerializer<FieldValue>,
    JsonDeserializer<FieldValue> {
    /**
     * deserialize
     *
     * @param json JsonElement
     * @param type Type
     * @param context JsonDeserializationContext
     * @return FieldValue
     */
    @Override
    public FieldValue deserialize(
        JsonElement json,
        Type type,
        JsonDeserializationContext context) {
        FieldValue$Builder b = new FieldValue$Builder();
        b.deserialize(json, type, context);
        // Constructs directly from the builder, so the builder's single-use check in build is not
        // run.
        return new FieldValue(b);
    }

    /**
     * serialize 序列化
     *
     * @param value FieldValue
     * @param type Type
     * @param context JsonSerializationContext
     * @return JsonElement
     */
    @Override
    public JsonElement serialize(
        FieldValue value,
        Type type,
        JsonSerializationContext context) {
        // Writes only the raw value, not the kind. Reading it back re-derives the kind from the
        // JSON type, so a Long 5 can return as Double 5.0.
        return context.serialize(value.value);
    }
}

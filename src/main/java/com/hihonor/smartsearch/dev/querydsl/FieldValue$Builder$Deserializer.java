package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * FieldValue.Builder的反序列化器
 *
 * @see FieldValue$Builder#deserialize(JsonElement, Type,
 *     JsonDeserializationContext)
 */
public class FieldValue$Builder$Deserializer
    implements JsonDeserializer<FieldValue$Builder> {
    /**
     * deserialize
     *
     * @param json JsonElement
     * @param type Type
     * @param context JsonDeserializationContext
     * @return FieldValue$Builder
     */
    @Override
    public FieldValue$Builder deserialize(
        JsonElement json,
        Type type,
        JsonDeserializationContext context) {
        // A fresh builder per call, so no kind or value carries over between JSON values. It is
        // returned unbuilt.
        FieldValue$Builder v = new FieldValue$Builder();
        v.deserialize(json, type, context);
        return v;
    }
}

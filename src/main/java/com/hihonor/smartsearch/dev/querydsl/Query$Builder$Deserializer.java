/*
 * Turns a JSON element into a Query.Builder that has not been built yet: a fresh builder reads the
 * element, and the caller decides when to call build.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * {@link Query.Builder} 的反序列化器，委派给 {@link Query.Builder} 解析 JSON。
 */
public class Query$Builder$Deserializer implements JsonDeserializer<Query.Builder> {
    @Override
    public Query.Builder deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        Query.Builder b = new Query.Builder();
        b.readJson(element, context);
        return b;
    }
}

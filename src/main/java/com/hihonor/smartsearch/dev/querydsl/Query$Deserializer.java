/*
 * Turns a JSON element into a finished Query: a fresh Query.Builder reads the element's keys, and
 * build runs once reading ends; an object with no known key yields null kind and value.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * 查询反序列化器，委派给 {@link Query.Builder} 来实现。
 */
public class Query$Deserializer implements JsonDeserializer<Query> {
    @Override
    public Query deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        Query.Builder b = new Query.Builder();
        b.readJson(element, context);
        return b.build();
    }
}

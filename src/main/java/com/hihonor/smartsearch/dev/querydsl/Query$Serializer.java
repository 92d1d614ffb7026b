/*
 * Writes a Query as a one-field JSON object whose key is the kind's JSON name and whose value is
 * the held sub-query serialized through the context; for example, a Term kind gives {"term":
 * {...}}.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * 查询序列化器，以查询类型的 JSON 名称为键输出查询内容。
 */
public class Query$Serializer implements JsonSerializer<Query> {
    @Override
    public JsonElement serialize(Query query, Type type, JsonSerializationContext context) {
        // A Query missing either half, such as one read from JSON with no known key, gives null
        // instead of an object.
        if (query.kind == null || query.value == null) {
            return null;
        } else {
            Query$Kind k = query.getKind();
            Object v = query.getValue();
            JsonObject res = new JsonObject();
            res.add(k.getJsonValue(), context.serialize(v));
            return res;
        }
    }
}

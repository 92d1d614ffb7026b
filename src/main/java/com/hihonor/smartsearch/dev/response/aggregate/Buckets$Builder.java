/*
 * Collects one of two forms a Buckets value can take: a List of buckets read from a JSON array, or
 * a Map keyed by String read from a JSON object. readJson deserializes each element with the
 * single type argument of the declared generic type and records the result through setArray or
 * setKeyed. build then passes kind and value to the Buckets constructor.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Buckets$Builder<TBucket> extends WithJsonObjectBuilderBase<Buckets$Builder<TBucket>>
        implements ObjectBuilder<Buckets<TBucket>> {
    /**
     * Set together with value by setArray or setKeyed, and a later call to either replaces both.
     */
    Buckets$Kind kind;
    Object value;

    public ObjectBuilder<Buckets<TBucket>> setArray(List<TBucket> arrayValue) {
        this.kind = Buckets$Kind.Array;
        this.value = arrayValue;
        return this;
    }

    @Override
    public Buckets<TBucket> build() {
        this.checkSingleUse();
        return new Buckets<TBucket>(this);
    }

    public void readJson(JsonElement jsonElement, Type type, JsonDeserializationContext ctx) {
        // A raw Buckets type gives no bucket type to deserialize into, so kind and value stay null
        // and reach the Buckets constructor's requireNonNull checks as null.
        if (type instanceof ParameterizedType) {
            Type[] r = ((ParameterizedType) type).getActualTypeArguments();
            if (r.length == 1) {
                if (jsonElement instanceof JsonArray) {
                    List<TBucket> array = new ArrayList<>();
                    for (JsonElement e : jsonElement.getAsJsonArray()) {
                        array.add(ctx.deserialize(e, r[0]));
                    }
                    this.setArray(array);
                } else if (jsonElement instanceof JsonObject) {
                    // HashMap does not keep the JSON key order, so iterating the keyed buckets may
                    // not follow the response order.
                    Map<String, TBucket> object = new HashMap<>();
                    for (Map.Entry<String, JsonElement> e : jsonElement.getAsJsonObject()
                            .entrySet()) {
                        object.put(e.getKey(), ctx.deserialize(e.getValue(), r[0]));
                    }
                    this.setKeyed(object);
                } else {
                    // A JSON null or primitive is only logged, and the builder is left without a
                    // kind or a value.
                    DSLog.info("Buckets", "type of Deserialization unkown.");
                }
            }
        }
    }

    public ObjectBuilder<Buckets<TBucket>> setKeyed(Map<String, TBucket> keyedValue) {
        this.kind = Buckets$Kind.Keyed;
        this.value = keyedValue;
        return this;
    }

    @Override
    protected Object self() {
        throw new AbstractMethodError();
    }
}

/*
 * Gson adapter for Buckets: it reads by handing the JSON to a fresh Buckets$Builder, and it writes
 * only the held List or Map.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class Buckets$BucketsDSerializer<TBucket> implements JsonSerializer<Buckets<TBucket>>,
        JsonDeserializer<Buckets<TBucket>> {
    @Override
    public Buckets<TBucket> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext ctx) {
        // A new builder is made per call because build calls checkSingleUse; readJson fills it
        // only when type carries the bucket type argument.
        Buckets$Builder<TBucket> internal = new Buckets$Builder<>();
        internal.readJson(jsonElement, type, ctx);
        return internal.build();
    }

    @Override
    public JsonElement serialize(Buckets<TBucket> buckets, Type type, JsonSerializationContext ctx) {
        // The kind tag is not written, so reading infers it again from whether the JSON is an
        // array or an object.
        return ctx.serialize(buckets.getValue());
    }
}

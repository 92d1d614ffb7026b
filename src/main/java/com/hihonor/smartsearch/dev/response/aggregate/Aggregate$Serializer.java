/*
 * Gson serializer that writes an Aggregate as a one-key JSON object. The key is the kind's json
 * value and the value is the variant serialized by the context, so a Terms aggregate becomes
 * {"terms": ...}, the shape that readElement reads back.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class Aggregate$Serializer implements JsonSerializer<Aggregate> {

        @Override
        public JsonElement serialize(
                final Aggregate src, final Type typeOfSrc, final JsonSerializationContext context) {
            final Aggregate$Kind kind = src.getKind();
            final AggregateVariant value = src.getValue();

            final JsonObject o = new JsonObject();

            o.add(kind.getJsonValue(), context.serialize(value));
            return o;
        }
    }

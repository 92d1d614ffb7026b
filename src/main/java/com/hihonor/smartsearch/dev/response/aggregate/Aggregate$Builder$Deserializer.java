/*
 * Gson deserializer that returns an unbuilt Aggregate$Builder: it fills a new builder from the
 * JSON object through readElement and returns it without calling build(), leaving the caller to
 * finish it.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class Aggregate$Builder$Deserializer implements JsonDeserializer<Aggregate$Builder> {

        @Override
        public Aggregate$Builder deserialize(
                final JsonElement json,
                final Type typeOfT,
                final JsonDeserializationContext context) {
            final Aggregate$Builder builder = new Aggregate$Builder();
            builder.readElement(json, context);
            return builder;
        }
    }

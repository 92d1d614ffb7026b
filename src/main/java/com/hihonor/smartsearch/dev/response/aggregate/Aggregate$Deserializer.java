/*
 * Gson deserializer for Aggregate: it fills a new Aggregate$Builder from the JSON object through
 * readElement and builds it at once, so an unknown kind key makes deserialization fail here.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class Aggregate$Deserializer implements JsonDeserializer<Aggregate> {

        @Override
        public Aggregate deserialize(
                final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
            final Aggregate$Builder builder = new Aggregate$Builder();
            builder.readElement(json, context);
            return builder.build();
        }
    }

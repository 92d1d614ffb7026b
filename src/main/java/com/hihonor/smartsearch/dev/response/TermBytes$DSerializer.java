/*
 * Gson adapter that writes a TermBytes as a JSON string and reads one back from a string.
 * Serializing goes through TermBytes.toString(), so valid UTF-8 gives the text and bytes that
 * can't be decoded give the bracketed hex form; deserializing re-encodes the string through the
 * TermBytes constructor.
 */
package com.hihonor.smartsearch.dev.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class TermBytes$DSerializer
                implements JsonSerializer<TermBytes>, JsonDeserializer<TermBytes> {

            @Override
            public TermBytes deserialize(
                    final JsonElement json,
                    final Type typeOfSrc,
                    final JsonDeserializationContext context) {
                return new TermBytes(json.getAsString());
            }

            @Override
            public JsonElement serialize(
                    final TermBytes src,
                    final Type typeOfSrc,
                    final JsonSerializationContext context) {
                return context.serialize(src.toString());
            }
        }

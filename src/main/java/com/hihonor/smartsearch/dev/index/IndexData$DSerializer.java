/*
 * Gson adapter that writes an IndexData as its values map and, when reading, turns each JSON
 * member into one Object[] entry. A lone "__file" object, or an array made only of them, becomes
 * IFile entries through the IFile adapter; anything else is read generically and run through
 * convertArray, which rebuilds nested maps as IndexData at every depth.
 */
package com.hihonor.smartsearch.dev.index;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.StreamSupport;

public class IndexData$DSerializer implements JsonSerializer<IndexData>, JsonDeserializer<IndexData> {

    /**
     * True only for an object whose single member is "__file"; {"__file":{},"x":1} fails the size
     * check.
     */
    private static boolean isFileElement(JsonElement element) {

        if (!element.isJsonObject()) {
            return false;
        }

        JsonObject object = element.getAsJsonObject();
        if (object.size() != 1) {
            return false;
        }


        return object.has("__file");
    }

    /**
     * Gson reads JSON objects as maps here; each becomes an IndexData, a list value turning into
     * its elements and a scalar into a one-element array. Non-string keys are skipped, and other
     * values are returned unchanged.
     */
    private Object convertObject(Object obj) {
        if (obj instanceof Map) {
            IndexData indexData = new IndexData();

            Set<Map.Entry<Object, Object>> set = ((Map<Object, Object>) obj).entrySet();
            for (Map.Entry<Object, Object> entry : set) {
                Object k = entry.getKey();
                Object v = entry.getValue();
                if (k instanceof String) {
                    if (v instanceof List<?>) {
                        indexData.values.put((String) k,
                                convertArray(((List<Object>) v).toArray()));
                    } else {
                        indexData.values.put((String) k,
                                convertArray(new Object[]{v}));
                    }
                }
            }

            return indexData;
        } else {
            return obj;
        }
    }

    private Object[] convertArray(Object[] arr) {
        return Arrays.stream(arr)
                .map(i -> convertObject(i))
                .toArray();
    }

    @Override
    public IndexData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        JsonObject jsonObject = json.getAsJsonObject();
        IndexData indexData = new IndexData();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            JsonElement value = entry.getValue();
            if (value instanceof JsonArray) {
                boolean isFileArray = false;

                JsonArray arr = value.getAsJsonArray();
                // Guarded because allMatch is true on an empty stream; without it [] would be read
                // as an empty IFile array, which putFiles refuses, dropping the key.
                if (!arr.isEmpty()) {
                    boolean allMatch = StreamSupport
                            .stream(arr.spliterator(), false)
                            .allMatch(m -> isFileElement(m));
                    isFileArray = allMatch;
                }

                if (isFileArray) {
                    IFile[] iFiles = context.deserialize(value, IFile[].class);
                    indexData.putFiles(entry.getKey(), iFiles);
                } else {
                    // Mixed arrays such as [{"__file":{}}, 1] land here, leaving the file object
                    // as a nested IndexData rather than an IFile.
                    Object[] objs = context.deserialize(value, Object[].class);
                    indexData.values.put(entry.getKey(),
                            convertArray(objs));
                }
            } else if (value instanceof JsonObject) {
                JsonObject valueObject = value.getAsJsonObject();
                if (valueObject.size() == 1 && valueObject.has("__file")) {
                    indexData.putFile(entry.getKey(),
                            context.deserialize(value, IFile.class));
                } else {
                    indexData.values.put(entry.getKey(),
                            convertArray(new Object[]{context.deserialize(value, Object.class)}));
                }
            } else {
                // Primitives and null end here: Gson reads JSON numbers as Double, so 3 becomes
                // 3.0, and null becomes a one-element array holding null.
                indexData.values.put(entry.getKey(),
                        convertArray(new Object[]{context.deserialize(value, Object.class)}));
            }
        }

        return indexData;
    }

    @Override
    public JsonElement serialize(IndexData src, Type typeOfSrc, JsonSerializationContext context) {
        // Only the values map is written, each entry as a JSON array, so a string put as "a" reads
        // back as the array ["a"].
        return context.serialize(src.values);
    }
}

/*
 * Converts an IFile to and from Gson JSON by wrapping its path, access flag and Base64 content
 * inside a single "__file" member. serialize writes the content only when the byte array is set,
 * and deserialize decodes it only when the key is present, so a null content stays null across a
 * round trip.
 */
package com.hihonor.smartsearch.dev.index;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Base64;

/**
 * Target: {"__file": {}}
 */
public class IFile$DSerializer implements JsonDeserializer<IFile>, JsonSerializer<IFile> {

    @Override
    public IFile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json
                .getAsJsonObject()
                .getAsJsonObject("__file");

        // Rebuilding through the public constructor means a false isAccess makes IFile read the
        // file at filePath on this machine; any fileContent in the JSON then replaces those bytes.
        IFile file = new IFile(jsonObject.get("filePath").getAsString(),
                jsonObject.get("isAccess").getAsBoolean());

        if (jsonObject.get("fileContent") != null) {
            byte[] fileContent = Base64.getDecoder().decode(jsonObject.get("fileContent").getAsString());
            file.fileContent = fileContent;
        }

        return file;
    }

    @Override
    public JsonElement serialize(IFile src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject root = new JsonObject();
        JsonObject fileContent = new JsonObject();
        fileContent.addProperty("filePath", src.filePath);
        fileContent.addProperty("isAccess", src.isAccess);

        if (src.fileContent != null) {
            String base64Content = Base64.getEncoder().encodeToString(src.fileContent);
            fileContent.addProperty("fileContent", base64Content);
        }

        root.add("__file", fileContent);
        return root;
    }
}

/*
 * Static helpers that read and write string values in an org.json JSONObject without letting
 * JSONException escape. A null object or empty key is logged and answered with the caller's
 * default, or ignored when writing.
 */
package com.android.email.oauth20;

import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserUtils {
    private JsonParserUtils() {
    }

    /**
     * Returns defaultValue when the object is null, the key is empty, the key is absent, or
     * getString throws; otherwise returns the stored value as a string.
     */
    public static String readString(JSONObject jsonObject, String key, String defaultValue) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            LogUtils.w("JsonParserUtils", "jsonObject or key is null, return!");
            return defaultValue;
        }
        Object result;
        try {
            result = jsonObject.has(key) ? jsonObject.getString(key) : defaultValue;
        } catch (JSONException e) {
            result = defaultValue;
            LogUtils.w("JsonParserUtils", "Failed to read userinfo JSON", e.toString());
        }
        // result holds either getString's value or defaultValue, both Strings, so the cast matches
        // what was assigned.
        return (String) result;
    }

    /**
     * Puts value under key; a null object or empty key only logs, and a JSONException from put is
     * logged and swallowed, so callers never see a failure.
     */
    public static void writeString(JSONObject jsonObject, String key, String value) {
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            LogUtils.w("JsonParserUtils", "jsonObject or key is null, return!");
            return;
        }
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            LogUtils.w("JsonParserUtils", "JSONException thrown in violation of contract",
                    e.toString());
        }
    }
}

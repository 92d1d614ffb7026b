package com.android.emailcommon.mail;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small key/value map kept in one string column (for example a message's meeting info).
 * Entries are separated by {@code \u0001}; a key and its value by {@code \u0002}. Values must not
 * hold those two characters.
 */
public class PackedString {
    private static final char DELIMITER_ELEMENT = '\u0001';
    private static final char DELIMITER_TAG = '\u0002';

    private final String mString;

    private Map<String, String> mMap;

    public PackedString(String packed) {
        mString = packed;
    }

    /** The value stored under the key, or null. */
    public String get(String key) {
        if (mMap == null) {
            mMap = explode(mString);
        }
        return mMap.get(key);
    }

    public boolean isEmpty() {
        return mString == null || mString.isEmpty();
    }

    @Override
    public String toString() {
        return mString;
    }

    private static Map<String, String> explode(String packed) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (packed == null || packed.isEmpty()) {
            return map;
        }
        for (String element : packed.split(String.valueOf(DELIMITER_ELEMENT), -1)) {
            int tag = element.indexOf(DELIMITER_TAG);
            if (tag > 0) {
                map.put(element.substring(0, tag), element.substring(tag + 1));
            }
        }
        return map;
    }

    /** Collects keys and values and packs them with {@link #toString()}. */
    public static class Builder {
        private final Map<String, String> mMap;

        public Builder() {
            mMap = new LinkedHashMap<String, String>();
        }

        /** Stores the value under the key; a null value removes the key. */
        public void put(String key, String value) {
            if (value == null) {
                mMap.remove(key);
            } else {
                mMap.put(key, value);
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : mMap.entrySet()) {
                if (sb.length() > 0) {
                    sb.append(DELIMITER_ELEMENT);
                }
                sb.append(entry.getKey()).append(DELIMITER_TAG).append(entry.getValue());
            }
            return sb.toString();
        }
    }
}

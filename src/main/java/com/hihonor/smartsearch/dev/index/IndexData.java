/*
 * Holds index fields as a map from key to an array of values, so each field is multi-valued even
 * when put as a single item. Put methods store typed arrays and skip null keys or values; getters
 * take the first element or the whole array and coerce elements through convertValue. Because
 * IndexData$DSerializer fills the map directly from JSON, stored elements may be Doubles, Strings,
 * nested IndexData or IFile rather than the types the put methods use.
 */
package com.hihonor.smartsearch.dev.index;

import com.google.gson.JsonSyntaxException;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.json.JsonDeserializable;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class IndexData implements JsonSerializable, JsonDeserializable<IndexData> {
    private static final long serialVersionUID = 0L;
    public static final IndexData$DSerializer SERIALIZER = new IndexData$DSerializer();
    /**
     * One shared instance; since its map is mutable, anything put into it is visible to every
     * holder of DEFAULT.
     */
    public static final IndexData DEFAULT = new IndexData();

    /**
     * Package-private so the serializer can fill it directly; getValues hands out this same map,
     * so callers can change it.
     */
    Map<String, Object[]> values;

    public Map<String, Object[]> getValues() {
        return values;
    }

    public IndexData() {
        values = new HashMap<>();
    }

    /**
     * Returns obj unchanged when it is already of tClass; otherwise it parses obj's toString.
     * Parse failures and unsupported classes give null. An Integer parses a whole decimal too, so
     * the Double 3.0 that JSON gives back for a stored 3 reads as 3, while 3.5 gives null.
     */
    private <T> T convertValue(Object obj, Class<T> tClass) {
        if (obj == null) {
            return null;
        }

        if (tClass.isAssignableFrom(obj.getClass())) {
            return (T) obj;
        }

        T tValue = null;

        try {
            if (tClass.equals(Integer.class)) {
                tValue = (T) Integer.valueOf(new BigDecimal(obj.toString()).intValueExact());
            } else if (tClass.equals(Long.class)) {
                tValue = (T) Long.valueOf(obj.toString());
            } else if (tClass.equals(Double.class)) {
                tValue = (T) Double.valueOf(obj.toString());
            } else if (tClass.equals(Float.class)) {
                tValue = (T) Float.valueOf(obj.toString());
            } else if (tClass.equals(String.class)) {
                tValue = (T) obj.toString();
            } else if (tClass.equals(IndexData.class) && obj instanceof IndexData) {
                tValue = (T) obj;
            } else {
                DSLog.error("IndexData", "catch not supported value class");
            }
        } catch (NumberFormatException | ArithmeticException | JsonSyntaxException e) {
            DSLog.error("IndexData", "Cannot parse tValue");
            return null;
        }

        return tValue;
    }

    //validate array type：支持String,Int,Long,Double,Float,IndexData,IndexFile
    private <T> T[] getArray(String key, Class<T> tClass) {

        // A null key or a missing or empty entry yields an empty array, never null; unlike
        // getInteger, an empty key is looked up normally.
        if (key == null) {
            return (T[]) Array.newInstance(tClass, 0);
        }

        Object[] objArray = values.get(key);
        if (objArray == null || objArray.length <= 0) {
            return (T[]) Array.newInstance(tClass, 0);
        }

        T[] tArray = (T[]) Array.newInstance(tClass, objArray.length);
        for (int i = 0; i < objArray.length; i++) {
            // Null elements stay null and elements that fail conversion also become null at their
            // index, so ["a", null] read as Integer gives [null, null].
            if (objArray[i] != null) {
                tArray[i] = convertValue(objArray[i], tClass);
            }
        }

        return tArray;
    }

    public Integer getInteger(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }

        Object[] objArray = values.get(key);
        if (objArray == null || objArray.length <= 0) {
            return null;
        }

        // Only the first element is used; a stored "42" string parses to 42, while "x" or 4.5
        // gives null.
        return convertValue(objArray[0], Integer.class);
    }

    public String getString(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }

        Object[] objArray = values.get(key);
        if (objArray == null || objArray.length <= 0) {
            return null;
        }

        // Uses toString directly rather than convertValue, so a number read back from JSON as 7.0
        // gives "7.0".
        return objArray[0] != null ? objArray[0].toString() : null;
    }

    public String[] getStrings(String key) {
        return getArray(key, String.class);
    }

    public void putFile(String key, IFile file) {
        if (key == null || file == null) {
            DSLog.warn("IndexData", "null IndexFile value or key "
                            + "cannot put in IndexData");
            return;
        }

        values.put(key, new IFile[]{file});
    }

    public void putInteger(String key, Integer integer) {
        if (key == null || integer == null) {
            return;
        }

        // Each put replaces any earlier entry for the key, whatever type it held.
        values.put(key, new Integer[]{integer});
    }

    public void putLong(String key, Long value) {
        if (key == null || value == null) {
            return;
        }

        values.put(key, new Long[]{value});
    }

    public void putString(String key, String value) {
        if (key == null || value == null) {
            return;
        }

        values.put(key, new String[]{value});
    }

    public void putFiles(String key, IFile[] fileArray) {
        // Empty arrays are refused with a warning, unlike putStrings which stores them; a
        // non-empty array is stored as the caller's own instance, so later edits to it show up
        // here.
        if (key == null || fileArray == null || fileArray.length <= 0) {
            DSLog.warn("IndexData", "null IndexFile value or key "
                            + "cannot put in IndexData");
            return;
        }
        values.put(key, fileArray);
    }

    public void putStrings(String key, String[] strArray) {
        if (key == null || strArray == null) {
            return;
        }
        values.put(key, strArray);
    }
}

/*
 * Static helpers that turn a missing required value into an IllegalStateException and wrap lists
 * and maps in read-only views; the wrappers differ only in what they return for null.
 */
package com.hihonor.smartsearch.dev.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Checks of required values and read-only copies for the built objects.
 */
public final class ApiTypeHelper {
    private ApiTypeHelper() {
    }

    public static <T> T requireNonNull(T value, Object owner, String name) {
        // The message names the owner's simple class and the property: an owner of class Foo with
        // name "bar" gives Missing required property 'Foo.bar'.
        if (value == null) {
            throw new IllegalStateException("Missing required property '" + owner.getClass().getSimpleName()
                    + "." + name + "'");
        }
        return value;
    }

    public static <T> List<T> unmodifiable(List<T> list) {
        // Null stays null here, while unmodifiableList below turns null into an empty list; the
        // view reads through to the caller's list.
        return list == null ? null : Collections.unmodifiableList(list);
    }

    public static <K, V> Map<K, V> unmodifiable(Map<K, V> map) {
        return map == null ? null : Collections.unmodifiableMap(map);
    }

    public static <T> List<T> unmodifiableList(List<T> list) {
        return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
    }

    public static <K, V> Map<K, V> unmodifiableMap(Map<K, V> map) {
        return map == null ? Collections.emptyMap() : Collections.unmodifiableMap(map);
    }

    public static <T> List<T> unmodifiableRequired(List<T> list, Object owner, String name) {
        // The requireNonNull check runs before wrapping, so a null list throws instead of yielding
        // a view.
        return Collections.unmodifiableList(requireNonNull(list, owner, name));
    }
}

/*
 * Keeps one used flag per builder, set by the first single-use check, and offers static helpers
 * that return changed copies of lists and maps without writing into their arguments.
 */
package com.hihonor.smartsearch.dev.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the builders: a builder may build once, and the list and map helpers copy on first write.
 */
public abstract class ObjectBuilderBase {
    /**
     * Shared by every check method below; once it is true, any further check on this builder
     * throws.
     */
    private boolean used = false;

    protected final void _checkSingleUse() {
        if (used) {
            throw new IllegalStateException("Object builders can only be used once");
        }
        used = true;
    }

    /**
     * checkSingleUse, validate, validateBuilder, markUsed and beforeBuild all run this same check,
     * so calling any two of them on one builder throws.
     */
    protected final void checkSingleUse() {
        _checkSingleUse();
    }

    protected final void validate() {
        _checkSingleUse();
    }

    protected final void validateBuilder() {
        _checkSingleUse();
    }

    protected final void markUsed() {
        _checkSingleUse();
    }

    protected final void beforeBuild() {
        _checkSingleUse();
    }

    private static <T> List<T> writable(List<T> list) {
        // Null gives a new empty list; anything else gives a copy, so the caller's list is left as
        // it was.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @SafeVarargs
    public static <T> List<T> _listAddAll(List<T> list, T value, T... values) {
        // Example: list [a], value b and values c, d give a new list [a, b, c, d].
        List<T> result = writable(list);
        result.add(value);
        result.addAll(Arrays.asList(values));
        return result;
    }

    @SafeVarargs
    public static <T> List<T> appendToList(List<T> list, T value, T... values) {
        return _listAddAll(list, value, values);
    }

    public static <T> List<T> concatLists(List<T> list, List<T> values) {
        List<T> result = writable(list);
        // addAll throws NullPointerException when values is null; putAll below does the same for a
        // null map.
        result.addAll(values);
        return result;
    }

    public static <K, V> Map<K, V> mergeMaps(Map<K, V> map, Map<K, V> values) {
        Map<K, V> result = map == null ? new HashMap<>() : new HashMap<>(map);
        // Entries of values replace those of map that have the same key.
        result.putAll(values);
        return result;
    }
}

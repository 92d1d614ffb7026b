package com.android.mail.utils;

import com.google.common.collect.Maps;

import java.util.Deque;
import java.util.Map;

/**
 * A map from key to list of values.
 *
 * @param <K> key in the map.
 * @param <V> value in the map.
 */
public class DequeMap<K, V> {
    /**
     * One Deque of values per key; a HashMap backs it, so key order is not kept.
     */
    private final Map<K, Deque<V>> entries = Maps.newHashMap();
}

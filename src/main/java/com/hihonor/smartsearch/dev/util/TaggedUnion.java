package com.hihonor.smartsearch.dev.util;

/**
 * Marks a container that holds one of several variants, named by its kind.
 *
 * @param <K> the kind type
 * @param <V> the value type
 */
public interface TaggedUnion<K, V> {
}

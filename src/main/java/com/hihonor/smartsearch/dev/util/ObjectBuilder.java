package com.hihonor.smartsearch.dev.util;

/**
 * A builder that makes one object of type T.
 *
 * @param <T> the type built
 */
public interface ObjectBuilder<T> {
    T build();
}

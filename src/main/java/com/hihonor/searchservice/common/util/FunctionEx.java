/*
 * A one-method function from T to R whose apply may throw any checked Exception.
 */
package com.hihonor.searchservice.common.util;

@FunctionalInterface
public interface FunctionEx<T, R> {
    R apply(T t) throws Exception ;
}

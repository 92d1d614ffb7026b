package com.android.mail.utils;

/**
 * A visitor for the values of a {@link DequeMap}.
 *
 * @param <V> value stored in {@link DequeMap}.
 */
public interface DequeMap$Visitor<V> {}

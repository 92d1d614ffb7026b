package com.android.mail.utils;

import com.google.common.collect.Lists;

import java.util.Deque;

/**
 * Pool of objects used to decrease memory allocation.
 */
public class ObjectCache<T> {
    /**
     * All access to pool goes through synchronized (pool), so obtain and release may be called
     * from different threads.
     */
    private final Deque<T> pool = Lists.newLinkedList();
    private final Callback<T> callback;
    private final int capacity;

    public interface Callback<T> {
        /**
         * Creates a new object.
         *
         * @return The object.
         */
        T create();
        /**
         * Resets the value of an object before returning it by {@link ObjectCache#obtain()}.
         * @param t The object to be reset.
         */
        void reset(T t);
    }

    /**
     * Creates an object pool.
     *
     * @param callback The callback interface called when a new object needs to be created, if there
     *                 is no object left in the pool, or an old object needs to be reset before
     *                 returning to the pool.
     * @param capacity The maximum number of objects the pool can hold.
     */
    public ObjectCache(final Callback<T> callback, final int capacity) {
        this.callback = callback;
        this.capacity = capacity;
    }

    /**
     * Gets an object from the pool. If there is no object left in the pool, a new object is
     * created.
     *
     * @return The object.
     */
    public T obtain() {
        T t;
        synchronized (pool) {
            t = pool.poll();
        }
        // create() runs outside the lock, so concurrent misses each build a new object.
        return t != null ? t : callback.create();
    }

    /**
     * Resets an object then return it to the pool. If the pool reaches its capacity, the object is
     * not saved.
     *
     * @param t The object to be released.
     */
    public void release(final T t) {
        synchronized (pool) {
            // Once the pool is full, the object is dropped without reset; with a capacity of zero
            // or less, nothing is ever kept.
            if (pool.size() < capacity) {
                callback.reset(t);
                pool.add(t);
            }
        }
    }
}

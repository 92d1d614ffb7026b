/*
 * A LinkedBlockingQueue whose offer accepts items only while fewer than five are held. Beyond that
 * the item is dropped, yet offer still returns true, so callers cannot tell it was discarded.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queue that silently drops offered elements once it holds five of them.
 *
 */
class BoundedQueue<E> extends LinkedBlockingQueue<E> {
    private final static int CAPACITY = 5;

    BoundedQueue() {
        super();
    }

    /**
     * The capacity goes to the parent while offer also caps at five, so the smaller of the two
     * limits applies to offer.
     */
    BoundedQueue(int capacity) {
        super(capacity);
    }

    BoundedQueue(Collection<? extends E> c) {
        super(c);
    }

    @Override
    public boolean offer(@NonNull E item) {
        if (size() < CAPACITY) {
            return super.offer(item);
        }
        return true;
    }
}

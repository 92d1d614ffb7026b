package com.android.mail.utils;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public class Observable extends DataSetObservable {

    /**
     * name is not stored or used.
     */
    public Observable(String name) {}

    /**
     * Registers an observer to be notified of data changes.
     *
     * @param observer the observer to register
     */
    @Override
    public void registerObserver(final DataSetObserver observer) {
        // DataSetObservable rejects a null observer and one that is already registered.
        super.registerObserver(observer);
    }

    /**
     * Unregisters a previously-registered observer.
     *
     * @param observer the observer to remove
     */
    @Override
    public void unregisterObserver(final DataSetObserver observer) {
        super.unregisterObserver(observer);
    }
}

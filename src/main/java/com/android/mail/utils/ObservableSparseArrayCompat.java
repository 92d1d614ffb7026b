/*
 * A SparseArrayCompat that calls notifyChanged on its own DataSetObservable after each of the six
 * mutators overridden here. Notification happens on the calling thread once the superclass change
 * is done. Mutators not overridden here do not notify.
 */
package com.android.mail.utils;

import android.database.DataSetObservable;

import androidx.collection.SparseArrayCompat;

public class ObservableSparseArrayCompat<E> extends SparseArrayCompat<E> {

    private final DataSetObservable observable = new DataSetObservable();

    private void notifyObservers() {
        observable.notifyChanged();
    }

    /**
     * Callers register their DataSetObservers on this object to hear about changes.
     */
    public DataSetObservable getDataSetObservable() {
        return observable;
    }


    @Override
    public void append(int key, E value) {
        super.append(key, value);
        notifyObservers();
    }

    @Override
    public void clear() {
        super.clear();
        notifyObservers();
    }

    @Override
    public void delete(int key) {
        super.delete(key);
        notifyObservers();
    }

    @Override
    public void put(int key, E value) {
        super.put(key, value);
        notifyObservers();
    }

    @Override
    public void removeAt(int index) {
        super.removeAt(index);
        notifyObservers();
    }

    @Override
    public void remove(int key) {
        super.remove(key);
        notifyObservers();
    }

}

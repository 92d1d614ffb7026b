package com.android.mail.utils;

import android.database.DataSetObservable;

import androidx.collection.SparseArrayCompat;

/**
 * Every override below calls the superclass first, so observers are notified only after that call
 * returns without throwing.
 */
public class ObservableSparseArrayCompat<E> extends SparseArrayCompat<E> {

    private final DataSetObservable observable = new DataSetObservable();

    private void notifyObservers() {
        observable.notifyChanged();
    }


    @Override
    public void a(int key, E value) {
        super.a(key, value);
        notifyObservers();
    }

    @Override
    public void clear() {
        super.clear();
        notifyObservers();
    }

    @Override
    public void e(int key) {
        super.e(key);
        notifyObservers();
    }

    @Override
    public void l(int index, E value) {
        super.l(index, value);
        notifyObservers();
    }

    @Override
    public void m(int index) {
        super.m(index);
        notifyObservers();
    }

    @Override
    public void n(int key) {
        super.n(key);
        notifyObservers();
    }

}

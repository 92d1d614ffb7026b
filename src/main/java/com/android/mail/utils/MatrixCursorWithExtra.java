/*
 * Adds a Bundle, set once at construction, that getExtras returns as stored, so null extras give
 * null.
 */
package com.android.mail.utils;

import android.os.Bundle;

public class MatrixCursorWithExtra extends MatrixCursorWithCachedColumns{
    private final Bundle extras;

    public MatrixCursorWithExtra(String[] columnNames, int initialCursorSize, Bundle extras) {
        super(columnNames, initialCursorSize);
        this.extras = extras;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }
}

package com.android.mail.content;

import android.database.Cursor;

/**
 * Makes one object of type T from the current row of a cursor.
 */
public interface CursorCreator<T> {
    T createFromCursor(Cursor cursor);
}

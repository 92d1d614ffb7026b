/*
 * Wraps a cursor and turns rows into objects through a creator. Results are cached by row
 * position, so reading a row again returns the same instance. preloadAll walks every row once to
 * fill the cache, and close clears it.
 */
package com.android.mail.content;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.SparseArray;

public class ObjectCursor<T> extends CursorWrapper {
    private final SparseArray<T> cache;
    private final CursorCreator<T> creator;

    public ObjectCursor(Cursor cursor, CursorCreator<T> cursorCreator) {
        super(cursor);
        if (cursor != null) {
            // The cache is sized to the row count, and a null cursor leaves it null.
            this.cache = new SparseArray<>(cursor.getCount());
        } else {
            this.cache = null;
        }
        this.creator = cursorCreator;
    }

    final void preloadAll() {
        Cursor wrappedCursor = getWrappedCursor();
        // The loop moves the cursor, so after it finishes the cursor sits past its last row.
        if (wrappedCursor != null && wrappedCursor.moveToFirst()) {
            do {
                getItem();
            } while (wrappedCursor.moveToNext());
        }
    }

    public final T getItem() {
        Cursor wrappedCursor = getWrappedCursor();
        if (wrappedCursor == null) {
            return null;
        }
        int position = wrappedCursor.getPosition();
        T t = this.cache.get(position);
        if (t != null) {
            return t;
        }
        // Built only on a cache miss, from the row the cursor is on now. A null result is stored
        // but still reads as a miss, so it is rebuilt on the next call.
        T created = this.creator.createFromCursor(wrappedCursor);
        this.cache.put(position, created);
        return created;
    }

    @Override
    public void close() {
        super.close();
        this.cache.clear();
    }
}

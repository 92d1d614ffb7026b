/*
 * Wraps a cursor in a CursorEntityIterator whose entities each carry one row's columns as
 * ContentValues and no named sub-values.
 */
package com.hihonor.exchange.utility;

import android.content.ContentValues;
import android.content.CursorEntityIterator;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.database.DatabaseUtils;

/**
 * Turns each row of a notes cursor into an Entity holding the row's values.
 */
public final class NotesEntity {
    private NotesEntity() {
    }

    public static EntityIterator newEntityIterator(Cursor cursor) {
        return new CursorEntityIterator(cursor) {
            @Override
            public Entity getEntityAndIncrementCursor(Cursor c) {
                final ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, values);
                // CursorEntityIterator needs this method to leave the cursor on the next row;
                // without the move the same row would come back each time.
                c.moveToNext();
                return new Entity(values);
            }
        };
    }
}

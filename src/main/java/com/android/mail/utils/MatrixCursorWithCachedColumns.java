/*
 * Extends MatrixCursor so that getColumnIndex answers from a name-to-index map built once in the
 * constructor, and returns -1 for unknown names.
 */
package com.android.mail.utils;

import android.database.MatrixCursor;

import java.util.HashMap;
import java.util.Map;

public class MatrixCursorWithCachedColumns extends MatrixCursor {
    private final Map<String, Integer> columnIndexes;

    public MatrixCursorWithCachedColumns(String[] columnNames) {
        this(columnNames, 16);
    }

    public MatrixCursorWithCachedColumns(String[] columnNames, int initialCursorSize) {
        super(columnNames, initialCursorSize);
        int length = columnNames.length;
        columnIndexes = new HashMap<String, Integer>(length, 1);
        for (int i = 0; i < length; i++) {
            // With duplicate names, the later index overwrites the earlier one: for ["a","b","a"],
            // "a" maps to 2.
            columnIndexes.put(columnNames[i], i);
        }
    }

    @Override
    public int getColumnIndex(String columnName) {
        Integer idx = columnIndexes.get(columnName);
        return idx != null ? idx : -1;
    }
}

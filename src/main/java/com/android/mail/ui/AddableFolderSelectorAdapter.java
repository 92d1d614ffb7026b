/*
 * Copies a folder cursor row by row into a new in-memory cursor. Only folders that are pickable,
 * support moves and are not excluded by uri are kept. The source cursor is read and moved but not
 * closed, so the caller still owns it.
 */
package com.android.mail.ui;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.android.mail.providers.Folder;
import com.android.mail.providers.UIProvider;

import java.util.Set;

/**
 * Narrows a folder cursor to the folders that conversations can be added (moved) to.
 */
public class AddableFolderSelectorAdapter {
    private AddableFolderSelectorAdapter() {
    }

    /**
     * A copy of the rows of folderCursor (in {@link UIProvider#FOLDERS_PROJECTION}) whose folder
     * holds mail and takes moved messages, leaving out the folders whose uri is in excludedUris.
     */
    public static Cursor filterFolderCursor(Cursor folderCursor, Set<String> excludedUris) {
        MatrixCursor filtered = new MatrixCursor(UIProvider.FOLDERS_PROJECTION);
        // A null, closed or empty source gives an empty cursor with the full column set rather
        // than null, so callers need no null check.
        if (folderCursor == null || folderCursor.isClosed() || !folderCursor.moveToFirst()) {
            return filtered;
        }
        do {
            Folder folder = new Folder(folderCursor);
            if (!folder.isPickable() || !folder.supportsMove()
                    || excludedUris != null && excludedUris.contains(String.valueOf(folder.folderUri))) {
                continue;
            }
            Object[] row = new Object[UIProvider.FOLDERS_PROJECTION.length];
            for (int i = 0; i < row.length; i++) {
                int column = folderCursor.getColumnIndex(UIProvider.FOLDERS_PROJECTION[i]);
                // A column missing from the source stays null in the copy, so every row keeps the
                // full projection width.
                if (column < 0) {
                    continue;
                }
                switch (folderCursor.getType(column)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row[i] = folderCursor.getLong(column);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row[i] = folderCursor.getDouble(column);
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row[i] = folderCursor.getBlob(column);
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        row[i] = null;
                        break;
                    // Strings, and any other type, are copied as text.
                    default:
                        row[i] = folderCursor.getString(column);
                        break;
                }
            }
            filtered.addRow(row);
        } while (folderCursor.moveToNext());
        return filtered;
    }
}

// Stand-in for the providers of the device's notepad and calendar apps that keep Exchange notes
// (com.hihonor.provider.notepad.exchange.note) and tasks
// (com.hihonor.provider.calendar.exchange.task), and the notepad's own notes
// (com.hihonor.provider.NotePad.backup). Those apps aren't on this device, so the start
// registers this plain provider under these authorities: each path (exchange_notes, exchange_tasks,
// exchange_folder, exchange_tags, syncstate, note_items) is a table that keeps the rows written to
// it, with a column for each value ever written; a column never written matches nothing.
package com.hihonor.provider.exchange;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class ExchangeRowsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    /** The table of the uri's first path segment, with the given columns added as needed. */
    private synchronized String table(Uri uri, Set<String> columns) {
        final String table = uri.getPathSegments().get(0);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        final Set<String> have = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                have.add(c.getString(1));
            }
        }
        for (String column : columns) {
            if (!have.contains(column)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
            }
        }
        return table;
    }

    private static Set<String> names(String[] projection) {
        final Set<String> names = new HashSet<>();
        if (projection != null) {
            for (String p : projection) {
                if (p.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                    names.add(p);
                }
            }
        }
        return names;
    }

    private static String withId(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    /** The selection args of withId's selection: the uri's id first. */
    private static String[] idArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        final String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        final String table = table(uri, names(projection));
        try {
            return db.query(table, projection, withId(uri, selection), idArgs(uri, selectionArgs), null, null, sortOrder);
        } catch (SQLiteException e) {
            // A column no row was ever written with: nothing matches.
            return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final String table = table(uri, values.keySet());
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final String table = table(uri, values.keySet());
        try {
            return db.update(table, values, withId(uri, selection), idArgs(uri, selectionArgs));
        } catch (SQLiteException e) {
            return 0;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final String table = table(uri, new HashSet<>());
        try {
            return db.delete(table, withId(uri, selection), idArgs(uri, selectionArgs));
        } catch (SQLiteException e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

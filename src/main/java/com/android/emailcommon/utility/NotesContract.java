package com.android.emailcommon.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.Optional;

/**
 * The notepad's Exchange notes provider: its tables and the queries the note sync runs. Every
 * query and update is scoped to one account by its name and type columns.
 */
public final class NotesContract {
    private static final String TAG = "NotesContract";

    public static final Uri CONTENT_URI =
            Uri.parse("content://com.hihonor.provider.notepad.exchange.note");

    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String DIRTY = "dirty";

    private NotesContract() {
    }

    /** The notes themselves. */
    public static final class Notes {
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(NotesContract.CONTENT_URI, "exchange_notes");

        /** Column 0 is the row id. */
        public static final String[] PROJECTION = {
                "_id", "title", "content", "body_type", "categories_id", "modified", "guid",
                "prefix_uuid", "collectionId", DIRTY, "delete_flag", NAME, TYPE
        };

        private Notes() {
        }
    }

    /** One row per synced account (the account's top folder in the notepad). */
    public static final class NotesAccount {
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(NotesContract.CONTENT_URI, "exchange_folder");

        private NotesAccount() {
        }
    }

    /** The account's Exchange note folders. */
    public static final class NotesFolders {
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(NotesContract.CONTENT_URI, "exchange_tags");

        private NotesFolders() {
        }
    }

    /** The account's notes changed locally and not yet sent; empty on a bad argument. */
    public static Optional<Cursor> getDirtyNotesCursor(Context c, String accountName,
            String type) {
        if (c == null || accountName == null || type == null) {
            LogUtils.w(TAG, "getDirtyNotesCursor->invalid param");
            return Optional.empty();
        }
        return Optional.ofNullable(c.getContentResolver().query(Notes.CONTENT_URI,
                Notes.PROJECTION, NAME + "=? AND " + TYPE + "=? AND " + DIRTY + "=?",
                new String[] {accountName, type, "1"}, null));
    }

    /**
     * The notes to send with a sync request: the account's dirty notes. With the first sync key,
     * "0", the server accepts no changes, so the result is empty.
     */
    public static Optional<Cursor> queryNotes(Context c, String accountName, String type,
            String syncKey) {
        if (syncKey == null || "0".equals(syncKey)) {
            return Optional.empty();
        }
        return getDirtyNotesCursor(c, accountName, type);
    }

    /** Updates one note of the account; failures are logged, not thrown. */
    public static void updateNotesById(Context c, String accountName, String type, long id,
            ContentValues values) {
        if (c == null || accountName == null || type == null || values == null) {
            LogUtils.w(TAG, "updateNotesById->invalid param");
            return;
        }
        try {
            ContentResolver cr = c.getContentResolver();
            cr.update(Notes.CONTENT_URI, values, NAME + "=? AND " + TYPE + "=? AND _id=?",
                    new String[] {accountName, type, String.valueOf(id)});
            LogUtils.i(TAG, "updateNotesById-> accountName: %s, id: %d",
                    HnUtils.maskEmailAddress(accountName), id);
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            LogUtils.e(TAG, "updateNotesById-> exception: %s", e.getClass().getName());
        }
    }
}

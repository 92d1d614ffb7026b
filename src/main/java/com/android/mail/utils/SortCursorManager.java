package com.android.mail.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.email.Preferences;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

/**
 * The sort order chosen for a folder's conversation list.
 */
public class SortCursorManager {
    private static final String[] SORT_PROJECTION = {EmailContent.MailboxColumns.SORT_ORDER};

    private SortCursorManager() {
    }

    /** The folder's sort type (as stored in its mailbox row, a virtual folder's in the preferences). */
    public static int getSortType(Context context, long folderId, Uri folderUri) {
        if (context == null || folderId < 0) {
            return 0;
        }
        Uri mailboxUri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, folderId);
        try (Cursor cursor = context.getContentResolver().query(mailboxUri, SORT_PROJECTION,
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            return 0;
        }
        return Preferences.getInstance(context).getFolderSortType(folderId);
    }
}

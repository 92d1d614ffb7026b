/*
 * Serves a message's stored S/MIME file as a file descriptor: openFile takes the message id from
 * the first path segment, looks up that message's account, and opens the file
 * SmimeUtilities.getSmimeFile names for the pair in the caller's mode. Query, getType and insert
 * return null, and delete and update return zero.
 */
package com.android.email.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.security.SmimeUtilities;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * The received S/MIME data of the messages, as content://com.android.email.smimeprovider/
 * messageId (see SmimeUtilities.getMessageUri) and messageId/ENCODE (getEncodeUri): both are the
 * file that SmimeUtilities.getSmimeFile names for the message's account and id.
 */
public class SmimeProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Nothing to set up; true reports the provider as loaded.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // An empty path gives -1, and a non-numeric first segment throws NumberFormatException.
        // Later segments such as ENCODE are ignored, so both URI forms open the same file.
        long messageId = segments.isEmpty() ? -1 : Long.parseLong(segments.get(0));
        long accountId = Account.getAccountIdForMessage(getContext(), messageId);
        // A negative account id is taken as no such message, so no file path is built for it.
        if (accountId < 0) {
            throw new FileNotFoundException("No message for " + uri);
        }
        return ParcelFileDescriptor.open(SmimeUtilities.getSmimeFile(getContext(), accountId, messageId),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

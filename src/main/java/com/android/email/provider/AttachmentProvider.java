/*
 * Serves attachment data as files. openFile maps a URI's first two path segments, the account id
 * and then the attachment id, to the file that AttachmentUtilities keeps for them; the other
 * provider operations return null or 0.
 */
package com.android.email.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.android.emailcommon.utility.AttachmentUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * The stored data of the attachments, as content://com.android.email.attachmentprovider/
 * accountId/attachmentId/RAW (see AttachmentUtilities.getAttachmentUri): each is a file in the
 * account's attachment directory.
 */
public class AttachmentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // A segment that is not a number makes Long.parseLong throw NumberFormatException;
        // segments after the second are ignored.
        if (segments.size() < 2) {
            throw new FileNotFoundException("Not an attachment: " + uri);
        }
        File file = AttachmentUtilities.getAttachmentFile(getContext(), Long.parseLong(segments.get(0)),
                Long.parseLong(segments.get(1)));
        // The directory is created first, so a writing mode can create the file; parseMode turns
        // strings such as r, w and rw into open flags.
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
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

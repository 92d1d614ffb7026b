package com.android.mail.utils;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import com.android.emailcommon.provider.Mailbox;

/**
 * The uri of a folder. Two folder uris are equal when they name the same folder, whatever query
 * parameters the full uri carries.
 */
public class FolderUri {
    /** Stands for "no folder". */
    public static final FolderUri EMPTY = new FolderUri(Uri.EMPTY);

    /** The uri as given, query parameters included. */
    public final Uri fullUri;
    /** The uri without its query parameters; it identifies the folder. */
    public final Uri uri;
    /** The row of the folder's mailbox, for direct updates; the uri itself when it has no id. */
    public final Uri contentUri;

    public FolderUri(Uri uri) {
        this.fullUri = uri;
        this.uri = uri == null || Uri.EMPTY.equals(uri) ? uri
                : uri.buildUpon().clearQuery().build();
        String id = uri == null ? null : uri.getLastPathSegment();
        this.contentUri = id != null && TextUtils.isDigitsOnly(id) && !id.isEmpty()
                ? ContentUris.withAppendedId(Mailbox.CONTENT_URI, Long.parseLong(id)) : this.uri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FolderUri)) {
            return false;
        }
        Uri other = ((FolderUri) o).uri;
        return uri == null ? other == null : uri.equals(other);
    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public String toString() {
        return fullUri == null ? "" : fullUri.toString();
    }
}

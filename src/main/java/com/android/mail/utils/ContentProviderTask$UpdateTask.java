/*
 * Runs a single update on a content provider off the main thread through the inherited
 * executeBatch.
 */
package com.android.mail.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.common.collect.Lists;

/**
 * Helper class to perform operations using content provider asynchronously.
 */
public class ContentProviderTask$UpdateTask extends ContentProviderTask {
    public void update(ContentResolver resolver, Uri uri, ContentValues values,
                       String selection, String[] selectionArgs) {
        final ContentProviderOperation operation =
                ContentProviderOperation.newUpdate(uri)
                        .withValues(values)
                        .withSelection(selection, selectionArgs)
                        .build();
        // The authority is taken from uri. Failures are logged and returned as a
        // ContentProviderTask$Result rather than thrown, and, as with any AsyncTask, each instance
        // can run only once.
        executeBatch(resolver, uri.getAuthority(), Lists.newArrayList(operation));
    }
}

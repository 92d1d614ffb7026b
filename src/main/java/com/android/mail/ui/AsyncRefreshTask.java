/*
 * Runs one background query of the refresh uri only for its side effect: no row is read,
 * try-with-resources closes the cursor, and a runtime failure is logged instead of thrown.
 */
package com.android.mail.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;

/**
 * Asks the provider to refresh (sync) what refreshUri names, by querying it off the main thread.
 */
public class AsyncRefreshTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final Uri refreshUri;

    public AsyncRefreshTask(Context context, Uri refreshUri) {
        // The application context is stored, so the task keeps no activity alive while it runs.
        this.context = context.getApplicationContext();
        this.refreshUri = refreshUri;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null uri or a cancel before the task starts skips the query.
        if (refreshUri == null || isCancelled()) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(refreshUri, null, null, null, null)) {
            LogUtils.d("AsyncRefreshTask", "refresh requested: %s", cursor != null);
        } catch (RuntimeException e) {
            LogUtils.w("AsyncRefreshTask", "refresh failed: %s", e.getMessage());
        }
        return null;
    }
}

package com.android.mail.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;

import java.util.ArrayList;

/**
 * Helper class to perform operations using content provider asynchronously.
 */
public class ContentProviderTask extends AsyncTask<Void, Void, ContentProviderTask$Result> {
    private ContentResolver resolver;
    private String authority;
    private ArrayList<ContentProviderOperation> operations;

    /**
     * Execute content provider operation batch asynchronously on a thread.
     *
     * @param resolver ContentResolver
     * @param authority content provider authority
     * @param operations array list of operations
     */
    public void executeBatch(ContentResolver resolver, String authority,
            ArrayList<ContentProviderOperation> operations) {
        this.resolver = resolver;
        this.authority = authority;
        this.operations = operations;
        // The thread pool executor lets batches run in parallel instead of queuing behind other
        // AsyncTasks on the serial default executor. An AsyncTask runs only once, so a second call
        // on the same task throws.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    @Override
    protected ContentProviderTask$Result doInBackground(Void... args) {
        final ContentProviderTask$Result result;

        try {
            result = ContentProviderTask$Result.success(resolver.applyBatch(authority, operations));
        } catch (Exception e) {
            LogUtils.w("ContentProviderTask", e, "exception executing ContentProviderOperationsTask");
            return ContentProviderTask$Result.failure(e);
        }

        return result;
    }
}

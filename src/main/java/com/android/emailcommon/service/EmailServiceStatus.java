package com.android.emailcommon.service;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.android.baseutils.LogUtils;

/**
 * Status codes of the email services and the report of a sync's progress to whoever asked for
 * it: a sync request that names "callback_uri" and "callback_method" in its extras gets each
 * status through ContentResolver.call on that uri.
 */
public final class EmailServiceStatus {
    public static final int SUCCESS = 0;
    public static final int IN_PROGRESS = 1;
    public static final int REMOTE_EXCEPTION = 21;

    public static final String SYNC_EXTRAS_CALLBACK_URI = "callback_uri";
    public static final String SYNC_EXTRAS_CALLBACK_METHOD = "callback_method";
    public static final String SYNC_STATUS_ID = "id";
    public static final String SYNC_STATUS_CODE = "status_code";
    public static final String SYNC_STATUS_PROGRESS = "progress";
    public static final String SYNC_RESULT = "sync_result";

    private EmailServiceStatus() {
    }

    /**
     * Reports the status of work on one item (e.g. a mailbox) when the sync extras ask for it.
     */
    public static void setStatus(ContentResolver resolver, Bundle syncExtras, long id,
            int statusCode, int progress, int syncResult) {
        if (syncExtras == null) {
            return;
        }
        String callbackUri = syncExtras.getString(SYNC_EXTRAS_CALLBACK_URI);
        String callbackMethod = syncExtras.getString(SYNC_EXTRAS_CALLBACK_METHOD);
        if (callbackUri == null || callbackMethod == null) {
            return;
        }
        Bundle status = new Bundle(4);
        status.putLong(SYNC_STATUS_ID, id);
        status.putInt(SYNC_STATUS_CODE, statusCode);
        status.putInt(SYNC_STATUS_PROGRESS, progress);
        status.putInt(SYNC_RESULT, syncResult);
        try {
            resolver.call(Uri.parse(callbackUri), callbackMethod, "", status);
        } catch (IllegalArgumentException e) {
            LogUtils.w("EmailServiceStatus", "setStatus: no receiver at " + callbackUri);
        }
    }

    public static void syncMailboxStatus(ContentResolver resolver, Bundle syncExtras,
            long mailboxId, int statusCode, int progress, int syncResult) {
        setStatus(resolver, syncExtras, mailboxId, statusCode, progress, syncResult);
    }
}

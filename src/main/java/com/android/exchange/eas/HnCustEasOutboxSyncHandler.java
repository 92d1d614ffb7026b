/*
 * Default outbox-send hooks that change nothing. Each int method returns the exit code or result
 * it was given, the selection comes back unchanged, and each boolean method returns false.
 * Subclasses override these to change how failed sends are handled.
 */
package com.android.exchange.eas;

import android.content.Context;
import android.database.Cursor;

public class HnCustEasOutboxSyncHandler {
    public int dealWithSendTooLarge(int statusCode, Context context, long accountId, long messageId, int exitCode) {
        return exitCode;
    }

    public String getNotSendRetryFailedSelect(String selection) {
        return selection;
    }

    public boolean isContinueSyncOutBox(Context context, long accountId, int syncResult, int exitCode, int statusCode) {
        return false;
    }

    public boolean isDraftMoveRestricted() {
        return false;
    }

    public int moveLargeFaliedMessageToDraft(Context context, int result, long accountId, long messageId, Cursor cursor) {
        return result;
    }

    public int moveTooLargeMailToDraft(Context context, int status, int exitCode, long accountId, long messageId) {
        return exitCode;
    }

    public boolean needRetrySent(int exitCode) {
        return false;
    }

    public int setExitCodeFromResult(int result, int exitCode) {
        return exitCode;
    }
}

/*
 * Overrides the outbox-send hooks. The overrides are gated by a system property read once per
 * process and two settings strings read when each instance is created. Failed sends are mapped to
 * exit codes 257, 258, 514 or 21. A message that fails for good is moved to the account's mailbox
 * of type 3 by rewriting its mailboxKey. The retry count is kept in the message's syncServerId
 * column, and the selection from getNotSendRetryFailedSelect skips rows whose count is 3.
 */
package com.android.exchange.eas;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.mail.utils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.exchange.utility.EasUtils;

public class HnCustEasOutboxSyncHandlerImpl extends HnCustEasOutboxSyncHandler {
    /**
     * Read once when the class loads. Only the exact string "true" turns the restriction on.
     */
    private static final boolean IS_RESTRICT_DRAFT_MOVE = "true".equals(HnUtility.invokeSystemProperties("ro.config.restrict_draft_move", "false", "get"));
    /**
     * Used only when send retry is enabled. The 3 in this selection equals SEND_RETRY_FAILED, the
     * count that scheduleRetryOrMoveBackToDraft stores when moves to drafts are restricted.
     */
    private static final String MAILBOX_KEY_AND_NOT_SEND_RETRY_FAILED = "mailboxKey=? and (syncServerId is null or syncServerId!=3)";
    public static final int SEND_NEED_RETRY = 514;
    private static final int SEND_RETRY_FAILED = 3;
    private static final String STRING_TRUE = "true";
    public static final String TAG = "HnCustEasOutboxSyncHandlerImpl";
    /**
     * Both settings are read once per instance, so a later change to a setting is not seen by an
     * existing handler.
     */
    private boolean mIsEnableSendRetryFail = STRING_TRUE.equals(HnUtility.getSettingString(HnUtils.getAppContext(), "email_send_retry"));
    private boolean mIsEnableSendTooLarge = STRING_TRUE.equals(HnUtility.getSettingString(HnUtils.getAppContext(), "showSendMailfailToast"));

    @Override // com.android.exchange.eas.HnCustEasOutboxSyncHandler
    public int dealWithSendTooLarge(int statusCode, Context context, long accountId, long messageId, int exitCode) {
        // For a 5xx error with the feature on, 500 moves the message and returns 257, and 501 to
        // 507 return 21. Any other status leaves exitCode unchanged.
        if (!isEnableSendTooLarge() || !isServerError(statusCode)) {
            return exitCode;
        }
        if (statusCode == 500) {
            LogUtils.info(TAG, "SC_INTERNAL_SERVER_ERROR requireMoveMessageToDraft msgId : " + String.valueOf(messageId));
            requireMoveMessageToDraft(context, accountId, messageId);
            return 257;
        }
        return 21;
    }

    @Override // com.android.exchange.eas.HnCustEasOutboxSyncHandler
    public String getNotSendRetryFailedSelect(String selection) {
        return isEnableSendRetryFail() ? MAILBOX_KEY_AND_NOT_SEND_RETRY_FAILED : selection;
    }

    @Override // com.android.exchange.eas.HnCustEasOutboxSyncHandler
    public boolean isDraftMoveRestricted() {
        return IS_RESTRICT_DRAFT_MOVE;
    }

    public boolean isEnableSendRetryFail() {
        return this.mIsEnableSendRetryFail;
    }

    public boolean isEnableSendTooLarge() {
        return this.mIsEnableSendTooLarge;
    }

    public boolean isServerError(int statusCode) {
        // Covers 500 through 507 inclusive.
        return statusCode >= 500 && statusCode <= 507;
    }

    @Override // com.android.exchange.eas.HnCustEasOutboxSyncHandler
    public int moveLargeFaliedMessageToDraft(Context context, int result, long accountId, long messageId, Cursor cursor) {
        if (!isEnableSendRetryFail()) {
            return result;
        }
        // Only the result -4 is changed. When the retries are used up (258), the message is also
        // moved.
        if (result == -4) {
            result = scheduleRetryOrMoveBackToDraft(context, cursor);
            if (result == 258) {
                requireMoveMessageToDraft(context, accountId, messageId);
            }
        }
        return result;
    }

    @Override // com.android.exchange.eas.HnCustEasOutboxSyncHandler
    public int moveTooLargeMailToDraft(Context context, int status, int exitCode, long accountId, long messageId) {
        // Acts only on status 110, and only while the too-large setting is on.
        if (!isEnableSendTooLarge() || status != 110) {
            return exitCode;
        }
        LogUtils.info(TAG, "SERVER_STATUS_ERROR_CODE moveTooLargeMailToDraft msgId : " + String.valueOf(messageId));
        requireMoveMessageToDraft(context, accountId, messageId);
        return 257;
    }

    @Override // com.android.exchange.eas.HnCustEasOutboxSyncHandler
    public boolean needRetrySent(int exitCode) {
        if (!isEnableSendTooLarge() || exitCode != SEND_NEED_RETRY) {
            return false;
        }
        LogUtils.info(TAG, "need retry sent");
        return true;
    }

    /**
     * With the too-large setting on and syncResult 0, it returns false before any exit code is
     * checked. Otherwise 257 and 258 send a failure notice and return true, 514 returns true, and
     * every other code returns false.
     */
    public boolean notBlockSyncOutBox(Context context, long accountId, int syncResult, int exitCode, int statusCode) {
        if (isEnableSendTooLarge() && syncResult == 0) {
            return false;
        }
        if (exitCode == 257 || exitCode == 258) {
            EasUtils.notifySendMessageFailed(context, accountId, EasUtils.mapExitStatusCode(statusCode), false);
            LogUtils.info(TAG, "notBlockSyncOutBox final retry fail or large fail, continue sync");
            return true;
        } else if (exitCode != 514) {
            return false;
        } else {
            LogUtils.info(TAG, "notBlockSyncOutBox retry fail, continue sync");
            return true;
        }
    }

    /**
     * Does nothing when the context is null, the messageId is -1 or draft moves are restricted.
     * Each of these cases only logs.
     */
    public void requireMoveMessageToDraft(Context context, long accountId, long messageId) {
        if (context == null) {
            LogUtils.info(TAG, "requireMoveMessageToDraft->context is null and return");
        } else if (messageId == -1) {
            LogUtils.d(TAG, "Error in requireMoveMessageToDraft,messageId error");
        } else if (isDraftMoveRestricted()) {
            LogUtils.warn(TAG, "requireMoveMessageToDraft->Cancelled moveToDraft");
        } else {
            // The target is the account's mailbox of type 3, and only the message's mailboxKey is
            // changed.
            long draftMailboxId = Mailbox.findMailboxOfType(context, accountId, 3);
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put("mailboxKey", Long.valueOf(draftMailboxId));
            contentResolver.update(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId), contentValues, null, null);
        }
    }

    public int scheduleRetryOrMoveBackToDraft(Context context, Cursor cursor) {
        // The cursor must sit on the message row, with the id in column 0 and the retry count as
        // text in column 9. A null or non-numeric count counts as 0.
        long messageId = cursor.getLong(0);
        String retryValue = cursor.getString(9);
        int retryCount = 0;
        if (retryValue != null) {
            try {
                retryCount = Integer.parseInt(retryValue);
            } catch (NumberFormatException e) {
                LogUtils.d(TAG, "Parse Error requireMoveMessageToDraft");
            }
        }
        // Trace: count 0 becomes 1 and 1 becomes 2, each returning 514. At count 2 the method
        // falls through and returns 258.
        if (retryCount < 2) {
            int nextRetryCount = retryCount + 1;
            ContentValues contentValues = new ContentValues();
            contentValues.put("syncServerId", Integer.valueOf(nextRetryCount));
            EmailContent.update(context, EmailContent.Message.CONTENT_URI, messageId, contentValues);
            LogUtils.info(TAG, "SC_INTERNAL_SERVER_ERROR requireMoveMessageToDraft");
            return SEND_NEED_RETRY;
        }
        ContentValues contentValues2 = new ContentValues();
        // With moves restricted, the stored count becomes 3, so the retry-failed selection skips
        // the message. Otherwise the count is reset to 0.
        contentValues2.put("syncServerId", isDraftMoveRestricted() ? Integer.valueOf(retryCount + 1) : Integer.valueOf(0));
        LogUtils.info(TAG, "scheduleRetryOrMoveBackToDraft retryTime : " + String.valueOf(retryCount));
        EmailContent.update(context, EmailContent.Message.CONTENT_URI, messageId, contentValues2);
        return 258;
    }

    @Override // com.android.exchange.eas.HnCustEasOutboxSyncHandler
    public int setExitCodeFromResult(int result, int exitCode) {
        // Only 257, 258 and 514 replace the exit code; any other result keeps the code passed in.
        return (result == 257 || result == 258 || result == 514) ? result : exitCode;
    }
}

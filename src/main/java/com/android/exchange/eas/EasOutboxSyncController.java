/*
 * Decides what happens to an Exchange outbox message after a send attempt: whether to retry it,
 * move it to the drafts mailbox, report a failure, or let outbox sync continue. Two feature
 * switches read from settings at construction gate most of the paths, and an optional handler can
 * forbid moving messages to drafts. resolveSendStatus and scheduleRetryOrMoveToDraft track retries
 * by writing a counter into the message's syncServerId. pickSendResultCode and
 * shouldNotBlockOutboxSync then reduce the outcome to a result code and a decision on whether sync
 * goes on.
 */
package com.android.exchange.eas;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.exchange.utility.EasUtils;

public class EasOutboxSyncController {
    private static final String TAG = "EasOutboxSyncController";
    /**
     * Leaves out messages whose syncServerId is 3. With moves restricted, a message that fails
     * again at counter 2 is stored with counter 3, so this filter drops it from later outbox
     * queries.
     */
    private static final String WHERE_NOT_DRAFT_ROOT = "mailboxKey=? and (syncServerId is null or syncServerId!=3)";
    private boolean sendMailFailToastEnabled = false;
    private boolean sendRetryEnabled = false;
    private HnCustEasOutboxSyncHandler custHandler;

    /**
     * Both settings are read once here, so changes made later take effect only in a new instance.
     * The handler may be null, and every use checks for that.
     */
    public EasOutboxSyncController() {
        this.sendMailFailToastEnabled = "true".equals(HnUtility.getSettingString(HnUtils.getAppContext(), "showSendMailfailToast"));
        this.sendRetryEnabled = "true".equals(HnUtility.getSettingString(HnUtils.getAppContext(), "email_send_retry"));
        this.custHandler = (HnCustEasOutboxSyncHandler) HnCustUtils.createObj(HnCustEasOutboxSyncHandler.class, new Object[0]);
    }

    public boolean isSendRetryEnabled() {
        return this.sendRetryEnabled;
    }

    public boolean isSendMailFailToastEnabled() {
        return this.sendMailFailToastEnabled;
    }

    /**
     * Treats HTTP 500 through 507 inclusive as server errors; for example, 507 matches and 508
     * does not.
     */
    public boolean isServerErrorCode(int httpCode) {
        return httpCode >= 500 && httpCode <= 507;
    }

    /**
     * A message id of -1 is rejected before any database work. Without a handler, the move always
     * happens.
     */
    public void moveMessageToDraftIfAllowed(Context context, long accountId, long messageId) {
        if (messageId == -1) {
            LogUtils.e(TAG, "Error in requireMoveMessageToDraft,messageId error");
            return;
        }
        HnCustEasOutboxSyncHandler hnCustEasOutboxSyncHandler = this.custHandler;
        if (hnCustEasOutboxSyncHandler == null || !hnCustEasOutboxSyncHandler.isDraftMoveRestricted()) {
            moveMessageToDraft(context, accountId, messageId, false);
        } else {
            LogUtils.i(TAG, "requireMoveMessageToDraft->Cancelled moveToDraft");
        }
    }

    /**
     * The retry count comes from cursor column 9, and a null or unparsable value counts as 0.
     * Counts 0 and 1 are raised to 1 and 2 and give 514, which the log names SEND_NEED_RETRY. From
     * 2 upward the code gives 258, logged as SEND_RETRY_FAILED. The stored counter is then reset
     * to 0, or raised (2 becomes 3) when draft moves are restricted. A null cursor gives 258
     * without touching the database.
     */
    public int scheduleRetryOrMoveToDraft(Context context, Cursor cursor) {
        int retryTime;
        if (cursor == null) {
            LogUtils.e(TAG, "scheduleRetryOrMoveBackToDraft -> failed because of cursor == null");
            return 258;
        }
        long messageId = cursor.getLong(0);
        String retry = cursor.getString(9);
        if (retry != null) {
            try {
                retryTime = Integer.parseInt(retry);
            } catch (NumberFormatException e) {
                retryTime = 0;
                LogUtils.e(TAG, "Parse Error requireMoveMessageToDraft");
            }
        } else {
            retryTime = 0;
        }
        if (retryTime < 2) {
            ContentValues cv = new ContentValues();
            cv.put("syncServerId", Integer.valueOf(retryTime + 1));
            EmailContent.update(context, EmailContent.Message.CONTENT_URI, messageId, cv);
            LogUtils.i(TAG, "scheduleRetryOrMoveBackToDraft -> SC_INTERNAL_SERVER_ERROR requireMoveMessageToDraftand return SEND_NEED_RETRY");
            return 514;
        }
        ContentValues cv2 = new ContentValues();
        cv2.put("syncServerId", Integer.valueOf(this.custHandler != null && this.custHandler.isDraftMoveRestricted() ? retryTime + 1 : 0));
        LogUtils.i(TAG, "scheduleRetryOrMoveBackToDraft->retryTime : " + String.valueOf(retryTime) + " and return SEND_RETRY_FAILED");
        EmailContent.update(context, EmailContent.Message.CONTENT_URI, messageId, cv2);
        return 258;
    }

    /**
     * Keeps the local status when it is 257, 258 or 514, so the retry and too-large outcomes take
     * precedence over the mapped remote status.
     */
    public int pickSendResultCode(int sendStatus, int mappedRemoteStatus) {
        if (sendStatus == 257 || sendStatus == 258 || sendStatus == 514) {
            return sendStatus;
        }
        return mappedRemoteStatus;
    }

    public boolean shouldRetrySend(int exitStatusCode) {
        if (isSendMailFailToastEnabled() && exitStatusCode == 514) {
            LogUtils.i(TAG, "need retry sent");
            return true;
        }
        return false;
    }

    /**
     * The exitStatus 0 check comes first, so with the toast switch on, a zero exit status never
     * unblocks sync, whatever the final result. For 257 and 258 the user is also notified of the
     * failure, while 514 continues silently.
     */
    public boolean shouldNotBlockOutboxSync(Context context, long accountId, int exitStatus, int finalSendResult, int exitStatusCode) {
        if (isSendMailFailToastEnabled() && exitStatus == 0) {
            return false;
        }
        if (finalSendResult == 257 || finalSendResult == 258) {
            EasUtils.notifySendMessageFailed(context, accountId, EasUtils.mapExitStatusCode(exitStatusCode), false);
            LogUtils.i(TAG, "notBlockSyncOutBox-> final retry fail(SEND_RETRY_FAILED) orlarge fail(SEND_TOO_LARGE_MAIL_FAIL), continue sync");
            return true;
        } else if (finalSendResult != 514) {
            return false;
        } else {
            LogUtils.i(TAG, "notBlockSyncOutBox retry fail(SEND_NEED_RETRY), continue sync");
            return true;
        }
    }

    /**
     * With the switch off, or for any status other than 110, the incoming code passes through
     * unchanged.
     */
    public int handleTooLargeStatus(Context context, int exitStatus, int exitStatusCode, long accountId, long messageId) {
        if (!isSendMailFailToastEnabled() || exitStatus != 110) {
            return exitStatusCode;
        }
        LogUtils.i(TAG, "moveTooLargeMailToDraft->status is SERVER_STATUS_ERROR_CODE msgId : " + String.valueOf(messageId));
        moveMessageToDraftIfAllowed(context, accountId, messageId);
        return 257;
    }

    /**
     * The mailboxType argument is itself returned when retry is off or it is not -4. Only a 258
     * from scheduling leads to a move to drafts, and both branches return the scheduled status.
     */
    public int resolveSendStatus(Context context, int mailboxType, long accountId, long messageId, Cursor cursor) {
        if (!isSendRetryEnabled() || mailboxType != -4) {
            return mailboxType;
        }
        int sendStatus = scheduleRetryOrMoveToDraft(context, cursor);
        if (sendStatus == 258) {
            moveMessageToDraftIfAllowed(context, accountId, messageId);
            return sendStatus;
        }
        return sendStatus;
    }

    /**
     * The target is the account's mailbox of type 3. The security case also sets flagLoaded to 1.
     * Only the message row named by messageId is updated.
     */
    public void moveMessageToDraft(Context context, long currAccountId, long messageId, boolean isSecurity) {
        if (context == null) {
            LogUtils.e(TAG, "requireMoveMessageToDraft-> context == null");
            return;
        }
        long draftId = Mailbox.findMailboxOfType(context, currAccountId, 3);
        LogUtils.i(TAG, "requireMoveMessageToDraft-> move message of outbox to draft");
        ContentResolver resolver = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("mailboxKey", Long.valueOf(draftId));
        if (isSecurity) {
            cv.put("flagLoaded", 1);
        }
        resolver.update(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId), cv, null, null);
    }

    public String adjustOutboxWhere(String where) {
        if (isSendRetryEnabled()) {
            HnCustEasOutboxSyncHandler hnCustEasOutboxSyncHandler = this.custHandler;
            if (hnCustEasOutboxSyncHandler != null && hnCustEasOutboxSyncHandler.isDraftMoveRestricted()) {
                return WHERE_NOT_DRAFT_ROOT;
            }
        }
        return where;
    }

    /**
     * Only code 500 moves the message and returns 257. Codes 501 to 507 return 21, which the log
     * names REMOTE_EXCEPTION. Any other code, or the switch being off, returns errorStatus.
     */
    public int dealWithSendTooLarge(int result, Context context, long accountId, long messageId, int errorStatus) {
        if (!isSendMailFailToastEnabled() || !isServerErrorCode(result)) {
            LogUtils.i(TAG, "dealWithSendTooLarge->!isEnableSendTooLarge()  or !isServerError(code) directly return defaultResult =" + errorStatus);
            return errorStatus;
        } else if (result == 500) {
            LogUtils.i(TAG, "dealWithSendTooLarge->code is SC_INTERNAL_SERVER_ERROR requireMoveMessageToDraft msgId : " + String.valueOf(messageId) + " return SEND_TOO_LARGE_MAIL_FAIL");
            moveMessageToDraftIfAllowed(context, accountId, messageId);
            return 257;
        } else {
            LogUtils.i(TAG, "dealWithSendTooLarge-> return EmailServiceStatus.REMOTE_EXCEPTION");
            return 21;
        }
    }
}

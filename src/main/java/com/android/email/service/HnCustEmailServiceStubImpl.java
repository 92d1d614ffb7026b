/*
 * Handles outbox send failures by using each message's syncServerId column as a retry counter.
 * handleServerError classifies the error text and bumps the counter, and its verdict is held in a
 * field until needRetry reads it. scheduleRetryTimer sets an alarm for RetransmitService with a
 * delay chosen from the counter. cancelRetryTimer cancels that alarm and resets the counters to 0.
 * Once a counter reaches 3, removeFailedMessagesFromSelection leaves that message out. Most
 * methods do nothing unless isDraftMoveRestricted is true.
 */
package com.android.email.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.mail.ui.HnCustMailActionBarViewImpl;
import com.android.mail.utils.LogUtils;
import com.hihonor.email.service.RetransmitService;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

public class HnCustEmailServiceStubImpl extends HnCustEmailServiceStub {
    private static final String TAG = "HnCustEmailServiceStubImpl";
    private static final String UNKNOWN_HOST_EXCEPTION = "UnknownHostException";
    /**
     * Grouping by syncServerId yields at most one row per counter value, 1 or 2, for the given
     * mailboxKey.
     */
    private static final String MAILBOX_KEY_AND_CAN_RETRY =
            "mailboxKey=? and syncServerId IN (1, 2) group by syncServerId";
    private static final String ENTITY_TOO_LARGE = "552";
    private static final String EXTRAS_OUTBOX_SYNC = "outbox_sync";

    /**
     * Counter values: 1 and 2 are retry stages with their own delays, and MAX_RETRY (3) is the
     * final value, which stops further increments.
     */
    private static final int RETRY_FOR_THE_FIRST_TIME = 1;
    private static final int LARGE_MAIL_RETRY_TIME = 2;
    private static final int ERROR_MESSAGE_LENGTH = 3;
    private static final int MAX_RETRY = 3;
    /**
     * Inclusive range of status codes that isServerError accepts.
     */
    private static final int MIN_SMTP_SERVER_ERROR = 500;
    private static final int MAX_SMTP_SERVER_ERROR = 554;

    public static final String EXTRAS_ACCOUNT_ID = "account_id";
    public static final String EXTRAS_IS_FROM_RETRY = "is_from_retry";

    /**
     * Written by handleServerError and cleared by needRetry, so each verdict is returned once; a
     * second needRetry call returns false.
     */
    private boolean mIsNeedRetry = false;

    @Override
    public boolean isDraftMoveRestricted() {
        return HnCustMailActionBarViewImpl.isDraftMoveRestricted();
    }

    @Override
    public boolean isEnableSendRetryFail() {
        return ("true").equals(HnUtility.getSettingString(HnUtils.getAppContext(), "email_send_retry"));
    }

    @Override
    public boolean isEnableSendTooLarge() {
        return ("true").equals(HnUtility.getSettingString(HnUtils.getAppContext(), "showSendMailfailToast"));
    }

    @Override
    public boolean isMailTooLargeFail(MessagingException me) {
        // Only checks the prefix: "552 message too big" matches, while " 552" with a leading space
        // does not.
        return me.getMessage() != null && me.getMessage().startsWith(ENTITY_TOO_LARGE);
    }

    /**
     * Returns true only when retry is enabled and the status starts with a code from 500 to 554.
     * Examples: "550 rejected" gives true and "421 busy" gives false. "552 big" gives false when
     * the too-large setting is on and true when it is off. "ab" is too short and gives false.
     */
    @Override
    public boolean custRetry(String statusMessage) {
        boolean flag = isEnableSendRetryFail() && !TextUtils.isEmpty(statusMessage);
        if (flag) {
            if (isEnableSendTooLarge() && statusMessage.startsWith(ENTITY_TOO_LARGE)) {
                return false;
            } else if (statusMessage != null && statusMessage.length() >= ERROR_MESSAGE_LENGTH) {
                String errorStr = statusMessage.substring(0, ERROR_MESSAGE_LENGTH).trim();
                // A non-digit prefix such as "5a0" means no retry; trim also lets "55 " through as
                // 55, which is below 500 and so gives false.
                if (!android.text.TextUtils.isDigitsOnly(errorStr)) {
                    return false;
                } else {
                    int errorCode;
                    try {
                        errorCode = Integer.parseInt(errorStr);
                    } catch (NumberFormatException numEx) {
                        errorCode = 0;
                        LogUtils.warn(TAG, "custRetry->NumberFormatException:" + numEx.getMessage());
                    }
                    flag = isServerError(errorCode);
                }
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * An UnknownHostException message counts as retryable without any status code. Other text
     * needs a leading 500–554 code. Every rejected case clears mIsNeedRetry, so a later needRetry
     * call returns false.
     */
    @Override
    public void handleServerError(Context context, long messageId, String errorMsg) {
        if (!isDraftMoveRestricted()) {
            mIsNeedRetry = false;
            return;
        }
        if (TextUtils.isEmpty(errorMsg)) {
            mIsNeedRetry = false;
            return;
        }

        if (errorMsg.contains(UNKNOWN_HOST_EXCEPTION)) {
            LogUtils.error(TAG, "handleServerError-> UnknownHostException is caught");
        } else {
            if (errorMsg.length() < ERROR_MESSAGE_LENGTH) {
                mIsNeedRetry = false;
                return;
            }
            String errStatus = errorMsg.substring(0, ERROR_MESSAGE_LENGTH).trim();
            if (TextUtils.isEmpty(errStatus) || !TextUtils.isDigitsOnly(errStatus)) {
                mIsNeedRetry = false;
                return;
            }
            int serStatus = HnUtils.parseIntOrDefault(errStatus, 0);
            if (!isServerError(serStatus)) {
                mIsNeedRetry = false;
                return;
            }
        }
        // The verdict is whether the counter was actually raised; a message already at 3 gives
        // false.
        mIsNeedRetry = updateSyncServerId(context, messageId, false);
    }

    public boolean isServerError(int errorCode) {
        return (errorCode >= MIN_SMTP_SERVER_ERROR && errorCode <= MAX_SMTP_SERVER_ERROR);
    }

    /**
     * Sends that come from the retry alarm itself, flagged with EXTRAS_IS_FROM_RETRY, return early
     * so their own timer and counters are left as they are.
     */
    @Override
    public void cancelRetryTimer(Context context, long mailboxId, long accountId, Bundle extras) {
        if (!isDraftMoveRestricted()) {
            return;
        }
        if (context == null || extras == null || mailboxId < 1 || accountId < 1) {
            return;
        }
        boolean isFromRetry = extras.getBoolean(EXTRAS_IS_FROM_RETRY, false);
        if (isFromRetry) {
            return;
        }

        Intent intent = new Intent(context, RetransmitService.class);
        intent.setAction("com.hihonor.email.service.RetransmitService");
        // Built with the same component, action and accountId request code as in
        // scheduleRetryTimer. PendingIntent matching ignores extras, so this cancels the alarm set
        // there.
        PendingIntent pintent = PendingIntent.getService(context, (int)accountId,
                intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager amanger = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        amanger.cancel(pintent);

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Rows at counter 1 or 2 go back to 0, which restarts their retry sequence.
        values.put("syncServerId", 0);
        resolver.update(EmailContent.Message.CONTENT_URI, values, "mailboxKey=? AND syncServerId IN (?, ?)",
                new String[]{Long.toString(accountId), Integer.toString(RETRY_FOR_THE_FIRST_TIME),
                        Integer.toString(LARGE_MAIL_RETRY_TIME)});
    }

    /**
     * When restricted, the message is not moved; its counter is forced to 3 so the outbox
     * selection skips it. Otherwise its mailboxKey is pointed at the account's drafts mailbox.
     */
    @Override
    public void requireMoveMessageToDraft(Context context, long accountId, long messageId) {
        if (context == null) {
            LogUtils.warn(TAG, "requireMoveMessageToDraft->context is null and return");
            return;
        }

        if (messageId == -1L) {
            LogUtils.error(TAG,
                    "HnCustEasOutboxSyncHandlerImpl," + "Error in requireMoveMessageToDraft,messageId error");
            return;
        }

        if (isDraftMoveRestricted()) {
            updateSyncServerId(context, messageId, true);
        } else {
            // 3 is the drafts mailbox type
            long draftsMailboxId = Mailbox.findMailboxOfType(context, accountId, 3);
            ContentResolver cResolver = context.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put("mailboxKey", draftsMailboxId);
            cResolver.update(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId), cv, null, null);
            LogUtils.infoIfEnabled(TAG,
                    "HnCustEasOutboxSyncHandlerImpl," + "message move to draft and messageId is " + messageId);
        }

    }

    /**
     * Reads the current counter and adds one if it is below 3. A missing, empty or non-numeric
     * value counts as 0. Example: "1" is stored as 2. With isMoveToDrafts the read value is
     * replaced by 2, so the stored result is always 3. Returns true only if a row was updated.
     */
    private boolean updateSyncServerId(Context context, long messageId, boolean isMoveToDrafts) {
        if (context == null) {
            return false;
        }
        boolean retVal = false;
        Cursor cursor = null;
        try {
            String messageIdStr = Long.toString(messageId);

            cursor = context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                    new String[]{"syncServerId"}, "_id=?", new String[]{messageIdStr},
                    null);
            if (cursor == null || cursor.getCount() <= 0) {
                return false;
            }
            cursor.moveToFirst();
            String serverIdStr = cursor.getString(cursor.getColumnIndex("syncServerId"));
            // Closed and nulled before the update so that the finally block doesn't close it a
            // second time.
            cursor.close();
            cursor = null;

            int serverId = 0;
            if (!TextUtils.isEmpty(serverIdStr) && android.text.TextUtils.isDigitsOnly(serverIdStr)) {
                try {
                    serverId = Integer.parseInt(serverIdStr);
                } catch (NumberFormatException e) {
                    serverId = 0;
                    LogUtils.error(TAG, "Parse Error updateSyncServerId");
                }
            }

            if (isMoveToDrafts) {
                serverId = LARGE_MAIL_RETRY_TIME;
            }

            if (serverId < MAX_RETRY) {
                serverId++;
                ContentValues cv = new ContentValues();
                cv.put("syncServerId", serverId);
                int count = EmailContent.update(context, EmailContent.Message.CONTENT_URI, messageId, cv);
                LogUtils.infoFormat(TAG, "updateServerId->updated serverId for the %d attempt", serverId);
                retVal = count != 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return retVal;
    }

    /**
     * Reads and clears the verdict, so it must be called after handleServerError for the same
     * failure.
     */
    @Override
    public boolean needRetry() {
        if (!isDraftMoveRestricted()) {
            return false;
        }
        boolean ret = mIsNeedRetry;
        mIsNeedRetry = false;
        return ret;
    }

    /**
     * Needs the restriction, a non-zero retryCount, a retry request, a context and ids of at least
     * 1. FLAG_CANCEL_CURRENT replaces any pending alarm for the same request code.
     */
    @Override
    public void scheduleRetryTimer(Context context, long mailboxId, long accountId, int retryCount,
            boolean needReTry) {
        if (isDraftMoveRestricted() && retryCount != 0) {
            if (needReTry && context != null && mailboxId >= 1 && accountId >= 1) {
                Intent intent = new Intent(context, RetransmitService.class);
                intent.setAction("com.hihonor.email.service.RetransmitService");
                intent.putExtra(EXTRAS_OUTBOX_SYNC, true);
                intent.putExtra(EXTRAS_ACCOUNT_ID, mailboxId);
                intent.putExtra(EXTRAS_IS_FROM_RETRY, true);

                PendingIntent pendingIntent = PendingIntent.getService(context, (int)accountId,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

                long nextTime = getNextAutoTransmissionTime(context, accountId);
                // A delay of 0, meaning no row is at counter 1 or 2, sets no alarm, so retries
                // stop once the counters pass stage 2.
                if (nextTime > 0) {
                    alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + nextTime, pendingIntent);
                }
            }
        }
    }

    /**
     * Sorting ascending makes the lowest stage win: if one message is at 1 and another at 2, the
     * delay is 10 s rather than 327 s. Query errors are logged and give 0.
     */
    private long getNextAutoTransmissionTime(Context context, long mailboxId) {
        long nextRetryTime = 0;
        if (!isDraftMoveRestricted()) {
            return nextRetryTime;
        }
        if (context == null || mailboxId < 1) {
            return nextRetryTime;
        }
        int retryCount = 0;
        Cursor cursor = null;
        try {
            ContentResolver cResolver = context.getContentResolver();
            cursor = cResolver.query(EmailContent.Message.CONTENT_URI,
                    new String[]{"syncServerId"}, MAILBOX_KEY_AND_CAN_RETRY,
                    new String[]{Long.toString(mailboxId)}, "syncServerId ASC");
            if (cursor != null && cursor.moveToNext()) {
                retryCount = cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            LogUtils.error(TAG, "SQLiteException while reading retry count");
        } catch (NumberFormatException be) {
            LogUtils.error(TAG, "NumberFormatException while reading retry count");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Retry delays in milliseconds
        if (retryCount == RETRY_FOR_THE_FIRST_TIME) {
            nextRetryTime = 10000L;
        } else if (retryCount == LARGE_MAIL_RETRY_TIME) {
            nextRetryTime = 327000L;
        }

        return nextRetryTime;
    }

    @Override
    public String removeFailedMessagesFromSelection(String str) {
        // The explicit IS NULL is needed because SQL evaluates "NULL != 3" as unknown, which would
        // drop messages that have no counter yet.
        return isDraftMoveRestricted() ? "mailboxKey=? AND (syncServerId IS NULL OR syncServerId !=3)" : str;
    }

}

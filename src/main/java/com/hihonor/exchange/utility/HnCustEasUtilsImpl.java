/*
 * Turns on automatic resending of failed Exchange mail when a system property and two settings all
 * read "true". After a send failure, scheduleRetryTimer reports the failure and sets an exact
 * alarm whose delay comes from a retry count stored in the messages' syncServerId column.
 * retryOutboxSync takes an intent that carries the outbox_sync flag and account id, as that
 * alarm's intent does, and requests a non-forced sync of the account's type-4 mailbox. That sync
 * bundle is marked as coming from a retry, which makes cancelRetryTimer return early; any other
 * sync cancels the alarm and resets counts back to 0.
 */
package com.hihonor.exchange.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.service.EasService;
import com.android.mail.utils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

public class HnCustEasUtilsImpl extends HnCustEasUtils {
    private static final String EXTRAS_ACCOUNT_ID = "account_id";
    private static final String EXTRAS_IS_FROM_RETRY = "is_from_retry";
    private static final String EXTRAS_OUTBOX_SYNC = "outbox_sync";
    /**
     * Read once when the class loads, so a change to the property takes effect only in a new
     * process; the two settings below are read again on every call.
     */
    private static final boolean IS_ENABLED_RESTRICT_DRAFT_MOVE = "true".equals((String) HnUtility.invokeSystemProperties("ro.config.restrict_draft_move", "false", "get"));
    /**
     * Grouping by syncServerId in ascending order makes the first row hold the smallest retry
     * count present, so 1 is picked before 2.
     */
    private static final String MAILBOX_KEY_AND_CAN_RETRY = "mailboxKey=? and syncServerId IN (1, 2) group by syncServerId";
    private static final String TAG = "HnCustEasUtilsImpl";
    private static final String TRUE_STRING = "true";

    public static boolean isEnableSendRetryFail() {
        return TRUE_STRING.equals(HnUtility.getSettingString(HnUtils.getAppContext(), "email_send_retry"));
    }

    public static boolean isEnableSendTooLarge() {
        return TRUE_STRING.equals(HnUtility.getSettingString(HnUtils.getAppContext(), "showSendMailfailToast"));
    }

    public static boolean isResendFeatureEnabled() {
        // Each override except getExitStatusForFailedLargeMail checks this first, so if the
        // property or either setting is not "true", those overrides act like the base class's
        // no-ops.
        return IS_ENABLED_RESTRICT_DRAFT_MOVE && isEnableSendRetryFail() && isEnableSendTooLarge();
    }

    @Override // com.hihonor.exchange.utility.HnCustEasUtils
    public boolean isRetransmissionEnabled() {
        return isResendFeatureEnabled();
    }

    @Override // com.hihonor.exchange.utility.HnCustEasUtils
    public int getExitStatusForFailedLargeMail(int exitStatus, int defaultExitStatus) {
        // For example, 257 maps to 218 and 258 maps to 219; any other status, such as 0, returns
        // defaultExitStatus unchanged.
        if (exitStatus == 257) {
            return 218;
        }
        if (exitStatus != 258) {
            return defaultExitStatus;
        }
        return 219;
    }

    @Override // com.hihonor.exchange.utility.HnCustEasUtils
    public void scheduleRetryTimer(Context context, long accountId, long messageId, int exitStatus, boolean isUserRequest) {
        if (!isResendFeatureEnabled()) {
            return;
        }
        // Ids below 1 count as invalid and skip both the failure report and the alarm.
        if (context != null && accountId >= 1 && messageId >= 1) {
            EasUtils.reportSendMessageFailed(context, accountId, exitStatus, isUserRequest);
            Intent i = new Intent(context, EasService.class);
            i.setAction("com.android.email.EXCHANGE_INTENT");
            i.putExtra(EXTRAS_OUTBOX_SYNC, true);
            i.putExtra("account_id", accountId);
            // The message id, narrowed to int, is the request code, so each message gets its own
            // PendingIntent.
            PendingIntent pIntent = PendingIntent.getService(context, (int) messageId, i, 335544320);
            AlarmManager alarm = (AlarmManager) context.getSystemService("alarm");
            long retryDelay = getNextAutoTransmissionTime(context, messageId);
            // A count of 1 sets the alarm 10000 ms after the current elapsed realtime, and a count
            // of 2 sets it 327000 ms after. Any other count gives 0 and no alarm, though the
            // failure has already been reported.
            if (retryDelay > 0) {
                alarm.setExact(2, SystemClock.elapsedRealtime() + retryDelay, pIntent);
            }
        }
    }

    @Override // com.hihonor.exchange.utility.HnCustEasUtils
    public void cancelRetryTimer(Context context, long accountId, long mailboxId, Bundle extras) {
        if (!isResendFeatureEnabled()) {
            return;
        }
        if (context != null && extras != null && accountId >= 1 && mailboxId >= 1) {
            // A sync bundle built by retryOutboxSync carries this flag as true, so a sync started
            // by a retry leaves the pending alarm and the stored counts untouched.
            if (extras.getBoolean(EXTRAS_IS_FROM_RETRY, false)) {
                return;
            }
            Intent i = new Intent(context, EasService.class);
            i.setAction("com.android.email.EXCHANGE_INTENT");
            // FLAG_IMMUTABLE is set, as on the scheduled alarm. PendingIntent matching ignores
            // extras, so this matches an alarm with the same component, action and request code.
            PendingIntent pIntent = PendingIntent.getService(context, (int) mailboxId, i, 67108864);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService("alarm");
            alarmMgr.cancel(pIntent);
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put("syncServerId", (Integer) 0);
            // Resets counts of 1 or 2 to 0 for every message in the mailbox, so a later lookup for
            // this mailbox finds no such count and getNextAutoTransmissionTime returns 0.
            contentResolver.update(EmailContent.Message.CONTENT_URI, cv, "mailboxKey=? AND syncServerId IN (?, ?)", new String[]{Long.toString(mailboxId), Integer.toString(1), Integer.toString(2)});
        }
    }

    @Override // com.hihonor.exchange.utility.HnCustEasUtils
    public void retryOutboxSync(Context context, Intent intent) {
        if (isResendFeatureEnabled() && intent != null && context != null) {
            // Intents without the outbox_sync flag, which scheduleRetryTimer sets, are ignored.
            if (!intent.getBooleanExtra(EXTRAS_OUTBOX_SYNC, false)) {
                return;
            }
            long accountId = intent.getLongExtra("account_id", -1);
            if (accountId < 1) {
                return;
            }
            Account account = Account.restoreAccount(context, accountId);
            if (account == null) {
                return;
            }
            long mailboxId = Mailbox.getMailboxIdByType(context, account.id, 4);
            if (mailboxId == -1) {
                return;
            }
            // The sync is non-forced, not user-requested, not retried and does not update the UI
            // status; the from-retry flag makes cancelRetryTimer skip it.
            Bundle bundle = Mailbox.createSyncBundle(mailboxId);
            bundle.putBoolean("__isUpdateUISyncStatus__", false);
            bundle.putBoolean("force", false);
            bundle.putBoolean("do_not_retry", true);
            bundle.putBoolean("__isUserRequest__", false);
            bundle.putBoolean(EXTRAS_IS_FROM_RETRY, true);
            ContentResolver.requestSync(new android.accounts.Account(account.emailAddress, "com.android.email.exchange"), "com.android.email.provider", bundle);
        }
    }

    private long getNextAutoTransmissionTime(Context context, long messageId) {
        long nextRetryTime = 0;
        // These guards repeat the caller's checks, so the method returns 0 on its own when the
        // feature is off, the context is null or the id is below 1.
        if (!isResendFeatureEnabled()) {
            return 0;
        } else if (context == null || messageId < 1) {
            return 0;
        } else {
            Cursor c = null;
            int retryCount = 0;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = EmailContent.Message.CONTENT_URI;
                String[] strArr = {"syncServerId"};
                // the retry count is kept in syncServerId
                c = contentResolver.query(uri, strArr, MAILBOX_KEY_AND_CAN_RETRY, new String[]{Long.toString(messageId)}, "syncServerId ASC");
                // With a null cursor or no matching row, retryCount stays 0 and the delay is 0.
                if (c != null && c.moveToNext()) {
                    retryCount = c.getInt(0);
                }
                if (retryCount == 1) {
                    nextRetryTime = 10000;
                } else if (retryCount == 2) {
                    nextRetryTime = 327000;
                }
            } catch (SQLiteException e) {
                LogUtils.d(TAG, "SQLiteException while reading retry count");
            } catch (NumberFormatException e2) {
                LogUtils.d(TAG, "NumberFormatException while reading retry count");
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return nextRetryTime;
        }
    }
}

/*
 * Routes Exchange send and sync events to the component that handles them; each event arrives as
 * an action string plus a Bundle of extras. StartTimer builds a sending-progress listener, then
 * starts and schedules the progress controller for the message. StopTimer stops that controller.
 * CalendarSyncFailedCounter updates a calendar mailbox's failure count. The three Exchange*
 * actions pass the whole bundle to NotificationController. Any other action is only logged.
 */
package com.hihonor.email.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.baseutils.LogUtils;
import com.android.email.NotificationController;
import com.android.mail.ui.EasSendingProgressController;
import com.android.mail.utils.NotificationUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.MessageSendingListenerBridge;
import com.hihonor.emailcommon.utility.SyncFailCounterUtils;
import com.hihonor.mail.utils.CommonHelper;

/**
 * The message tool class when sending exchange mail
 */
public class ExchangeMessgeUtil {

    /**
     * Private constructor, because the class offers only static methods.
     */
    private ExchangeMessgeUtil() {
    }

    /**
     * handle exchange mess when sending exchange mail.
     *
     * @param context The context
     * @param bundle The contained parameters
     * @param actionType The operate action type
     */
    public static void handleExchangeMessages(Context context, Bundle bundle, String actionType) {
        LogUtils.i("ExchangeMessgeUtil", "handleExchangeMessages start method-> " + actionType);
        // A null argument ends the call before any bundle key is read, so no action runs.
        if (context == null || bundle == null || actionType == null) {
            LogUtils.w("ExchangeMessgeUtil", "context or bundle is null");
            return;
        }
        // Read before the dispatch because both timer actions key the progress controller by this
        // id; a missing extra gives -1.
        long messageId = bundle.getLong("sending_message_id", -1L);
        if (TextUtils.equals(actionType, "StartTimer")) {
            long accountId = bundle
                .getLong("sending_message_account_id", -1L);
            String txtMessage = bundle
                .getString("sending_message_diaplay_name");
            int totalCountMessage = bundle
                .getInt("all_message_count", 1);
            // A missing count or index defaults to 1, which describes a single message that is the
            // first of one.
            int curIndex = bundle
                .getInt("curent_message_index", 1);
            // Earlier failed-send reports for the account are cleared before a new send starts
            // showing progress.
            NotificationUtils.resetSentFailedReports(context, accountId);
            MessageSendingListenerBridge sendingListener = createSendingListener(context, messageId,
                accountId, txtMessage, totalCountMessage, curIndex);
            // The listener is registered for this message id first, then the timer is armed for
            // the same id; StopTimer later ends it through the same id.
            EasSendingProgressController.start(messageId, sendingListener);
            EasSendingProgressController.scheduleTimer(messageId);
        } else if (TextUtils.equals(actionType, "StopTimer")) {
            EasSendingProgressController.stop(messageId);
        } else if (TextUtils.equals(actionType, "CalendarSyncFailedCounter")) {
            long mailboxId = bundle
                .getLong("mailbox_id", -1L);
            boolean isInit = bundle
                .getBoolean("is_init", false);
            boolean isException = bundle
                .getBoolean("is_exception", false);
            LogUtils.i("ExchangeMessgeUtil", "handleExchangeCalendarInitSyncStatus-> "
                + "mailboxId:" + mailboxId + " ;isInit:" + isInit + "; isException:" + isException);
            // A mailboxId of -1 is passed on unchanged when the extra is missing, and both flags
            // default to false.
            SyncFailCounterUtils.updateCalendarSyncFailCount(context, mailboxId, isInit, isException);
        } else if (TextUtils.equals(actionType, "ExchangeSentSucceed")) {
            //send exchange mail success action
            NotificationController.notifySentSucceededFromExchange(context, bundle);
        } else if (TextUtils.equals(actionType, "ExchangeSentFailed")) {
            //send exchange mail failed action
            NotificationController.notifySentFailedFromExchange(context, bundle);
        } else if (TextUtils.equals(actionType, "ExchangeMessageChanged")) {
            // exchange mail changed action
            NotificationController.notifyMessageChangedFromExchange(context, bundle);
        } else {
            LogUtils.d("ExchangeMessgeUtil", "handleExchangeCalendarInitSyncStatus-> "
                + "do nothing");
        }
    }

    /**
     * Builds the listener from several parts: a sending notification created for this account and
     * message, the sending and cancel string resources, and whether the device uses a
     * right-to-left language.
     */
    private static MessageSendingListenerBridge createSendingListener(Context context, long messageId,
        long accountId, String txtMessage, int totalCount, int curIndex) {
        NotificationCompat.Builder sendingBuilder = NotificationUtils
            .createSendingNotification(context, accountId, messageId, true);
        return new MessageSendingListenerBridge(context, messageId, accountId, sendingBuilder,
            txtMessage, totalCount, curIndex, true, R.string.sending_message, R.string.cancel,
            CommonHelper.isDeviceUsingRtlLanguage(context));
    }

}

package com.android.emailcommon.utility;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Message;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Static helper that builds the selections and writes the syncData and syncServerId columns used
 * to track outgoing messages.
 */
public class SendMessageHelper {
    private static final String TAG = "SendMessageHelper";

    private static final String IS_SEND_ALL_MESSAGE = "_isSendAllMessage_";

    /**
     * Throwing here means no instance can be made, even through reflection.
     */
    private SendMessageHelper() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the sql where clause matching the messages of one mailbox.
     */
    public static String getMailboxSelection() {
        return "mailboxKey" + "=? ";
    }

    /**
     * This method is to process send selection has retry.
     */
    private static String getSelectionWhenSendMail(int maxRetry) {
        LogUtils.i(TAG, "getSelectionWhenSendMail maxRetry: %d", maxRetry);
        // syncServerId holds the send retry counter. A row matches if it has never failed (null)
        // or its counter is strictly between 0 and maxRetry. With maxRetry 6, counters 1 to 5
        // match and a message whose counter reached 6 is no longer picked up.
        StringBuilder builder = new StringBuilder("mailboxKey")
            .append("=? and (")
            .append("syncServerId").append(" is null")
            .append(" or ( cast(").append("syncServerId")
            .append(" as INTEGER ) < ").append(maxRetry).append(" and cast(").append("syncServerId")
            .append(" as INTEGER) > ").append(0).append(" ))");
        return builder.toString();
    }

    /**
     * This method acquire the sending selection.
     *
     * @param bundlee the parameter bundlee
     * @return String  the selection, such as "mailboxKey=? "
     *                or "mailboxKey=? and (syncServerId is null or "
     *                +"( cast(syncServerId as INTEGER ) < "+maxRetry+" and cast(syncServerId as INTEGER) > 0 ))"
     */
    public static String getSelectionFromBundle(Context ctxt, Bundle bundlee) {
        boolean ifSendAll = false;
        // A missing bundle or a missing flag both mean a normal send, which applies the retry
        // limit.
        if (bundlee != null) {
            ifSendAll = bundlee.getBoolean(IS_SEND_ALL_MESSAGE, false);
        }
        return getSelection(ctxt, ifSendAll);
    }

    public static String getSelection(Context context, boolean ifSendAll) {
        String selection;
        if (ifSendAll) {
            // Sending all ignores the retry counter and filters by mailbox only, so the caller
            // binds exactly one argument.
            selection = getMailboxSelection();
        } else {
            // When retring in Wi-Fi, use large default replay time:20.
            int maxRetry = 6;
            // A null context skips the Wi-Fi check and keeps the limit of 6.
            if (context != null && HnUtils.isWifiNetwork(context)) {
                maxRetry = 20;
            }
            selection = getSelectionWhenSendMail(maxRetry);
        }
        return selection;
    }

    /**
     * Returns the sql where clause matching one message of one mailbox.
     */
    public static String getMessageSelection() {
        // Binds two arguments in order: the mailbox key, then the message id.
        return "mailboxKey" + "=? and " + "_id" + "=? ";
    }

    /**
     * This method searches for the mails of the mailbox whose syncData is 1, 2 or 0,
     * then sets their syncData to -1 (send failed).
     */
    public static void markMailboxMessagesFailed(Context context, long accountKey) {
        markMailboxMessagesFailed(context, accountKey, true);
    }

    /**
     * Modifies all messages in the specified folder for the current transform
     * from sending to failed.
     * @param context The application context.
     * @param accountKey The mailbox's key.
     * @param retryAllWaitingMails Whether the messages whose syncData is 0 are also marked failed.
     */
    public static void markMailboxMessagesFailed(Context context, long accountKey,
        boolean retryAllWaitingMails) {

        // This single value fills the mailboxKey placeholder of the selection built below.
        String[] selectionArgs = new String[]{Long.toString(accountKey)};
        String selection = buildSendStatusSelection(retryAllWaitingMails);

        // Only syncData is changed, so the retry counter in syncServerId stays as it was.
        updateSendStatusBySelection(context, selection, selectionArgs,
            "-1");
    }

    /**
     * make a message send failed.
     */
    public static void updateMessageSendFailedStatus(Context context, long messageId) {
        try {
            Message messsage = Message.restoreMessageWithId(context, messageId);
            if (messsage == null) {
                return;
            }
            // syncServerId doubles as the failure counter. A null or non-numeric value counts as
            // 0, so the first failure stores 1, and a stored "3" becomes 4.
            String serviceId = messsage.serverId;
            int synServerId = 0;
            if (serviceId != null) {
                try {
                    synServerId = Integer.parseInt(serviceId);
                } catch (final NumberFormatException e) {
                    LogUtils.e(TAG, "Parse Error udpateMessageSendFailedStatus");
                }
            }
            ContentValues cv = new ContentValues();
            // The counter is incremented before storing. Once it reaches the send limit,
            // getSelection no longer returns this message.
            cv.put("syncServerId", ++synServerId);
            cv.put("syncData", "-1");
            EmailContent.update(context, Message.CONTENT_URI,
                messageId, cv);
            LogUtils.i(TAG,
                "udpateMessageSendFailedStatus-->msgId = " + messageId + " SyncServerId = "
                    + synServerId);
        } catch (RuntimeException e){
            LogUtils.w(TAG, "udpateMessageSendFailedStatus happen exception");
        }
    }

    /**
     * Modify one message's syncData column.
     * @param context The application context.
     * @param messageId The message's key.
     * @param syncData The SyncData column of message.
     */
    public static void updateMessageSendStatus(Context context, long messageId, String syncData) {
        // The id is carried in the URI, so no selection or arguments are needed.
        updateSendStatusByUri(context,
                ContentUris.withAppendedId(Message.CONTENT_URI, messageId), null, null, syncData);
    }

    /**
     * Update sendStatus based on {@code uri,selection, selectionArgs}
     */
    private static void updateSendStatusByUri(Context context, Uri uri, String selection,
        String[] selectionArgs, String syncData) {

        LogUtils.i(TAG, "updateSendMailStatus %s", syncData);
        // A null context makes this a logged no-op rather than a crash.
        if (context == null) {
            LogUtils.w(TAG, "context is null");
            return;
        }

        // Only syncData is written. No other column is touched.
        final ContentValues cv = new ContentValues(1);
        cv.put("syncData", syncData);
        context.getContentResolver().update(uri, cv, selection, selectionArgs);
    }

    /**
     * Update syncData of the messages matching the selection to {@code syncData}
     * @param syncData the new status of syncData
     */
    public static void updateSendStatusBySelection(Context context,
        String selection, String[] selectionArgs, String syncData) {
        updateSendStatusByUri(context, Message.CONTENT_URI, selection, selectionArgs, syncData);
    }

    /**
     * Build the selection statement based on the used SyncData columns.
     *
     * @param retryAllWaitingMails whether the messages whose syncData is 0 are included
     * besides those whose syncData is 1 or 2
     * @return the string used selection
     */
    private static String buildSendStatusSelection(boolean retryAllWaitingMails) {
        // Statuses 1 and 2 are always included, and 0 is added when the flag is set. With the
        // flag, this yields "mailboxKey=? AND syncData IN( 1,2,0)".
        StringBuilder builder = new StringBuilder("mailboxKey")
            .append("=? AND ")
            .append("syncData")
            .append(" IN( ")
            .append("1")
            .append(",")
            .append("2");
        if (retryAllWaitingMails) {
            builder.append(",");
            builder.append("0");
        }
        return builder.append(")").toString();
    }
}

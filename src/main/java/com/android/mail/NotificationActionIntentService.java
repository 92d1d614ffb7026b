/*
 * Handles intents sent from mail notification actions, one at a time on the IntentService worker
 * thread. onHandleIntent first deals with a cancel-sending request by asking the provider to
 * delete the account's outbox message, cancelling the send and removing that account's
 * notification. It then decodes the NotificationAction carried as marshalled Parcel bytes and
 * dispatches on the action: undo, delete, mark read, or the remaining actions, which end by
 * reposting notifications for the action's account and folder. The lifecycle overrides only log
 * before delegating to IntentService.
 */
package com.android.mail;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Conversation;
import com.android.mail.utils.NotificationActionUtils;
import com.android.mail.utils.NotificationActionUtils.NotificationAction;
import com.android.mail.utils.NotificationUtils;

import com.android.email.mail.transport.IOUtils;

public class NotificationActionIntentService extends IntentService {

    private static final String TAG = "NotifActionIS";

    public NotificationActionIntentService() {
        super("NotificationActionIntentService");
    }

    /**
     * Rebuilds a NotificationAction from raw Parcel bytes; returns null when the bytes are null or
     * reading them throws ArrayIndexOutOfBoundsException, while other exceptions propagate to the
     * caller.
     */
    private NotificationAction parseAction(byte[] actionBytes) {
        NotificationAction notifAction = null;
        if (actionBytes != null) {
            Parcel p = null;
            try {
                p = Parcel.obtain();
                p.unmarshall(actionBytes, 0, actionBytes.length);
                // unmarshall leaves the read position at the end of the data, so it is rewound to
                // 0 before createFromParcel reads it.
                p.setDataPosition(0);
                notifAction = NotificationAction.CREATOR.createFromParcel(
                        p, NotificationAction.class.getClassLoader());
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtils.e(TAG, "onHandleIntent-->" + "ArrayIndexOutOfBoundsException: %s", e.getMessage());
            } finally {
                if (p != null) {
                    // Returns the Parcel to the pool on every path, including after the caught
                    // exception.
                    p.recycle();
                }
            }
        }

        return notifAction;
    }

    /**
     * Dismisses the notification and marks its conversation as seen
     * and read.
     *
     * @param notifAction
     */
    private void handleMarkRead(final NotificationAction notifAction) {
        // dismiss this notification
        NotificationUtils.cancelConversationNotification(this, (int) notifAction.getNotificationId(),
                notifAction.getAccount(), notifAction.getFolder());

        // update the conversation
        final ContentValues values = new ContentValues(2);
        values.put("seen", true);
        values.put("read", true);

        Conversation conv = notifAction.getConversation();
        // A missing conversation stops only the provider update; the notification has already been
        // cancelled above.
        if (conv == null) {
            LogUtils.w(TAG, "handleMarkReadAction->conversation is null and return");
            return;
        }
        final Uri update = conv.uri;
        final ContentResolver resolver = getContentResolver();

        LogUtils.i(TAG, "handleMarkReadAction update");
        // Updates the conversation at its own uri with no selection, setting seen and read in one
        // call.
        resolver.update(update, values, null, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.i(TAG, "onBind->action is " + LogUtils.getActionFromIntent(intent));
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        LogUtils.d(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        LogUtils.i(TAG, "onHandleIntent->action is " + action);
        if ("com.android.mail.action.notification.CANCEL_SENDING".equals(action)) {
            long messageId = intent.getLongExtra("message_id", -1);
            long accountId = intent.getLongExtra("account_id", -1);
            if(messageId == -1 || accountId == -1) {
                LogUtils.w(TAG, "onHandleIntent->messageId == -1 or accountId = -1");
            }
            LogUtils.d(TAG, "onHandleIntent->delete message in outbox in account : " + accountId );
            // Invokes the provider's delete_outbox_message call on mailboxUri, passing the account
            // id as its string argument and no extras.
            getContentResolver().call(NotificationUtils.mailboxUri,"delete_outbox_message",
                    Long.toString(accountId), null);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                IOUtils.cancelMessageSending(messageId);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "onHandleIntent-->RemoteException:cancel message sending failed.");
            }
            // The notification id is the account id plus 1000, so account 5 cancels notification
            // 1005.
            mNotificationManager.cancel((int) (accountId + 1000L));
        }
        // No branch above returns, so a cancel-sending intent also goes through this parsing and
        // stops at the null check when it carries no action bytes.
        final byte[] actionBytes = intent.getByteArrayExtra("com.android.mail.extra.EXTRA_NOTIFICATION_ACTION");
        final NotificationAction notifAction = parseAction(actionBytes);
        if (notifAction == null) {
            LogUtils.w(TAG, "notificationAction is null");
            return;
        }
        // The pending undo timeout is cancelled before the undo notification is removed.
        if ("com.android.mail.action.notification.UNDO".equals(action)) {
            NotificationActionUtils.cancelUndoTimeout(this, notifAction);
            NotificationActionUtils.cancelUndoNotification(this, notifAction);
        } else if ("com.android.mail.action.notification.DELETE".equals(action)) {
            // The conversation notification is cancelled before the delete is handed to
            // NotificationActionUtils.
            NotificationUtils.cancelConversationNotification(this, (int) notifAction.getNotificationId(),
                    notifAction.getAccount(), notifAction.getFolder());
            NotificationActionUtils.handleDeleteAction(this, notifAction);
        } else if ("com.android.mail.action.notification.MARK_READ".equals(action)) {
            handleMarkRead(notifAction);
        } else {
            // peek actions
            if ("com.android.mail.action.notification.UNDO_TIMEOUT".equals(action)
                    || "com.android.mail.action.notification.DESTRUCT".equals(action)) {
                // For undo-timeout and destruct, the pending undo timeout is cancelled first, then
                // the destructive action is carried out.
                NotificationActionUtils.cancelUndoTimeout(this, notifAction);
                NotificationActionUtils.processDestructiveAction(this, notifAction);
            }
            // Every action not matched above, including the two destructive ones, ends by
            // resending notifications for the action's account and folder.
            NotificationActionUtils.resendNotifications(this, notifAction.getAccount(), notifAction.getFolder());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, "onStartCommand->action is " + LogUtils.getActionFromIntent(intent));
        // Returns IntentService's own result, which queues the intent for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.d(TAG, "onUnbind->action is " + LogUtils.getActionFromIntent(intent));
        return super.onUnbind(intent);
    }
}

/*
 * Builds the pending intents behind a new-mail notification's actions and carries those actions
 * out when they arrive back. Each action travels inside its intent as a marshalled
 * NotificationAction. Reply goes straight to the compose activity, while delete and mark read go
 * to NotificationActionIntentService. The service then calls the static handlers here. Pending
 * actions are kept in the shared notificationActions map until they are carried out or undone, and
 * the handlers remove them from it.
 */
package com.android.mail.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.baseutils.LogUtils;
import com.android.mail.NotificationActionIntentService;
import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.providers.Message;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The actions offered on new-mail notifications (delete, reply, mark read): the pending intents
 * that carry them to {@link NotificationActionIntentService}, and what the service then does.
 */
public class NotificationActionUtils {
    private static final String TAG = "NotifActionUtils";
    /**
     * Key of the byte-array extra that holds the marshalled NotificationAction.
     */
    private static final String EXTRA_NOTIFICATION_ACTION = "com.android.mail.extra.EXTRA_NOTIFICATION_ACTION";
    private static final String ACTION_UNDO_TIMEOUT = "com.android.mail.action.notification.UNDO_TIMEOUT";
    private static final String ACTION_REPLY = "com.android.email.action.REPLY";
    /**
     * Fully qualified class name of the compose activity; it is set by name, so no compile-time
     * reference to that class is needed.
     */
    private static final String COMPOSE_ACTIVITY = "com.hihonor.email.activity.MessageCompose";

    /** The notification actions still pending (such as a delete that can be undone), by notification key. */
    public static final ConcurrentHashMap<Integer, NotificationAction> notificationActions =
            new ConcurrentHashMap<>();

    /** The actions of a notification and the intent action each one sends. */
    public enum NotificationActionType {
        /**
         * The intent action tells the service which handler to run. Because each type has its own
         * action string, pending intents for different types with the same request code stay
         * separate, since PendingIntent matching compares actions.
         */
        DELETE("com.android.mail.action.notification.DELETE"),
        REPLY(ACTION_REPLY),
        MARK_READ("com.android.mail.action.notification.MARK_READ");

        private final String intentAction;

        NotificationActionType(String intentAction) {
            this.intentAction = intentAction;
        }

        public String getIntentAction() {
            return intentAction;
        }
    }

    /** One action on the conversation of a notification. */
    public static class NotificationAction implements Parcelable {
        /**
         * Both creator methods read through the same constructor. The variant without a loader
         * falls back to this class's own loader to unparcel the nested Account, Conversation, Uri
         * and Folder.
         */
        public static final Parcelable.ClassLoaderCreator<NotificationAction> CREATOR =
                new Parcelable.ClassLoaderCreator<NotificationAction>() {
                    @Override
                    public NotificationAction createFromParcel(Parcel source) {
                        return new NotificationAction(source, NotificationAction.class.getClassLoader());
                    }

                    @Override
                    public NotificationAction createFromParcel(Parcel source, ClassLoader loader) {
                        return new NotificationAction(source, loader);
                    }

                    @Override
                    public NotificationAction[] newArray(int size) {
                        return new NotificationAction[size];
                    }
                };

        private final NotificationActionType type;
        private final Account account;
        private final Conversation conversation;
        private final Uri messageUri;
        private final Folder folder;
        private final long when;
        /**
         * The notification id doubles as the request code of every pending intent built for this
         * action.
         */
        private final int notificationId;

        NotificationAction(NotificationActionType type, Account account, Conversation conversation,
                Uri messageUri, Folder folder, long when, int notificationId) {
            this.type = type;
            this.account = account;
            this.conversation = conversation;
            this.messageUri = messageUri;
            this.folder = folder;
            this.when = when;
            this.notificationId = notificationId;
        }

        private NotificationAction(Parcel in, ClassLoader loader) {
            // Fields are read in exactly the order writeToParcel writes them. The type travels as
            // its ordinal, so reordering or inserting enum constants would misread any parcel
            // already stored in a posted pending intent.
            type = NotificationActionType.values()[in.readInt()];
            account = in.readParcelable(loader);
            conversation = in.readParcelable(loader);
            messageUri = in.readParcelable(loader);
            folder = in.readParcelable(loader);
            when = in.readLong();
            notificationId = in.readInt();
        }

        public NotificationActionType getType() {
            return type;
        }

        public Account getAccount() {
            return account;
        }

        public Conversation getConversation() {
            return conversation;
        }

        public Folder getFolder() {
            return folder;
        }

        public long getNotificationId() {
            return notificationId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type.ordinal());
            dest.writeParcelable(account, flags);
            dest.writeParcelable(conversation, flags);
            dest.writeParcelable(messageUri, flags);
            dest.writeParcelable(folder, flags);
            dest.writeLong(when);
            dest.writeInt(notificationId);
        }

        /**
         * Marshals the action into a plain byte array so it can go in an intent extra without the
         * intent itself carrying a custom Parcelable. The receiver has to unmarshall the bytes
         * into a Parcel and read them through CREATOR. The parcel is recycled in the finally block
         * even when writing throws.
         */
        byte[] toBytes() {
            Parcel parcel = Parcel.obtain();
            try {
                writeToParcel(parcel, 0);
                return parcel.marshall();
            } finally {
                parcel.recycle();
            }
        }
    }

    private NotificationActionUtils() {
    }

    /**
     * The intent of a notification action: reply opens the compose screen, the others go to
     * the notification action service.
     */
    public static PendingIntent createActionPendingIntent(Context context, Account account,
            Conversation conversation, Message message, Folder folder, Intent notificationIntent,
            NotificationActionType type, int notificationId, long when) {
        // The action is built before the type branch, but only the non-reply path puts it in the
        // intent.
        NotificationAction action = new NotificationAction(type, account, conversation,
                message == null ? null : message.uri, folder, when, notificationId);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent with these ones.
        // FLAG_IMMUTABLE stops the sender from filling in or changing the intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        if (type == NotificationActionType.REPLY) {
            Intent reply = new Intent(ACTION_REPLY);
            reply.setClassName(context, COMPOSE_ACTIVITY);
            // Reply targets the message when one is given, otherwise the conversation, so
            // conversation must be non-null whenever message is null.
            reply.setData(message == null ? conversation.uri : message.uri);
            reply.putExtra("account", account);
            reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return PendingIntent.getActivity(context, notificationId, reply, flags);
        }
        Intent intent = new Intent(type.getIntentAction());
        intent.setClass(context, NotificationActionIntentService.class);
        // Delete and mark read need a non-null conversation here. Setting the data also makes each
        // conversation's intent distinct for PendingIntent matching.
        intent.setData(conversation.uri);
        intent.putExtra(EXTRA_NOTIFICATION_ACTION, action.toBytes());
        return PendingIntent.getService(context, notificationId, intent, flags);
    }

    /**
     * This intent must equal, in action, component, data and request code, the one the undo alarm
     * was set with. AlarmManager.cancel matches pending intents by those and ignores extras.
     */
    private static PendingIntent createUndoTimeoutIntent(Context context, NotificationAction action) {
        Intent intent = new Intent(ACTION_UNDO_TIMEOUT);
        intent.setClass(context, NotificationActionIntentService.class);
        intent.setData(action.getConversation() == null ? null : action.getConversation().uri);
        intent.putExtra(EXTRA_NOTIFICATION_ACTION, action.toBytes());
        return PendingIntent.getService(context, action.notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Stops the timer that would carry out the action when it is not undone. */
    public static void cancelUndoTimeout(Context context, NotificationAction action) {
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        if (alarms != null) {
            // With no AlarmManager service, nothing is cancelled and no error is raised.
            alarms.cancel(createUndoTimeoutIntent(context, action));
        }
    }

    /** The action was undone: it is forgotten and the notification comes back. */
    public static void cancelUndoNotification(Context context, NotificationAction action) {
        // Removes one map entry whose value equals this action, whatever its key.
        notificationActions.values().remove(action);
        resendNotifications(context, action.getAccount(), action.getFolder());
    }

    /** Deletes the conversation of the notification. */
    public static void handleDeleteAction(Context context, NotificationAction action) {
        processDestructiveAction(context, action);
    }

    /** Carries out the action (a delete) for good. */
    public static void processDestructiveAction(Context context, NotificationAction action) {
        // The action is forgotten before anything is checked, so it leaves the pending map even
        // when there is no conversation to act on.
        notificationActions.values().remove(action);
        Conversation conversation = action.getConversation();
        if (conversation == null || conversation.uri == null) {
            LogUtils.w(TAG, "processDestructiveAction->no conversation");
            return;
        }
        // Only DELETE changes data. Any other type passed here is just removed from the pending
        // map.
        if (action.getType() == NotificationActionType.DELETE) {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(conversation.uri, null, null);
        }
    }

    /** Posts the notifications of the folder again. */
    public static void resendNotifications(Context context, Account account, Folder folder) {
        // Null account or folder is passed on as null, which, per the doc above, widens the resend
        // to all notifications.
        NotificationUtils.resendNotifications(context, false, account == null ? null : account.uri,
                folder == null ? null : folder.folderUri);
    }

    /** Posts the notification of a pending action again (its group state may have changed). */
    public static void resendNotificationAction(Context context, NotificationAction action) {
        // Nothing is refreshed unless both account and folder are present. The folder uri passes
        // without its query parameters.
        if (action.getAccount() != null && action.getFolder() != null) {
            NotificationUtils.refreshGroupNotification(context, action.getAccount().uri,
                    action.getFolder().folderUri.uri);
        }
    }

    /** Posts the notifications again; all of them when no account or folder is given. */
    public static void refreshNotifications(Context context, Account account, Folder folder) {
        resendNotifications(context, account, folder);
    }
}

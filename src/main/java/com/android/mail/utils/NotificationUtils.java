/*
 * Builds, posts and cancels the app's mail notifications: one per new conversation, grouped under
 * a summary per account or per VIP folder, plus sending-progress and send-failure notices.
 * sendNotifications and setNewEmailIndicator record counts in the shared NotificationMap through
 * updateEmailIndicator. They then fetch unseen conversations with queryNewConversations, split
 * them by VIP sender in sendVipAndNormalNotifications and post them through
 * sendConversationNotifications. Notification ids and group keys come from XOR-ing account and
 * folder hashes, so posting and cancelling must use the same formulas. Clearing paths cancel ids,
 * drop keys from the map and save it; getNotificationMap creates and loads the map lazily.
 */
package com.android.mail.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;

import com.android.baseutils.LogUtils;
import com.android.email.NotificationController;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.mail.MessagingException;
import com.android.mail.MailIntentHandlerThread;
import com.android.mail.browse.MessageCursor;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.preferences.FolderPreferences;
import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.providers.Message;
import com.android.mail.providers.MessageInfo;
import com.android.mail.providers.UIProvider;
import com.google.android.mail.common.html.parser.HtmlTree;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.RingtoneUtil;
import com.hihonor.emailmdm.AccountSettingPresenter;
import com.hihonor.emailmdm.MdmPolicyManager;
import com.hihonor.mail.providers.UiVipMember;
import com.hihonor.mail.utils.MessagingExceptionStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationUtils {
    private static final SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();

    /**
     * Target of the query_mail_count provider call, which supplies the outbox and account details
     * for send notifications.
     */
    public static final Uri mailboxUri = Uri.parse("content://com.android.email.provider/mailbox");
    /**
     * Set as the data of the cancel-sending intent in createSendingNotification.
     */
    private static final Uri uiMessageUri = Uri
            .parse("content://com.android.email.provider/uimessage");

    /**
     * Created and loaded from preferences on first use by getNotificationMap. Code here always
     * reaches it through that method, never through this field.
     */
    private static NotificationUtils$NotificationMap notificationMap;

    /**
     * Read once at class load from a system property. Together with custNotificationUtils, it
     * decides whether createFailedNotification builds a success notice when there is no error.
     */
    private static boolean mOutgoingMailNotify = "true".equals(HnUtility.invokeSystemProperties(
            "ro.config.outgoing_mail_notify", "false", "get"));
    /**
     * Removes script, noscript and comment blocks with case-insensitive, non-greedy patterns
     * before parsing, so their text never reaches the preview. For example, "<p>Hi</p><!-- x -->"
     * is parsed as "<p>Hi</p>". The converter factory then drops elided-text divs. Null or empty
     * input returns an empty string.
     */
    public static String htmlToPlainText(String bodyHtml) {
        if (TextUtils.isEmpty(bodyHtml)) {
            LogUtils.i("NotifUtils", "message bodyHtml is empty");
            return "";
        }
        String html = bodyHtml.replaceAll("(?i)<script[\\s\\S]*?</script>", "");
        html = html.replaceAll("(?i)<noscript[\\s\\S]*?</noscript>", "");
        html = html.replaceAll("(?i)<!--[\\s\\S]*?-->", "");
        HtmlTree mailBodyTree = Utils.getHtmlTree(html);
        mailBodyTree.setConverterFactory(plainTextConverterFactory);
        return mailBodyTree.getPlainText();
    }

    /**
     * Calls the provider's query_mail_count method with the account id as its argument. The result
     * can be null, and callers read outboxId, accountName and countOfMsgInOutBox from it.
     */
    public static Bundle queryMailCount(Context context, long accountId) {
        final Bundle callResult = context.getContentResolver().call(mailboxUri,
                "query_mail_count", Long.toString(accountId), null);
        return callResult;
    }

    /***
     * Returns folder cursor which contain the newest data
     *
     * @param context Application context
     * @param folder The folder need to query mail cursor
     * @param serverIds Message newest server ids
     * @return folder cursor about given conditions
     */
    private static Cursor getCursorForServerIds(final Context context, final Folder folder,
            final ArrayList<String> serverIds) {
        // Builds a quoted, comma-separated list for the provider's server_id_query parameter. For
        // example, ids [12, 34] become "12","34" once the trailing comma is cut. A null or empty
        // list leaves the builder empty, and the method then returns null without querying.
        StringBuilder serverIdsQuery = new StringBuilder();
        if (serverIds == null || serverIds.isEmpty()) {
            LogUtils.w("NotifUtils", "serverIds is empty");
        } else {
            int arrayLength = serverIds.size();
            for (int i = 0; i < arrayLength; i++) {
                String serverId = serverIds.get(i);
                serverIdsQuery.append("\"");
                serverIdsQuery.append(serverId);
                serverIdsQuery.append("\",");
            }
            final int oldLength = serverIdsQuery.length();
            serverIdsQuery.replace(oldLength - 1, oldLength, "");
        }
        if (!TextUtils.isEmpty(serverIdsQuery.toString())) {
            return getUnseenMessagesCursor(context, folder, serverIdsQuery.toString());
        }
        return null;
    }

    /**
     * Each call creates a fresh converter. This matters because the converter keeps its elided-div
     * state in an instance field.
     */
    private static final HtmlTree.ConverterFactory plainTextConverterFactory =
            new HtmlTree.ConverterFactory() {

                @Override
                public HtmlTree.Converter<String> createInstance() {
                    return new NotificationUtils$MailMessagePlainTextConverter();
                }
            };

    // Used to cache the settings for recently sent notifications to an account, folder
    private static SparseArray<NotificationUtils$LastNotificationInfo> lastNotificationInfos =
            new SparseArray<NotificationUtils$LastNotificationInfo>();

    /**
     * May be null when no customization object is created; every use below checks for null first.
     */
    private static HnCustNotificationUtils custNotificationUtils =
            (HnCustNotificationUtils) HnCustUtils.createObj(HnCustNotificationUtils.class);

    /**
     * Returns how many of the given conversations may be posted in the group and cancels the
     * oldest group members when needed. It counts the group's active children, leaving out the
     * summary id, and treats a conversation already shown as an update rather than a new entry.
     * The room is 50 minus all active notifications plus the group's own children, capped at 8.
     * Example: 10 active, 6 children and 4 new conversations give a room of min(46, 8) = 8. delta
     * is then 4 + 6 - 8 = 2, so the two oldest children are cancelled and 4 is returned.
     */
    private static int getNewNotificationCount(NotificationManager notificationManager, String key,
            int notificationId, List<Conversation> conversations) {
        if (notificationManager == null || key == null) {
            return 0;
        }
        int conSize = conversations.size();

        List<Long> convIds = new ArrayList<>();
        for (int i = 0; i < conSize; i++) {
            convIds.add(conversations.get(i).id);
        }
        StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();

        HashMap<Long, Integer> mapNotId = new HashMap<Long, Integer>();

        for (int j = 0; j < statusBarNotifications.length; j++) {
            StatusBarNotification statusBarNotification = statusBarNotifications[j];

            Notification notification = statusBarNotification.getNotification();
            if (key.equals(notification.getGroup())) {
                int id = statusBarNotification.getId();
                if (id == notificationId) {
                    continue;
                }
                // Children posted at the same time overwrite each other here, so activeNotSize
                // counts distinct posting times.
                mapNotId.put(notification.when, id);
                // Conversation notifications are posted under the conversation id, so a match
                // means posting it will update an existing child.
                if (convIds.contains((long) id)) {
                    conSize--;
                }
            }
        }
        int activeNotSize = mapNotId.size();
        // With nothing of this group to replace and at least 49 active notifications, there is no
        // room. Returning 0 tells the caller to post nothing.
        if (activeNotSize == 0 && statusBarNotifications.length >= 49) {
            LogUtils.i("NotifUtils", "the count reach the limit, return directly");
            return 0;
        }
        int count = 50 - statusBarNotifications.length + activeNotSize;

        // Show at most 8 notifications per group.
        count = count > 8 ? 8 : count;

        conSize = conSize > count ? count : conSize;
        // conSize never exceeds count, so delta is at most activeNotSize and the loop below never
        // runs past the end of the sorted keys.
        final int delta = (conSize + activeNotSize) - count;
        LogUtils.i("NotifUtils", "getNewNotificationCount delta = " + delta);
        if (delta > 0) {
            List<Long> keys = new ArrayList<>(mapNotId.keySet());
            // Sorted by ascending posting time, so the oldest children are cancelled first.
            Collections.sort(keys);

            int deltaCount = 0;
            while (deltaCount < delta) {
                Integer toCancel = mapNotId.get(keys.get(deltaCount));
                if (toCancel != null) {
                    notificationManager.cancel(toCancel);
                }
                deltaCount++;
            }
        }
        return conSize;
    }

    /**
     * Applies the customization's vibration first. It then tells NotificationCache whether that
     * happened, along with the conversational and muted flags.
     */
    private static Notification buildNotification(NotificationCompat.Builder builder,
            NotificationCache notifCache) {
        final Context context = notifCache.getContext();

        boolean isApplied = applyVibrateSetting(context, builder);
        return notifCache.build(builder, notifCache.getConversational(), notifCache.getMuted(),
                isApplied);
    }

    /**
     * Queries uiaccount/<id> and returns null when no account row exists for the id.
     */
    static Account getAccountById(final Context context, final long accountId) {
        final Uri accountUri =
                    Uri.parse("content://com.android.email.provider/uiaccount/" + accountId);

        return getAccountByUri(context, accountUri);
    }

    /**
     * Builds the account from the first row only, closes the cursor on every path, and returns
     * null when the query yields no row.
     */
    private static Account getAccountByUri(final Context context, final Uri accountUri) {
        Account uiAccount = null;
        Cursor accountCursor = null;
        try {
            accountCursor = context.getContentResolver().query(accountUri,
                    UIProvider.ACCOUNTS_PROJECTION, null, null, null);
            if ((accountCursor != null) && accountCursor.moveToFirst()) {
                uiAccount = new Account(accountCursor);
            }
        } finally {
            if (accountCursor != null) {
                accountCursor.close();
            }
        }

        return uiAccount;
    }

    /**
     * Builders created here are auto-cancel, so tapping removes the notification.
     */
    private static NotificationCompat.Builder createChannelBuilder(Context context,
            String channelId) {
        NotificationCompat.Builder builder = createNotificationBuilder(context, channelId, true);

        return builder;
    }

    public static NotificationCompat.Builder createNotificationBuilder(Context context,
            String channelId, boolean autoCancel) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId);
        builder.setAutoCancel(autoCancel);

        return builder;
    }

    /**
     * Common setup for summary and conversation notifications. The channel is the VIP channel when
     * the cache's VIP flag is set, and the account's channel otherwise. The delete intent uses the
     * notification id as its request code, so each notification gets its own PendingIntent. The
     * group key must match what getNewNotificationCount and the cancel paths compute for the same
     * account and folder.
     */
    private static NotificationCompat.Builder buildBaseBuilder(NotificationCache notifCache,
            Conversation conversation, int notificationId) {
        final Context context = notifCache.getContext();
        final Account account = notifCache.getAccount();
        final Folder folder = notifCache.getFolder();
        String channelId = NotificationUtils$MailNotificationChannel.getChannelId(
                account.getEmailAddress(), notifCache.getVip());
        final NotificationCompat.Builder builder = createChannelBuilder(context,
                channelId);

        builder.setSmallIcon(R.drawable.ic_notification_icon)
                .setDeleteIntent(createClearNotificationIntent(context, account, folder,
                        conversation, notificationId))
                .setAutoCancel(true)
                .setGroup(getGroupKey(getGroupNotificationId(
                        account.getAccountManagerAccount(), folder), notifCache.getVip()))
                .setCategory("email");

        return builder;
    }

    /**
     * Loads the folder through uifolder/<id>; the result is null when no row exists.
     */
    private static Folder getFolderById(final Context context, final long folderId) {
        final Uri folderUri =
                Uri.parse("content://com.android.email.provider/uifolder/" + folderId);

        return getFolderByUri(context, folderUri);
    }

    /**
     * Get the Folder object for a folder uri
     * @param folderUri the URI to query for the folder
     * @return Folder object
     */
    private static Folder getFolderByUri(final Context context, final Uri folderUri) {
        Cursor cursor = null;
        Folder folder = null;

        try {
            cursor = context.getContentResolver().query(folderUri,
                    UIProvider.FOLDERS_PROJECTION, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                folder = new Folder(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        if (folder == null) {
            LogUtils.e("NotifUtils", "Null folder cursor for mailbox " + folderUri);
        }
        return folder;
    }

    /**
     * Builds the group summary. Tapping it opens the folder, its subtext is the account name and
     * its time is now. Its delete intent carries no conversation. A folder without a URI leaves
     * the summary without a content intent.
     */
    private static NotificationCompat.Builder createGroupBuilder(
            NotificationCache notifCache, int notifyId) {
        final Context context = notifCache.getContext();
        final Folder folder = notifCache.getFolder();
        final Account account = notifCache.getAccount();
        final NotificationCompat.Builder builder = buildBaseBuilder(notifCache, null, notifyId);

        if (folder != null && folder.folderUri != null) {
            Intent intent = Utils.createViewFolderIntent(context, folder.folderUri.fullUri, account);
            PendingIntent viewFolderIntent = createNotificationPendingIntent(context, intent);
            builder.setContentIntent(viewFolderIntent);
        } else {
            LogUtils.e("NotifUtils", "getNotificationGroup folder null!");
        }
        builder.setSubText(account.getDisplayName()).setWhen(System.currentTimeMillis())
        .setGroupSummary(true);

        return builder;
    }

    /**
     * The group id is the account hash XOR 1, and a VIP folder XORs in its own hash so VIP mail
     * gets a separate group. A null or non-VIP folder gives the same id for every folder of an
     * account, so all normal folders share one summary.
     */
    public static int getGroupNotificationId(android.accounts.Account account, Folder folder) {
        final int group = account.hashCode() ^ 1;
        if (folder == null || !folder.isVip()) {
            return group;
        } else {
            return group ^ folder.hashCode();
        }
    }

    /**
     * Synchronized lazy initialization, so the preferences are loaded only once even with
     * concurrent first calls. The first caller's context is the one used for loading.
     */
    private static synchronized NotificationUtils$NotificationMap getNotificationMap(Context context) {
        if (notificationMap == null) {
            notificationMap = new NotificationUtils$NotificationMap();
            notificationMap.loadFromPrefs(context);
        }

        return notificationMap;
    }

    /**
     * Returns the unseen conversations to notify for the folder, or null. Without ignoreDuplicate,
     * it returns null for an empty id list or for a list equal, in order, to the last one notified
     * for this account and folder, so repeated syncs do not notify twice. With ignoreDuplicate and
     * no ids, every unseen conversation in the folder is queried. The last-ids cache is updated
     * only when conversations are found.
     */
    private static ArrayList<Conversation> queryNewConversations(final Context context,
            final Account account, final Folder folder, final ArrayList<String> emailIds,
            boolean ignoreDuplicate) {
        final boolean firstSync = emailIds == null || emailIds.size() == 0;
        final int key = getMapKey(account.getAccountManagerAccount(), folder);
        // Check last cached notification info from account and folder to avoid duplication.
        if (!ignoreDuplicate && (firstSync || isSameAsLastServerIds(lastNotificationInfos.get(key),
                emailIds))) {
            LogUtils.w("NotifUtils", "newEmailServerIds is empty or duplicated,"
                    + " return directly. account name:"
                    + HnUtils.maskEmailAddress(account.getDisplayName())
                    + ";folder.name:"
                    + HnUtils.maskMailboxName(
                    folder.name, folder.type));
            return null;
        }
        Cursor cursor = null;
        try {
            if (!firstSync) {
                cursor = getCursorForServerIds(context, folder, emailIds);
            } else {
                cursor = getUnseenMessagesCursor(context, folder, null);
            }
            if (cursor == null || cursor.getCount() == 0) {
                LogUtils.i("NotifUtils", "The cursor is null, so the specified folder probably"
                        + " does not exist " + firstSync);
                // An empty result on first sync means nothing unseen is left, so the folder's
                // notifications and cached counts are cleared.
                if (firstSync) {
                    clearFolderNotification(context, account, folder, false, ignoreDuplicate);
                }
                return null;
            }

            ArrayList<Conversation> newConversations = new ArrayList<Conversation>();
            while (cursor.moveToNext()) {
                Conversation conv = new Conversation(cursor);
                newConversations.add(conv);
            }

            // Save the new cached LastNotificationInfo.
            NotificationUtils$LastNotificationInfo lastNotificationInfo =
                    new NotificationUtils$LastNotificationInfo(emailIds);
            // Keyed by getMapKey, the same key the duplicate check above reads.
            lastNotificationInfos.put(key, lastNotificationInfo);

            // Copies inbox-level sound and vibration settings to the folder before anything is
            // posted.
            applyInboxPreferences(context, account, folder);

            return newConversations;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Obtain the id to use for the notification with the specified account and folder id.
     * This call does not have side-effects.
     */
    private static int getFolderNotificationId(android.accounts.Account account, long folderId) {
        // Computes the account hash XOR 1 XOR the folder id hash. A null account yields 0.
        if (account != null) {
            int folderNotificationId = account.hashCode() ^ 1;
            folderNotificationId ^= Folder.hashFolderId(folderId);

            return folderNotificationId;
        } else {
            LogUtils.w("NotifUtils", "getVipNotificationId account is null");
            return 0;
        }
    }

    /**
     * Obtain and return the notification Id to use for this VIP account's
     * notification.
     */
    public static int getAccountVipNotificationId(Account vipAccount) {
        // Parses the last path segment of the account URI as the inbox id and mixes it in the same
        // way as getFolderNotificationId. A null account or a non-numeric segment yields 0.
        if (vipAccount != null) {
            try {
                long inboxId = Long.parseLong(vipAccount.uri.getLastPathSegment());
                int vipNotificationId = vipAccount.getAccountManagerAccount()
                        .hashCode() ^ 1;
                vipNotificationId ^= Folder.hashFolderId(inboxId);
                return vipNotificationId;
            } catch (NumberFormatException nfe) {
                LogUtils.w("NotifUtils", "getVipNotificationId format exception for account "
                        + vipAccount.uri);
            }
        }

        return 0;
    }

    /**
     * Adds a new extra to an Intent, marking that it was created by a notification.
     */
    private static void putFromNotificationExtra(final Intent intent) {
        intent.putExtra("from_notification", true);
    }

    /**
     * @param ids ids to consider; NOT modified by this method
     * @return whether there is an active notification with any of the specified ids
     */
    private static boolean hasActiveNotification(Context context, int[] ids) {
        // Compares every active notification id with every given id and returns on the first
        // match.
        final NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        final StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        for (final StatusBarNotification sbn : notifications) {
            for (final int id : ids) {
                if (id == sbn.getId()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Applies vibrate setting.
     *
     * @param builder the NotificationCompat.Builder
     * @return whether the vibrate setting was applied
     */
    private static boolean applyVibrateSetting(Context context, NotificationCompat.Builder builder) {
        if (custNotificationUtils == null) {
            return false;
        } else {
            return custNotificationUtils.setNotificationVibrate(context, builder);
        }
    }

    /**
     * True for a child notification: one that has a group and is not the group summary.
     */
    private static boolean isGroupedNotification(final Notification notification) {
        return notification != null && notification.getGroup() != null
                && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0;
    }

    /**
     * Checks the id against the login-failed notification id of every account id from
     * EmailProvider, so clearing all notifications leaves those in place.
     */
    private static boolean isLoginFailedNotification(int notificationId) {
        List<Long> accounts = EmailProvider.getAccountIds();
        int accountSize = accounts.size();
        for (int i = 0; i < accountSize; i++) {
            final long accountId = accounts.get(i);
            if (notificationId == NotificationController
                    .getLoginFailedNotificationId(accountId)) {
                LogUtils.i("NotifUtils", "escape login-failed notification id.");
                return true;
            }
        }
        return false;
    }

    private static boolean isSameAsLastServerIds(NotificationUtils$LastNotificationInfo lastInfo,
            ArrayList<String> newEmailServerIds) {
        boolean result = false;
        // Missing cached ids count as different, so the query still runs.
        if (lastInfo == null || lastInfo.serverIds == null) {
            LogUtils.w("NotifUtils", "serverIds is null");
            return result;
        } else {
            // List equality requires the same ids in the same order.
            result = lastInfo.serverIds.equals(newEmailServerIds);
            return result;
        }
    }

    /**
     * Mark the given conversation as both read and seen
     *
     * @param context the Activity
     * @param convUri the URI of the converstation to mark
     */
    public static void markConversationReadAndSeen(final Context context, final Uri convUri) {
        if (convUri == null) {
            return;
        }

        // The update runs on a new thread so the caller never waits on the provider. Each call
        // starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.v("NotifUtils", "markConversationAsReadAndSeen=%s", convUri);

                final ContentValues cv = new ContentValues(2);
                cv.put("seen", true);
                cv.put("read", true);
                context.getContentResolver().update(convUri, cv, null, null);
            }
        }).start();
    }

    /**
     * Mark the given conversation seen.
     *
     * @param context the Activity
     * @param convUri the URI of the converstation to mark
     */
    public static void markSeen(final Context context, final Uri convUri) {
        // Sets only the seen flag, on a new thread; the read state is not touched.
        if (convUri == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ContentValues cv = new ContentValues(1);
                cv.put("seen", 1);
                LogUtils.d("NotifUtils", "markSeen->update, uri:" + convUri
                        + " ;cv.size:" + cv.size());
                context.getContentResolver().update(convUri, cv, null, null);
            }
        }).start();
    }

    /**
     * Moves the account-level inbox notification setting into the folder preferences. This happens
     * only while the account still has that setting and the folder has none of its own. The
     * ringtone follows the system sound when the theme ringtone matches it. The account setting is
     * cleared whenever it exists, even when the folder already had its own, so the move is done at
     * most once.
     */
    public static void moveNotificationSettings(Context context, AccountPreferences accountPrefs,
            FolderPreferences folderPrefs) {
        if (accountPrefs == null) {
            LogUtils.w("NotifUtils", "moveNotificationSetting return. accountPreferences,"
                    + "is null.");
            return;
        }
        if (accountPrefs.hasInboxNotificationsEnabled()) {
            if (folderPrefs != null && !folderPrefs.hasNotificationsEnabledSetting()
                    && context != null) {
                boolean notificationsEnabled = accountPrefs.isInboxNotificationsEnabled();
                folderPrefs.setNotificationsEnabled(notificationsEnabled);
                // If the theme ringtone is same as system notification,
                // meaning we should let it follow system notification.
                boolean isDefaultRingtone = RingtoneUtil.isThemeRingtoneSameWithSystem(context);
                String ringtoneUri = RingtoneUtil.getRingtoneNameByFollowSystem(context,
                        isDefaultRingtone);
                folderPrefs.setNotificationRingtone(context, ringtoneUri, isDefaultRingtone);
                // When moving the inbox notification to the folder preference
                // set the inbox notification sound and vibrate.
                if (custNotificationUtils != null) {
                    custNotificationUtils.setDefaultToneForReceiveMail(context,
                            folderPrefs);
                }
                LogUtils.d("NotifUtils", "moveNotificationSetting()-->"
                        + "notificationsEnabled = "
                        + notificationsEnabled + " isThemeRingtoneSameWithSystem = "
                        + isDefaultRingtone + " ringtoneUri = " + ringtoneUri);
            }
            accountPrefs.clearInboxNotificationsEnabled();
        }
    }

    /**
     * Builds an intent that opens the account's outbox folder. A failed account query is logged
     * and leaves the account null. The folder URI is built from whatever folderUriString holds.
     */
    public static Intent buildOutboxIntent(Context context, String folderUriString, long accountId) {
        final Uri outbox = Uri.parse("content://com.android.email.provider/uifolder/"
                + folderUriString);
        final Uri accountUri = Uri.parse("content://com.android.email.provider/uiaccount/" + accountId);
        Cursor accountCursor = null;
        Account account = null;
        try {
            accountCursor = context.getContentResolver().query(accountUri,
                    UIProvider.ACCOUNTS_PROJECTION, null, null, null);
            if ((accountCursor != null) && accountCursor.moveToFirst()) {
                account = new Account(accountCursor);
            }
        } catch (Exception ex) {
            LogUtils.w("NotifUtils", "buildOutBoxIntent->Exception ex: ", ex);
        } finally {
            if (accountCursor != null) {
                accountCursor.close();
            }
        }

        return Utils.createViewFolderIntent(context, outbox, account);
    }

    /**
     * Replaces an earlier notification for the account. It cancels id 1000 + accountId and then,
     * when a notification was built, posts it at accountId + 999; retryable errors get that id
     * adjusted by HnNotificationUtils. For accountId 5, this cancels 1005 and posts at 1004. The
     * headsup extra is set to 0 before posting.
     */
    public static void notifyFailed(Context context, long accountId,
            MessagingException reason) {
        if (context == null || reason == null) {
            LogUtils.w("NotifUtils", "notifyFailed->context or reason is null.");
            return;
        }
        int notifyMessageId;
        Notification notification = createFailedNotification(accountId, reason, null, context);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        notificationManager.cancel((int) (1000L + accountId));
        LogUtils.i("NotifUtils", "notifyFailed->after cancel notification, accountId =" +
                accountId);
        if (notification != null) {
            //Give it a different id from regular new message notifications
            notifyMessageId = (int) (accountId + 999L);
            if (HnNotificationUtils.isRetryableError(reason)) {
                notifyMessageId = HnNotificationUtils.getAdjustedErrorCode(notifyMessageId);
            }
            notification.extras.putInt("headsup", 0);
            notificationManager.notify(notifyMessageId, notification);
        }
    }
    /**
     * Cancels the account's normal group summary and the id from getFolderNotificationId, into
     * which the parsed account id is passed as the folder id. It then drops all of the account's
     * map keys. Nothing happens unless one of the two ids is active. A URI whose last segment is
     * not a number is skipped.
     */
    private static void cancelAccountNotifications(Context context, Account account) {
        final android.accounts.Account acct = account.getAccountManagerAccount();
        final Uri uri = account.uri;
        if (uri == null) {
            return;
        }
        long nAccountId = HnUtils.parseLongOrDefault(uri.getLastPathSegment(), -1L);
        if (nAccountId == -1) {
            LogUtils.w("NotifUtils", "cancelAccountNotification->accountId is not number."
                    + " account_uri:" + account.uri.toString());
            return;
        }
        final int groupId = getGroupNotificationId(acct, null);
        final int folderId = getFolderNotificationId(acct, nAccountId);
        final int[] notificationIds = { groupId, folderId };
        if (hasActiveNotification(context, notificationIds)) {
            LogUtils.i("NotifUtils", "cancelAccountNotification->active notifications"
                    + " exists. account_uri:" + account.uri.toString());
            cancelNotificationIds(context, acct, notificationIds);
        }
    }

    /**
     * Posts the failure notification about half a second later on a new thread. An interrupted
     * sleep is logged, and the notification is still sent.
     */
    public static void notifyFailedDelayed(final Context context, final long accountId,
            final MessagingException reason) {
        new Thread(new Runnable() {
            public void run() {
                LogUtils.i("NotifUtils", "notifyFailedMessages->new Thread run begin, "
                        + "accountId =" + accountId);
                try {
                    Thread.sleep(500L);
                } catch (Exception ex) {
                    LogUtils.w("NotifUtils", "notifyFailedMessages->Exception ex: ", ex);
                }
                notifyFailed(context, accountId, reason);
            }
        }).start();
    }

    /**
     * Cancels every active notification of the app except login-failed ones, then empties and
     * saves the count map. isLoginFailedNotification is evaluated once for each active
     * notification.
     */
    public static void clearAllNotifications(final Context context) {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        final StatusBarNotification[] notifications =
                notificationManager.getActiveNotifications();

        LogUtils.i("NotifUtils", "Clearing all notifications.");

        for (final StatusBarNotification sbn : notifications) {
            int notificationId = sbn.getId();
            if (!isLoginFailedNotification(notificationId)) {
                notificationManager.cancel(notificationId);
            }
        }

        clearAllAndSave(context);
    }

    /**
     * Cancels the group summary when no other notification of the group is left. It returns
     * without change when no summary is active. The loop stops as soon as both the summary and
     * another member have been found.
     */
    private static void refreshGroupNotificationState(Context context,
            Account account, Folder folder) {
        if (context == null || account == null) {
            return;
        }
        boolean isVipFolder = folder == null ? false : folder.isVip();
        int groupId = getGroupNotificationId(account.getAccountManagerAccount(), folder);
        String groupKey = getGroupKey(groupId, isVipFolder);

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] notificationArray = manager
                .getActiveNotifications();
        // Stays true while no other notification belongs to the group.
        boolean isGroupEmpty = true;
        StatusBarNotification groupStatusBarNotification = null;
        for (final StatusBarNotification sbn : notificationArray) {
            final Notification sn = sbn.getNotification();
            String sk = sn.getGroup();
            if (groupKey.equals(sk)) {
                if (groupId == sbn.getId()) {
                    groupStatusBarNotification = sbn;
                } else {
                    isGroupEmpty = false;
                }
                if (groupStatusBarNotification != null && !isGroupEmpty) {
                    break;
                }
            }
        }
        if (groupStatusBarNotification == null) {
            return;
        }
        LogUtils.i("NotifUtils", "refreshGroupNoitifition "
                + !isGroupEmpty);
        if (isGroupEmpty) {
            manager.cancel(groupStatusBarNotification.getId());
        }
    }

    /**
     * Resends all cached notifications without cancelling first, so the reposted notifications
     * pick up text in the new language.
     */
    public static void resendNotificationsOnLocaleChange(final Context context) {
        LogUtils.i("NotifUtils", "cancelAndResendNotificationsOnLocaleChange");
        resendNotifications(context, false, null, null);
    }

    /**
     * A combined account clears every notification and the whole map; other accounts clear only
     * their own. Any exception is logged by class name only.
     */
    private static void resendCancelNotification(final Context context, Account account) {
        try {
            if (account.isCombinedAccount()) {
                LogUtils.i("NotifUtils", "cancelAllConversationNotifications");
                clearAllNotifications(context);
            } else {
                cancelAccountNotifications(context, account);
            }
        } catch (Exception e) {
            LogUtils.e("NotifUtils", "resendCancelNotification->ex:" + e.getClass()
                    .getSimpleName());
        }
    }

    /**
     * Cancels the folder's conversation notifications and any summary left without children. For a
     * VIP folder without isFolderSetChange, only the VIP summary is cancelled. Otherwise active
     * notifications are matched through the hw_email_folder_id extra that
     * sendConversationNotifications attaches. A match is cancelled, or with isFolderSetChange it
     * is kept and keeps the account summary alive. Other children in the account or VIP group keep
     * their summary. Summaries still marked as unneeded are cancelled at the end.
     */
    private static void cancelFolderNotification(final Context context,
            NotificationUtils$NotificationKey notificationKey, boolean isFolderSetChange) {
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int folderId;
        if (notificationKey.folder.isVip()) {
            folderId = getGroupNotificationId(notificationKey.account.getAccountManagerAccount(),
                    notificationKey.folder);
            if (!isFolderSetChange) {
                notificationManager.cancel(folderId);
                return;
            }
        } else {
            // For a normal folder, the VIP summary checked below is the account's VIP notification
            // id.
            folderId = getAccountVipNotificationId(notificationKey.account);
        }
        final StatusBarNotification[] notifications =
                notificationManager.getActiveNotifications();
        int accountNotificationId = getGroupNotificationId(
                notificationKey.account.getAccountManagerAccount(), null);
        String accountNotificationKey = getGroupKey(accountNotificationId, false);

        boolean needCancelAccountGroup = true;
        boolean needCancelFolderGroup = true;
        String folderNotificationKey = getGroupKey(folderId, true);
        for (int i = 0; i < notifications.length; i++) {
            final StatusBarNotification sbn = notifications[i];
            final Notification n = sbn.getNotification();
            // getLong returns 0 when the extra is absent, as it is on summaries.
            long folderIdNotification = n.extras.getLong("hw_email_folder_id");

            if (folderIdNotification == notificationKey.folder.id) {
                if (!isFolderSetChange) {
                    notificationManager.cancel(sbn.getId());
                } else {
                    needCancelAccountGroup = false;
                    continue;
                }
            } else {

                String key = n.getGroup();

                if (accountNotificationKey.equals(key)) {
                    if (accountNotificationId != sbn.getId()) {
                        needCancelAccountGroup = false;
                    }
                } else if (folderNotificationKey.equals(key)) {
                    if (folderId != sbn.getId()) {
                        needCancelFolderGroup = false;
                    }
                }
            }

            // Once both summaries are known to keep children, nothing is left to cancel. Only the
            // set-change path exits early, since the other path still has to cancel matching
            // children further on.
            if (isFolderSetChange) {
                if (!needCancelAccountGroup && !needCancelFolderGroup) {
                    return;
                }
            }
        }

        if (needCancelAccountGroup) {
            notificationManager.cancel(accountNotificationId);
        }
        if (needCancelFolderGroup) {
            notificationManager.cancel(folderId);
        }
    }

    /**
     * With MDM active, notifications are left alone in two cases: the MDM data source holds any
     * account policy, or the account is POP/IMAP while POP/IMAP is not allowed. Otherwise it
     * behaves as it does without MDM.
     */
    public static void resendCancelNotificationIfNeeded(Context context, Account account) {
        if (account == null || context == null) {
            LogUtils.w("NotifUtils", "resendCancelNotificationIfNeed->context or account is null "
                    + "and return");
            return;
        }
        if (MdmPolicyManager.isMdmEnabled()) {
            boolean hasAccountPolicy =
                    !AccountSettingPresenter.getInstance().getDataSource().getAccountList().isEmpty() ? true
                            : false;
            boolean hasPop3ImapRestriction = account.isPop3OrImap()
                    && !MdmPolicyManager.getInstance().isPop3ImapAllowed() ? true : false;
            if (hasAccountPolicy || hasPop3ImapRestriction) {
                LogUtils.w("NotifUtils", "when next foreground activity is "
                        + "MdmAccountSettingActivity or MdmRestrictImapOrPop3Task,"
                        + "don't cancel account notifications!");
                return;
            }
            resendCancelNotification(context, account);
        } else {
            resendCancelNotification(context, account);
        }
    }

    /**
     * A null context is ignored; otherwise the id is cancelled whether or not it is active.
     */
    public static void cancelNotification(Context context, int notificationId) {
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Resends the notifications of the cached notification keys, optionally limited to one
     * account.
     */
    public static void resendNotifications(Context context, boolean cancelExisting,
            Uri accountUri, FolderUri folderUri) {
        LogUtils.i("NotifUtils", "resendNotifications cancelExisting " + cancelExisting);

        // cancelAll removes every notification of the app, including ones this method does not
        // post again.
        if (cancelExisting) {
            LogUtils.d("NotifUtils", "resendNotifications - cancelling all");
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancelAll();
        }

        // We'll accumulate notifications here and then group them by account.
        HashMap<Long, Folder> folderMap = new HashMap<Long, Folder>();
        HashMap<Account, ArrayList<Conversation>> notificationsByAccount =
                new HashMap<Account, ArrayList<Conversation>>();
        for (final NotificationUtils$NotificationKey key : getNotificationMap(context).getKeys()) {
            Folder folder = key.folder;
            final int mapKey = getGroupNotificationId(key.account.getAccountManagerAccount(), folder);

            if (accountUri != null && !Objects.equal(accountUri, key.account.uri)) {
                LogUtils.i("NotifUtils", "resendNotifications  - not resending account " +
                        accountUri);
                continue;
            }

            LogUtils.i("NotifUtils", "resendNotifications - resending %s / %s",
                    key.account.uri, folder.folderUri);

            // Server ids are used only when resending a single account. Otherwise null makes
            // queryNewConversations fetch every unseen conversation in the folder.
            ArrayList<String> serverIds = null;
            if (accountUri != null) {
                serverIds = getNotificationMap(context).getServerIds(key);
            }

            // If there's an active notification action for this key, resend it instead
            final NotificationActionUtils.NotificationAction activeNotification =
                    NotificationActionUtils.notificationActions.get(mapKey);
            // A pending notification action for this key, looked up by the group id, is posted
            // again instead of the conversations.
            if (activeNotification != null) {
                NotificationActionUtils.resendNotificationAction(context, activeNotification);
                continue;
            }
            ArrayList<Conversation> conversations = queryNewConversations(
                    context, key.account, folder, serverIds, true);
            if (conversations != null) {
                // Stores the folder by id so sendConversationNotifications can find each
                // conversation's folder by its mailboxKey.
                folderMap.put(folder.id, folder);

                ArrayList<Conversation> notificationsOnThisAccount = notificationsByAccount.get(
                        key.account);
                if (notificationsOnThisAccount == null) {
                    notificationsByAccount.put(key.account, conversations);
                } else {
                    notificationsOnThisAccount.addAll(conversations);
                }
            }
        }

        if (!notificationsByAccount.isEmpty()) {
            for (Map.Entry<Account, ArrayList<Conversation>> entry :
                    notificationsByAccount.entrySet()) {
                Account account = entry.getKey();
                ArrayList<Conversation> conversations = entry.getValue();
                if (conversations != null) {
                    // The folder is null and the muted flag is set. Folders are therefore taken
                    // from folderMap, and sendVipAndNormalNotifications may cancel an empty VIP or
                    // normal summary.
                    final NotificationCache notifCache = new NotificationCache(
                            context, account, null, 0, true);
                    notifCache.setMuted(true);
                    sendVipAndNormalNotifications(notifCache, folderMap, conversations);
                }
            }
        }
    }

    /**
     * Cancels notification by given conversation.
     */
    public static void cancelConversationNotification(Context context,
            int conversationId, Account account, Folder folder) {
        // Cancels the conversation's notification, whose id is the conversation id. It then
        // cancels the group summary when no other child of that group remains. Without an account
        // or folder the group cannot be derived, so the summary stays.
        if (context == null || conversationId <= 0) {
            LogUtils.w("NotifUtils", "context is null or id is invalid, can't cancel"
                    + " the notification");
            return;
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(conversationId);
        if (account == null || folder == null) {
            LogUtils.w("NotifUtils", "account or folder is null");
            return;
        }
        int id = getGroupNotificationId(account.getAccountManagerAccount(), folder);
        String key = getGroupKey(id, folder.isVip());
        final StatusBarNotification[] notifications = manager.getActiveNotifications();
        boolean hasOtherConverNotify = false;

        for (final StatusBarNotification sbn : notifications) {
            final Notification sn = sbn.getNotification();
            if (!isGroupedNotification(sn)) {
                continue;
            }
            String sk = sn.getGroup();
            if (key.equals(sk) && conversationId != sbn.getId()) {
                hasOtherConverNotify = true;
                break;
            }
        }
        if (!hasOtherConverNotify) {
            manager.cancel(id);
        }
    }

    /**
     * Cancels id accountId + 999, which notifyFailed uses when the error is not retryable.
     * Negative ids are ignored.
     */
    public static void resetSentFailedReports(Context context, long sentFailedAccountId) {
        if (sentFailedAccountId < 0) {
            LogUtils.w("NotifUtils", "resetSentFailedReportsLocked->accountId %d"
                    , sentFailedAccountId);
            return;
        }
        cancelNotification(context, (int) sentFailedAccountId + 999);
    }

    /**
     * Cancels the account's normal summary and its inbox notification, then drops all map keys of
     * the account.
     */
    public static void cancelAllForAccount(Context context,
            android.accounts.Account account, long inboxId) {
        final int[] notificationIds = { getGroupNotificationId(account, null),
                getFolderNotificationId(account, inboxId) };

        cancelNotificationIds(context, account, notificationIds);
    }

    /**
     * Sends the clear request to the handler thread 200 ms later, from the main thread's handler.
     */
    public static void sendClearNotification(final Account account) {

        if (account == null) {
            LogUtils.w("NotifUtils", "sendClearNotification->account is null");
            return;
        }
        Handler handler = HnUtils.getMainHandler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent("com.android.mail.action.ACTION_SEND_CLEAR_NOTIFICATION");
                intent.putExtra("account", account);
                MailIntentHandlerThread.getInstance().sendIntent(intent);
            }
        }, 200L);
    }

    /**
     * Key for lastNotificationInfos and for notification actions. For a VIP folder it equals
     * getGroupNotificationId. For other folders it still mixes in the folder hash, so each folder
     * gets its own key.
     */
    public static int getMapKey(final android.accounts.Account account, final Folder folder) {
        return account.hashCode() ^ 1 ^ folder.hashCode();
    }

    /**
     * The prefix keeps a VIP group and a normal group with the same number apart.
     */
    private static String getGroupKey(int groupId, boolean isVip) {
        if (isVip) {
            return "email-vip-group-key-" + groupId;
        }
        return "email-group-key-" + groupId;
    }

    /**
     * Collects the account's keys before cancelling and removes them from that copy, so the map
     * can change while the loop runs. The map is saved at the end.
     */
    private static void cancelNotificationIds(final Context context,
            android.accounts.Account account, int[] keysToRemove) {

        LogUtils.i("NotifUtils", "Clearing all notifications for %s",
                HnUtils.accountToString(account));

        final NotificationUtils$NotificationMap map = getNotificationMap(context);
        final List<NotificationUtils$NotificationKey> keys = getKeysForAccount(context, account);

        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);

        for (int notificationId : keysToRemove) {
            notificationManager.cancel(notificationId);
        }

        for (NotificationUtils$NotificationKey key : keys) {
            map.remove(key);
        }

        map.saveToPrefs(context);
    }

    /**
     * Empties the counts and writes an empty set to the preferences.
     */
    public static void clearAllAndSave(final Context context) {
        LogUtils.v("NotifUtils", "Clearing all notifications.");

        final NotificationUtils$NotificationMap map = getNotificationMap(context);
        map.clear();
        map.saveToPrefs(context);
    }

    /**
     * Posts up to getNewNotificationCount conversations in one group, plus its summary. Mode 2
     * means VIP mail is also being posted. In that mode, GROUP_ALERT_CHILDREN (2) on the summary
     * and GROUP_ALERT_SUMMARY (1) on the children keep this whole batch silent. Otherwise, with
     * one new conversation the summary is posted first and silenced while the child alerts. With
     * several, the children are silenced and the summary alerts once at the end.
     */
    private static void sendConversationNotifications(final NotificationCache notifCache,
            List<Conversation> conversations, HashMap<Long, Folder> folderMap) {
        NotificationUtils$MailNotificationChannel.initAccountChannel(notifCache.getContext(),
                notifCache.getAccount());
        NotificationManager notificationManager =
                (NotificationManager) notifCache.getContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        final int groupNotificationId = getGroupNotificationId(
                notifCache.getAccount().getAccountManagerAccount(), notifCache.getFolder());
        int limitNumber = getNewNotificationCount(notificationManager,
                getGroupKey(groupNotificationId, notifCache.getVip()), groupNotificationId,
                conversations);
        // 0 means no room is left, so nothing is posted, not even the summary.
        if (limitNumber == 0) {
            LogUtils.w("NotifUtils", "there are more than 50 notifications"
                    + " in statusBar, return directly");
            return;
        }
        boolean newMsg = limitNumber == 1;
        // Sorted newest first, so the first limitNumber entries are the newest. The loop walks
        // them from oldest to newest, so the newest is posted last.
        sortConversationsByDate(conversations);

        Folder notiFolder = notifCache.getFolder();

        for (int i = limitNumber - 1; i >= 0; i--) {
            final Conversation conv = conversations.get(i);
            // Without a folder in the cache, each conversation's folder comes from folderMap by
            // mailboxKey, and conversations with no known folder are skipped. The cache keeps the
            // last folder set, which the summary below then uses.
            if (notiFolder == null) {
                if (folderMap != null) {
                    Folder convFolder = folderMap.get(conv.mailboxKey);
                    if (convFolder == null) {
                        LogUtils.w("NotifUtils", "cannot get the folder for given conv: "
                                + conv.id + ", mailboxKey: " + conv.mailboxKey);
                        continue;
                    }
                    notifCache.setFolder(convFolder);
                } else {
                    LogUtils.e("NotifUtils", "folderMap is null");
                    return;
                }
            }

            if (newMsg) {
                final NotificationCompat.Builder groupBuilder = createGroupBuilder(notifCache,
                        groupNotificationId);
                groupBuilder.setGroupAlertBehavior(2);
                final Notification groupNotification = groupBuilder.build();
                silenceNotification(groupNotification);
                notificationManager.notify(groupNotificationId, groupNotification);
            }

            final NotificationCompat.Builder conversationBuilder = createConversationBuilder(
                    notifCache, conv);
            Notification notification;
            if (newMsg) {
                if (notifCache.getMode() == 2) {
                    conversationBuilder.setGroupAlertBehavior(1);
                }
                notification = buildNotification(conversationBuilder, notifCache);
            } else {
                conversationBuilder.setGroupAlertBehavior(1);
                notification = conversationBuilder.build();
            }
            // Lets cancelFolderNotification find this folder's conversations among the active
            // notifications.
            notification.extras.putLong("hw_email_folder_id", conv.mailboxKey);

            // The conversation id, cast to int, is the notification id; getNewNotificationCount
            // and cancelConversationNotification rely on this.
            notificationManager.notify((int) conv.id, notification);

        }
        if (!newMsg) {
            final NotificationCompat.Builder groupBuilder = createGroupBuilder(
                    notifCache, groupNotificationId);
            if (notifCache.getMode() == 2) {
                groupBuilder.setGroupAlertBehavior(2);
            }
            notificationManager.notify(groupNotificationId,
                    buildNotification(groupBuilder, notifCache));
        }
    }

    /**
     * Cancels one conversation notification, and its summary if it was the last child, then marks
     * the conversation seen.
     */
    public static void clearConversationNotification(final Context context,
            final Conversation conversation, final Account account, final Folder folder) {
        if (context == null || conversation == null
                || account == null || folder == null) {
            LogUtils.w("NotifUtils", "clearConversationNotification return,"
                    + " can't cancel the notification");
            return;
        }
        final int conversationId = (int) conversation.id;
        cancelConversationNotification(context, conversationId, account,
                folder);
        markSeen(context, conversation.uri);
    }

    /**
     * Sends notifications for the new messages in the given folders of an account.
     *
     * @param context context
     * @param accountId id of the account that the code is notifying for.
     * @param folderServerIdsMap a map between folder id and new: id-array pairs which
     *          should be notify.
     */
    public static void sendNotifications(Context context,
            long accountId,
            HashMap<Long, ArrayList<String>> folderServerIdsMap) {

        LogUtils.i("NotifUtils", "sendNotifications " + accountId);
        if (context == null || folderServerIdsMap == null) {
            LogUtils.w("NotifUtils", "context or map is null");
            return;
        }
        // Without POST_NOTIFICATIONS nothing is posted, and the cached counts are not updated
        // either.
        if (!PermissionUtils.isPermissionGranted("android.permission.POST_NOTIFICATIONS",
                context)) {
            LogUtils.w("NotifUtils", "permission deny, cannot send the notification"
                    + ", account: " + accountId);
            return;
        }

        final Account uiAccount = getAccountById(context, accountId);
        if (uiAccount != null) {
            // We'll accumulate notifications here and group them later by account.
            HashMap<Long, Folder> folderMap = new HashMap<Long, Folder>();
            ArrayList<Conversation> notifications = new ArrayList<Conversation>();
            for (Map.Entry<Long, ArrayList<String>> entry : folderServerIdsMap.entrySet()) {
                long folderId = entry.getKey();
                ArrayList<String> newEmailServerIds = entry.getValue();
                // Entries with empty id lists are skipped before their folder is loaded.
                if (newEmailServerIds == null || newEmailServerIds.isEmpty()) {
                    continue;
                }
                Folder folder = getFolderById(context, folderId);
                // Only inbox and unified inbox folders produce notifications; other folders are
                // skipped.
                if (folder == null || !(folder.isInbox() || folder.isUnifiedInbox())) {
                    LogUtils.w("NotifUtils", "folder is null or is not inbox");
                    continue;
                } else {
                    folderMap.put(folderId, folder);
                    int unseenCount = folder.unseenCount;
                    int unreadCount = folder.unreadCount;
                    ArrayList<Conversation> newConversations = queryNewConversations(
                            context, uiAccount, folder, newEmailServerIds, false);
                    if (newConversations != null) {
                        notifications.addAll(newConversations);
                        // The folder row's unseen count can be lower than the number of
                        // conversations just found, and the larger value is stored.
                        if (newConversations.size() > unseenCount) {
                            unseenCount = newConversations.size();
                        }
                    }
                    LogUtils.d("NotifUtils", "sendNotifications for account " + accountId
                            + ", folder: " + folderId
                            + ", unreadCount: " + unreadCount + ", unseenCount: " + unseenCount);
                    // Counts are recorded for each folder even when queryNewConversations returned
                    // null.
                    updateEmailIndicator(context, unreadCount, unseenCount, uiAccount,
                            folder, newEmailServerIds);
                }
            }

            if (!notifications.isEmpty()) {
                // One cache for the whole account with no folder, so folders are taken from
                // folderMap for each conversation.
                final NotificationCache notifCache = new NotificationCache(context, uiAccount,
                        null, 0, true);
                notifCache.setMuted(false);
                sendVipAndNormalNotifications(notifCache, folderMap, notifications);
            } else {
                LogUtils.w("NotifUtils", "there are not unseen messages"
                        + ", do not send notifications");
            }
        } else {
            LogUtils.w("NotifUtils", "Tried to create a notification for a missing account "
                    + accountId);
        }

    }

    /**
     * forceCancel is passed to cancelFolderNotification as isFolderSetChange. VIP folder keys stay
     * in the count map. updateReadAndSeen also marks the whole folder seen.
     */
    public static void clearFolderNotification(Context context,
            Account account, Folder folder, boolean updateReadAndSeen, boolean forceCancel) {
        if (account == null || folder == null) {
            LogUtils.w("NotifUtils", "clearFolderNotification-> "
                    + "account or folder is null");
            return;
        }
        LogUtils.i("NotifUtils", "Clearing all notifications for %s/%s",
                HnUtils.maskEmailAddress(account.getEmailAddress()),
                HnUtils.maskMailboxName(folder.name,
                        folder.type));

        NotificationUtils$NotificationKey key = new NotificationUtils$NotificationKey(account, folder);
        if (!folder.isVip()) {
            NotificationUtils$NotificationMap map = getNotificationMap(context);
            map.remove(key);
            map.saveToPrefs(context);
        }
        cancelFolderNotification(context, key, forceCancel);
        if (updateReadAndSeen) {
            markSeen(context, folder.folderUri.fullUri);
        }
    }

    /**
     * Moves the inbox ringtone and vibrate data to the folder.
     */
    private static void applyInboxPreferences(Context context, Account account, Folder folder) {
        // Runs only when a customization object exists and the folder is an inbox or unified
        // inbox.
        if (custNotificationUtils != null && (folder.isInbox() || folder.isUnifiedInbox())) {
            AccountPreferences accountPrefs = new AccountPreferences(context, account.getEmailAddress());
            String preferenceName = FolderPreferences.resolvePersistentId(context, account,
                    folder, true);
            FolderPreferences folderPrefs = new FolderPreferences(context,
                    account.getEmailAddress(), preferenceName, true);

            // If the folder preferences do not hold any value for notification,
            // move the account preferences to them.
            NotificationUtils.moveNotificationSettings(context, accountPrefs, folderPrefs);

            custNotificationUtils.setInboxVibrateSetting(context, folderPrefs);
        }

    }

    /**
     * Clear notifications for a group. If the group corresponds to a specific folder, then also
     * clear all conversation-level notifications.
     *
     * @param context context
     * @param account all notifications should be cleared for an account
     * @param folder if group is a specific folder, clear this specific folder notification
     * @param markRead set to true if you want to mark the related folders seen
     */
    public static void clearGroupNotifications(final Context context, final android.accounts.Account
            account, final Folder folder, boolean markRead) {
        if (context == null || account == null || folder == null) {
            LogUtils.w("NotifUtils", "cannot clear group notificaitons");
            return;
        }

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        final int gid = getGroupNotificationId(account, folder);
        notificationManager.cancel(gid);

        // A VIP folder only cancels its summary and optionally marks itself seen; its keys stay in
        // the map.
        if (folder.isVip()) {
            if (markRead) {
                markSeen(context, folder.folderUri.fullUri);
            }
        } else {
            // For a normal folder, all keys of the account are removed, not only this folder's.
            // Each of their folders is marked seen when markRead is true.
            final List<NotificationUtils$NotificationKey> keys = getKeysForAccount(context, account);
            final NotificationUtils$NotificationMap map = getNotificationMap(context);

            for (NotificationUtils$NotificationKey key : keys) {
                Folder accFolder = key.folder;
                map.remove(key);
                if (markRead) {
                    markSeen(context, accFolder.folderUri.fullUri);
                }
            }
            map.saveToPrefs(context);
        }
    }

    /**
     * Returns an immutable snapshot, so callers may remove these keys from the map while looping
     * over it.
     */
    private static List<NotificationUtils$NotificationKey> getKeysForAccount(final Context context,
            final android.accounts.Account account) {
        final NotificationUtils$NotificationMap map = getNotificationMap(context);

        ImmutableList.Builder<NotificationUtils$NotificationKey> keysForAccount = ImmutableList.builder();
        for (NotificationUtils$NotificationKey key : map.getKeys()) {
            if (account.equals(key.account.getAccountManagerAccount())) {
                keysForAccount.add(key);
            }
        }
        return keysForAccount.build();
    }

    /**
     * Sets the new email count for the given account, folder.
     *
     * @param unreadCount unread count of new email
     * @param unseenCount unseen count of new email
     * @param account account which has new email arrived
     * @param folder folder which has new email arrived
     * @param newEmailServerIds new email server ids so we can query to display unseen new email
     * @param getAttention whether or not to send a notification
     */
    public static void setNewEmailIndicator(final Context context, int unreadCount, int unseenCount,
                                            final Account account, final Folder folder, final ArrayList<String> newEmailServerIds,
                                            final boolean getAttention) {
        if (account == null || folder == null) {
            LogUtils.w("NotifUtils", "setNewEmailIndicator: account or folder is null.");
            return;
        }
        if (!PermissionUtils.isPermissionGranted("android.permission.POST_NOTIFICATIONS",
                context)) {
            LogUtils.w("NotifUtils", "permission deny, cannot send the notification");
            return;
        } else {
            LogUtils.i("NotifUtils",
                    "setNewEmailIndicator unreadCount = %d, unseenCount = %d,"
                            + " account = %s, folder = %s, getAttention = %b",
                    unreadCount,
                    unseenCount,
                    HnUtils.maskEmailAddress(account.getDisplayName()), folder.folderUri, getAttention);
        }
        // Looked up in NotificationActionUtils. While a notification action is pending for this
        // account and folder, counts are still stored but nothing new is posted.
        final int mapKey = getMapKey(account.getAccountManagerAccount(), folder);

        // Counts are stored before the pending-action and duplicate checks, so they stay current
        // even when nothing is posted.
        updateEmailIndicator(context, unreadCount, unseenCount, account, folder,
                newEmailServerIds);

        // If there's an active notification action for this key, do not send a new one
        final NotificationActionUtils.NotificationAction activeNotification =
                NotificationActionUtils.notificationActions.get(mapKey);
        if (activeNotification != null) {
            return;
        }

        ArrayList<Conversation> conversations = queryNewConversations(context, account, folder,
                newEmailServerIds, false);
        if (conversations == null) {
            return;
        }

        // The folder is set in the cache here, so sendConversationNotifications needs no folder
        // map and null is passed.
        final NotificationCache notifCache = new NotificationCache(context, account, folder,
                0, getAttention);
        notifCache.setMuted(false);

        sendVipAndNormalNotifications(notifCache, null, conversations);
    }

    /**
     * Both URIs must be non-null. A missing account row makes refreshGroupNotificationState return
     * without change, and a missing folder is treated as a normal folder.
     */
    public static void refreshGroupNotification(Context context, Uri accountUri, Uri folderUri) {
        if (accountUri != null && folderUri != null) {
            refreshGroupNotificationState(context, getAccountByUri(context, accountUri),
                    getFolderByUri(context, folderUri));
        }
    }

    /**
     * A zero unseen count removes the key, and cancels the folder's notifications only if a count
     * had been cached for it. Any other count replaces the cached entry. The map is saved after
     * every call.
     */
    private static void updateEmailIndicator(Context context, int unreadCount, int unseenCount,
            Account account, Folder folder, ArrayList<String> newEmailServerIds) {
        final NotificationUtils$NotificationMap map = getNotificationMap(context);
        NotificationUtils$NotificationKey key = new NotificationUtils$NotificationKey(account, folder);
        if (unseenCount == 0) {
            LogUtils.d("NotifUtils", "setNewEmailIndicator - cancelling %s / %s", HnUtils
                    .maskEmailAddress(account.getDisplayName()), folder
                    .persistentId);
            // Only cancel notifications once a count was reported for this key.
            if (map.getUnseenCount(key) != null) {
                cancelFolderNotification(context, key, false);
            }
            map.remove(key);
        } else {
            LogUtils.d("NotifUtils", "setNewEmailIndicator - update count for: %s / %s"
                    + " to: unread: %d unseen %d", HnUtils.maskEmailAddress(account.getDisplayName()),
                    folder.persistentId, unreadCount, unseenCount);
            map.put(key, unreadCount, unseenCount, newEmailServerIds);
        }
        map.saveToPrefs(context);
    }

    /**
     * Splits conversations by whether a sender is in the VIP address list. In the resend path,
     * where the cache is muted and has no folder, a category with no conversations has its summary
     * cancelled. Normal conversations are posted first, with mode 2 when VIP ones follow and mode
     * 0 otherwise. VIP ones are posted with mode 1 only when the cache's folder at that point is a
     * VIP folder; otherwise they are logged and skipped.
     */
    private static void sendVipAndNormalNotifications(final NotificationCache notifCache,
            final HashMap<Long, Folder> folderMap, final ArrayList<Conversation> notifications) {
        List<Conversation> vipConvs = new ArrayList<Conversation>();
        List<Conversation> normalConvs = new ArrayList<Conversation>();

        List<String> vipAddrs = UiVipMember.getAllEmailAddresses(notifCache
                .getContext());
        int len = notifications.size();
        for (int i = 0; i < len; i++) {
            Conversation conv = notifications.get(i);
            if (conv.hasVipSender(vipAddrs)) {
                vipConvs.add(conv);
            } else {
                normalConvs.add(conv);
            }
        }
        int vipLength = vipConvs.size();
        int normalLength = normalConvs.size();
        // Cancel unmatched vip or normal notifications
        if (notifCache.getMuted() && notifCache.getFolder() == null) {
            if (vipLength == 0) {
                cancelNotification(notifCache.getContext(),
                        getAccountVipNotificationId(notifCache.getAccount()));
            }
            if (normalLength == 0) {
                // The folder is null here, so this is the account's normal summary id.
                cancelNotification(notifCache.getContext(), getGroupNotificationId(
                        notifCache.getAccount().getAccountManagerAccount(), notifCache.getFolder()));
            }
        }
        LogUtils.i("NotifUtils", "vip convs count %d, normal convs count %d, isRend %b",
                vipLength, normalLength, notifCache.getMuted());
        boolean hasVipConv = vipLength <= 0 ? false : true;
        boolean hasNormalConv = normalLength > 0;
        if (hasNormalConv) {
            notifCache.setMode(hasVipConv ? 2 : 0);
            sendConversationNotifications(notifCache, normalConvs, folderMap);
        }
        if (hasVipConv) {
            notifCache.setMode(1);
            if (notifCache.getFolder() == null || !notifCache.getFolder().isVip()) {
                LogUtils.w("NotifUtils", "can not get the vip folder");
            } else {
                sendConversationNotifications(notifCache, vipConvs, null);
            }
        }
    }

    /**
     * Sorts newest first by dateMs, with null entries last.
     */
    private static void sortConversationsByDate(final List<Conversation> conversations) {
        Collections.sort(conversations, new Comparator<Conversation>() {

            @Override
            public int compare(final Conversation conv1, final Conversation conv2) {
                if (conv1 == null && conv2 == null) {
                    return 0;
                } else if (conv1 == null) {
                    return 1;
                } else if (conv2 == null) {
                    return -1;
                }
                if (conv2.dateMs > conv1.dateMs) {
                    return 1;
                } else if (conv2.dateMs < conv1.dateMs) {
                    return -1;
                }
                return 0;
            }

        });
    }

    /**
     * Service PendingIntent for the clear action. The notification id as request code keeps each
     * notification's intent separate. The folder URI, with a version parameter, is set as data
     * when a folder is given.
     */
    private static PendingIntent createClearNotificationIntent(Context context,
                                                               Account uiAccount, Folder folder, Conversation conversation, int notificationId) {
        Intent clearIntent = new Intent("com.android.mail.action.CLEAR_NEW_MAIL_NOTIFICATIONS");
        clearIntent.setPackage(context.getPackageName());
        if (folder != null) {
            clearIntent.setData(Utils.appendVersionQueryParameter(context, folder.folderUri.fullUri));
            clearIntent.putExtra("folder", folder);
        }
        clearIntent.putExtra("account", uiAccount);
        if (conversation != null) {
            clearIntent.putExtra("conversationUri", conversation);
        }
        return PendingIntent.getService(
                context, notificationId, clearIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Activity PendingIntents made here all use request code -1 with FLAG_UPDATE_CURRENT. Intents
     * that match by action, data and component therefore share one PendingIntent, and the newest
     * extras win. The notification extra is present only while the PendingIntent is created and is
     * removed afterwards, so the caller's Intent object is left as it was.
     */
    private static PendingIntent createNotificationPendingIntent(Context context, Intent intent) {
        intent.putExtra("notification", true);
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                context, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        intent.removeExtra("notification");
        return pendingIntent;
    }

    /**
     * Leaves only default lights: no sound, a zero vibration pattern and default priority, set
     * directly on the built Notification.
     */
    private static void silenceNotification(final Notification notification) {
        notification.sound = null;
        notification.vibrate = new long[]
                { 0L };
        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.priority = Notification.PRIORITY_DEFAULT;
    }

    /**
     * Needs the cache's folder to be set, because its URI goes into the view intent that opens the
     * conversation when the notification is tapped.
     */
    private static NotificationCompat.Builder createConversationBuilder(
            final NotificationCache notifCache,
            final Conversation conversation) {
        final Context context = notifCache.getContext();
        final Account uiAccount = notifCache.getAccount();
        final Folder folder = notifCache.getFolder();
        final NotificationCompat.Builder builder = buildBaseBuilder(
                notifCache, conversation, (int) conversation.id);

        Intent viewIntent = Utils.createConversationViewIntent(context,
                conversation, folder.folderUri.fullUri, uiAccount);
        putFromNotificationExtra(viewIntent);
        final PendingIntent contentIntent =
                createNotificationPendingIntent(context, viewIntent);

        setConversationContent(context, uiAccount, builder, conversation,
                contentIntent, folder);

        return builder;
    }

    /**
     * Builds an ongoing progress notification at 0 of 100 on the send-status channel that opens
     * the outbox when tapped. The cancel action carries the message and account ids. With request
     * code 0 and FLAG_CANCEL_CURRENT, each new call cancels the previous cancel PendingIntent.
     * sendFailed leaves that action out. A null provider result leaves the account name null.
     */
    public static synchronized NotificationCompat.Builder createSendingNotification(
            Context context, long accountId, long messageId, boolean sendFailed) {
        final String accountName;
        final String notificationTitle;
        final Bundle callResult = queryMailCount(context, accountId);
        String outboxUri = null;
        if (null != callResult) {
            outboxUri = callResult
                    .getString("outboxId");
            accountName = callResult
                    .getString("accountName");
        } else {
            accountName = null;
        }
        Intent intent = buildOutboxIntent(context, outboxUri, accountId);
        putFromNotificationExtra(intent);
        notificationTitle = context.getResources().getString(
                R.string.sending_message);

        NotificationUtils$MailNotificationChannel.initSendMailStatusChannel(context);
        NotificationCompat.Builder builder = NotificationUtils.createContentBuilder(context,
                accountId, notificationTitle, notificationTitle, notificationTitle,
                accountName, intent, null, null, true, true,
                NotificationUtils$MailNotificationChannel.SEND_MAIL_STATUS_ID);
        builder.setSubText(accountName);
        builder.setProgress(100, 0, false);
        String packageName = context.getPackageName();
        Intent cancelIntent = new Intent("com.android.mail.action.notification.CANCEL_SENDING");
        cancelIntent.putExtra("message_id", messageId);
        cancelIntent.putExtra("account_id", accountId);
        cancelIntent.setPackage(packageName);
        cancelIntent.setData(uiMessageUri);
        PendingIntent cancelPendingIntent = PendingIntent.getService(context, 0, cancelIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!sendFailed) {
            builder.addAction(0, context.getString(R.string.cancel_action),
                    cancelPendingIntent);
        }
        return builder;
    }

    /**
     * Creates a failed notification for accounts whose POP/IMAP server settings are valid.
     */
    public static synchronized Notification createFailedNotification(long accountId,
                                                                     MessagingException reason, String info, Context context) {
        // Returns a success notice when reason is null and a failure notification otherwise. It
        // returns null when nothing is to be shown or building fails.
        int messageCount = 0;
        String accountName = null;
        String outBoxUri = null;
        final Bundle callResult = queryMailCount(context, accountId);

        if (null != callResult) {
            // For retryable errors with send-failure notifications enabled, the notification
            // points at the drafts mailbox. If the customization restricts draft moves, it uses
            // the outbox data instead, as other errors do.
            if (HnNotificationUtils.isSendFailNotifyEnabled() && HnNotificationUtils
                    .isRetryableError(reason)) {
                // Point the notification at the drafts mailbox.
                if (custNotificationUtils == null
                        || !custNotificationUtils.isRestrictDraftMoveEnabled()) {
                    messageCount = HnNotificationUtils.getDefaultId();
                    outBoxUri = HnNotificationUtils.getDraftMailboxId(context,
                            accountId);
                } else {
                    messageCount = callResult
                            .getInt("countOfMsgInOutBox");
                    outBoxUri = callResult
                            .getString("outboxId");
                }
            } else {
                messageCount = callResult
                        .getInt("countOfMsgInOutBox");
                outBoxUri = callResult
                        .getString("outboxId");
            }
            accountName = callResult
                    .getString("accountName");
        }
        String notificationText = "";
        String notificationTitle = null;
        Intent intent = null;
        boolean isShowNotification = false;
        boolean enableBigText = false;
        NotificationCompat.Builder notificationBuilder = null;
        try {
            String accountTitle =
                    context.getResources().getString(R.string.notification_faild_acount,
                            accountName);
            accountTitle = String.format(accountTitle);
            if (reason == null) {
                LogUtils.d("NotifUtils", "createNewMessageNotification->reason == null");
                // A success notice is built only when the customization exists and the
                // outgoing-mail property is true. It has no content intent, because intent is
                // still null at this point.
                if (custNotificationUtils != null && mOutgoingMailNotify) {
                    notificationTitle = context.getResources().getString(
                            R.string.notification_succeed_tips);
                    isShowNotification = true;
                    notificationBuilder = NotificationUtils.createContentBuilder(context,
                            accountId,  notificationTitle, notificationTitle,
                            info, accountName, intent, null, null, false, false,
                            NotificationUtils$MailNotificationChannel.SEND_MAIL_STATUS_ID);
                    notificationBuilder.setSubText(accountTitle);
                    custNotificationUtils.setToneForOutgoingMessages(context,
                            notificationBuilder,
                            accountId);
                }
            } else {
                LogUtils.d("NotifUtils", "createNewMessageNotification->reason != null");
                // The title depends on messageCount: the plural form for more than one, the single
                // form for exactly one, and no notification at all for zero or less.
                if (messageCount > 1) {
                    notificationTitle = String.format(context.getResources().getQuantityString(R
                            .plurals.notification_faild, messageCount, messageCount), messageCount);
                } else if (messageCount == 1) {
                    notificationTitle = context.getResources().getString(
                            R.string.notification_failed_title);
                    notificationTitle = String.format(notificationTitle);
                } else {
                    LogUtils.w("NotifUtils", "createNewMessageNotification messageCount < 1");
                    return null;
                }
                isShowNotification = true;

                EmailBigDataReport.reportSenderDomain(accountName);
                intent = buildOutboxIntent(context, outBoxUri, accountId);
                putFromNotificationExtra(intent);
                notificationText = MessagingExceptionStrings.getErrorString(context, reason);

                // Exception type 101 appends the exception message in parentheses and turns on the
                // big-text style, so the longer text can be read.
                if (reason.getExceptionType() == 101) {
                    notificationText = notificationText + "("
                            + reason.getMessage() + ")";
                    enableBigText = true;
                }
                notificationBuilder = NotificationUtils.createContentBuilder(context, accountId,
                        notificationTitle, notificationTitle, notificationText,
                        accountName, intent, null, null, false, false,
                        NotificationUtils$MailNotificationChannel.SEND_MAIL_STATUS_ID);
                notificationBuilder.setSubText(accountTitle);
            }
        } catch (Exception ex) {
            LogUtils.e("NotifUtils", "exception while create notification:", ex);
            return null;
        }

        // Retryable errors with send-failure notifications enabled get auto-cancel through
        // HnNotificationUtils.
        if (HnNotificationUtils.isSendFailNotifyEnabled() && HnNotificationUtils
                .isRetryableError(reason)) {
            notificationBuilder = HnNotificationUtils.enableAutoCancel(notificationBuilder);
        }

        if (isShowNotification) {
            if (enableBigText) {
                NotificationCompat.BigTextStyle builderStyle =
                        new NotificationCompat.BigTextStyle(notificationBuilder);
                builderStyle.bigText(notificationText);
                return builderStyle.build();
            }
            if (notificationBuilder != null) {
                return notificationBuilder.build();
            }
        }
        LogUtils.i("NotifUtils", "createNewMessageNotification-> notification is null");
        return null;
    }

    /**
     * Collects the default inbox's enabled flag, ringtone and vibration into a Bundle;
     * notifications count as enabled unless the folder has an explicit setting. When the account
     * or its default inbox cannot be loaded, the bundle is empty and the callers' getString and
     * getBoolean defaults apply.
     */
    public static Bundle getNotificationSettings(Context context, long accountId, Account uiAccount) {
        Bundle bundle = new Bundle();

        if (uiAccount == null) {
            uiAccount = NotificationUtils.getAccountById(context, accountId);
        }
        if (uiAccount != null) {
            String accountName = uiAccount.getEmailAddress();
            Folder uiFolder = getFolderByUri(context, uiAccount.settings.defaultInbox);

            if (uiFolder != null) {
                FolderPreferences folderPreferences = new FolderPreferences(
                        context, accountName, uiFolder.persistentId, true);
                Boolean notificationEnabled = true;
                if (folderPreferences.hasNotificationsEnabledSetting()) {
                    notificationEnabled = folderPreferences.isNotificationsEnabled();
                }
                bundle.putBoolean("key_notification_enabled", notificationEnabled);
                bundle.putString("key_ringtone_uri", folderPreferences
                        .getNotificationRingtone());
                bundle.putBoolean("key_vibrate", folderPreferences
                        .isNotificationVibrate());
            } else {
                LogUtils.e("NotifUtils", "Null folder for mailbox %s", uiAccount.settings.defaultInbox);
            }
        } else {
            LogUtils.e("NotifUtils", "Null uiAccount for account id %d", accountId);
        }

        return bundle;
    }

    // Create a content-specific builder, common to all email-based notifications.
    public static NotificationCompat.Builder createContentBuilder(Context context, long accountId,
                                                                  String ticker,
                                                                  CharSequence contentTitle, String contentText, String teamAccountName,
                                                                  Intent intent, Bitmap largeIcon, Integer number, boolean ongoing,
                                                                  boolean onlyAlertOnce, String channelId) {
        // Makes sure the account's own channel exists, even when channelId names another channel.
        NotificationUtils$MailNotificationChannel.initAccountChannelById(context, accountId);
        PendingIntent pendingIntent = null;
        if (intent != null) {
            // The account id as request code gives one content PendingIntent per account, and
            // FLAG_UPDATE_CURRENT replaces its extras with those of the latest intent.
            pendingIntent = PendingIntent.getActivity(context, (int) accountId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.Builder builder = NotificationUtils.createChannelBuilder(context,
                channelId);

        // A null number is shown as 0; ongoing comes from the caller.
        builder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setNumber(number == null ? 0 : number)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setWhen(System.currentTimeMillis())
                .setOngoing(ongoing)
                .setAutoCancel(true);

        return builder;
    }

    /**
     * Fills a conversation notification: the sender as title and the subject plus body as text and
     * big text. The subtext is the account name for inbox and VIP folders and the folder name
     * otherwise. Delete, reply and mark-read actions are added only when a message row was read.
     */
    private static void setConversationContent(Context context,
                                               Account uiAccount, NotificationCompat.Builder builder, Conversation conversation,
                                               PendingIntent contentIntent, final Folder folder) {
        final Resources res = context.getResources();
        String accountName;
        // The account's display name is used, or its address when the display name is empty.
        accountName = TextUtils.isEmpty(uiAccount.getDisplayName()) ? uiAccount.getEmailAddress() :
                uiAccount.getDisplayName();
        boolean showInbox = folder.isInbox() || folder.isVip();
        String folderName = null;
        Cursor messageCursor = null;

        try {
            messageCursor = context.getContentResolver()
                    .query(conversation.messageListUri, UIProvider.MESSAGE_PROJECTION, null, null, null);

            String messageFrom = "";
            String messageBody = "";
            String messageSubject;
            Message message = null;
            LogUtils.d("NotifUtils", "messageListUri " + conversation.messageListUri + " count "
                    + messageCursor.getCount());
            // Reads at most one message, because the loop always breaks after its first pass.
            while (true) {
                if (messageCursor.moveToNext()) {

                    final MessageCursor msgCursor =
                            new MessageCursor(messageCursor);
                    message = msgCursor.getCurrentMessage();
                    LogUtils.i("NotifUtils", "message : " + message.id);
                    messageBody = message.bodyText;
                    // Fall back to the HTML body when the plain text is empty.
                    if (TextUtils.isEmpty(messageBody)) {
                        LogUtils.i("NotifUtils", "message " + message.id
                                + " bodyText is empty");
                        messageBody = htmlToPlainText(message.bodyHtml);
                    }
                }
                break;
            }
            if (!showInbox) {
                folderName = folder.name;
            }
            if (conversation.conversationInfo != null
                    && conversation.conversationInfo.messageInfos != null) {
                // The sender is taken from the first message info.
                MessageInfo messageInfo = conversation.conversationInfo.messageInfos.get(0);
                if (messageInfo != null) {
                    messageFrom = messageInfo.sender;
                }
            }
            SpannableStringBuilder text = new SpannableStringBuilder();
            messageSubject = conversation.subject;
            if (TextUtils.isEmpty(messageSubject)) {
                messageSubject = res.getString(R.string.no_subject);
            }
            text.append(messageSubject);
            if (!TextUtils.isEmpty(messageBody)) {
                // Collapses a newline followed by whitespace into one newline; for example "Hi\n\n
                // there" becomes "Hi\nthere".
                messageBody = messageBody.replaceAll("\\n\\s+", "\n");
                text.append("\n");
                text.append(messageBody);
            }

            builder.setWhen(conversation.dateMs);
            builder.setContentTitle(messageFrom);
            builder.setContentText(text);
            builder.setSubText(showInbox ? accountName : folderName);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            builder.setContentIntent(contentIntent);

            // Actions need the Message object, so a conversation without a readable message row
            // gets none. Each action carries the conversation id and date, which tie it to this
            // notification.
            if (message != null) {
                // Add dismiss action.
                PendingIntent delete = NotificationActionUtils.createActionPendingIntent(context,
                        uiAccount, conversation, message, folder, null,
                        NotificationActionUtils.NotificationActionType.DELETE, (int) conversation.id,
                        conversation.dateMs);
                builder.addAction(0, res.getString(R.string.delete), delete);

                // Add reply action.
                PendingIntent reply = NotificationActionUtils.createActionPendingIntent(context,
                        uiAccount, conversation, message, folder, null,
                        NotificationActionUtils.NotificationActionType.REPLY, (int) conversation.id,
                        conversation.dateMs);
                builder.addAction(0, res.getString(R.string.reply), reply);

                // Add markread action.
                PendingIntent markRead = NotificationActionUtils.createActionPendingIntent(context,
                        uiAccount, conversation, message, folder, null,
                        NotificationActionUtils.NotificationActionType.MARK_READ, (int) conversation.id,
                        conversation.dateMs);
                builder.addAction(0, res.getString(R.string.mark_read), markRead);
            }
        } finally {
            if (messageCursor != null) {
                messageCursor.close();
            }
        }
    }

    /**
     * Queries the folder's conversation list for unseen conversations only, without network and
     * without aggregation. The query is narrowed to the given server ids when a list is passed,
     * and a null folder or context returns null.
     */
    private static Cursor getUnseenMessagesCursor(final Context context, final Folder folder,
            final String serverIdQuery) {
        if (folder == null || context == null) {
            LogUtils.w("NotifUtils", "getMailboxUnseenMessagesCursor: folder or context "
                    + "is null!");
            return null;
        }
        Uri folerUri = folder.conversationListUri;
        Uri.Builder uriBuilder = folerUri.buildUpon();
        uriBuilder.appendQueryParameter("seen",
                Boolean.FALSE.toString());
        uriBuilder.appendQueryParameter("use_network",
                Boolean.FALSE.toString());
        uriBuilder.appendQueryParameter("aggregate_query",
                Boolean.FALSE.toString());

        if (!TextUtils.isEmpty(serverIdQuery)) {
            uriBuilder.appendQueryParameter("server_id_query",
                    serverIdQuery);
        }
        Uri uri = uriBuilder.build();

        return context.getContentResolver().query(uri, UIProvider.CONVERSATION_PROJECTION, null, null,
                null);
    }
}

package com.android.mail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.android.mail.utils.FolderUri;
import com.android.mail.utils.NotificationUtils;

import java.util.ArrayList;

/**
 * The work behind the mail intents that {@link MailIntentHandlerThread} runs off the main thread:
 * resending the notifications, posting the new-mail notification of a folder, and clearing an
 * account's notifications.
 */
public final class MailIntentService {
    public static final String EXTRA_CANCEL_EXISTING = "cancelExisting";
    public static final String EXTRA_ACCOUNT_URI = "accountUri";
    public static final String EXTRA_FOLDER_URI = "folderUri";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_FOLDER = "folder";
    public static final String EXTRA_UNREAD_COUNT = "unreadCount";
    public static final String EXTRA_UNSEEN_COUNT = "unseenCount";
    public static final String EXTRA_NEW_EMAIL_SERVER_IDS = "newEmailServerIds";
    public static final String EXTRA_GET_ATTENTION = "getAttention";

    private MailIntentService() {
    }

    /** Resends the notifications of the account and folder in the intent (all when absent). */
    public static void handleResendNotifications(Context context, Intent intent) {
        Uri accountUri = intent.getParcelableExtra(EXTRA_ACCOUNT_URI);
        Uri folderUri = intent.getParcelableExtra(EXTRA_FOLDER_URI);
        NotificationUtils.resendNotifications(context, intent.getBooleanExtra(EXTRA_CANCEL_EXISTING, false),
                accountUri, folderUri == null ? null : new FolderUri(folderUri));
    }

    /** Posts or updates the new-mail notification of the folder in the intent. */
    public static void handleSetNewEmailIndicator(Context context, Intent intent) {
        Account account = intent.getParcelableExtra(EXTRA_ACCOUNT);
        Folder folder = intent.getParcelableExtra(EXTRA_FOLDER);
        ArrayList<String> serverIds = intent.getStringArrayListExtra(EXTRA_NEW_EMAIL_SERVER_IDS);
        NotificationUtils.setNewEmailIndicator(context, intent.getIntExtra(EXTRA_UNREAD_COUNT, 0),
                intent.getIntExtra(EXTRA_UNSEEN_COUNT, 0), account, folder,
                serverIds == null ? new ArrayList<>() : serverIds, intent.getBooleanExtra(EXTRA_GET_ATTENTION, false));
    }

    /** Clears the notifications of the account in the intent. */
    public static void handleClearNotification(Context context, Intent intent) {
        Account account = intent.getParcelableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            LogUtils.w("MailIntentService", "handleClearNotification->no account");
            return;
        }
        NotificationUtils.resendCancelNotificationIfNeeded(context, account);
    }
}

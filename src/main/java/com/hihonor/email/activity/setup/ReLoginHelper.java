/*
 * Helpers that bring the user back to an account whose sign-in failed. startRelogin launches the
 * welcome activity with re-login extras, but only when the foreground activity is the all-in-one
 * screen and the account id matches the one last viewed. The last-viewed id is parsed from the
 * last path segment of the mail app provider's stored account URI. getInboxIntent builds a view
 * intent for the account's inbox folder carrying the same extras, and buildAccount loads an
 * account with both host auth records attached. No state is kept, and every method is static.
 */
package com.hihonor.email.activity.setup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.activity.Welcome;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.mail.providers.Folder;
import com.android.mail.providers.MailAppProvider;
import com.android.mail.providers.UIProvider;
import com.android.mail.utils.Utils;
import com.hihonor.work.activity.AllInOneActivity;

/** 重新登录相关的工具类 */
public class ReLoginHelper {
    /**
     * Private constructor; the class has only static members.
     */
    private ReLoginHelper() {

    }

    private final static String TAG = "PsdInvalid->ReLoginHelper";

    public static void startRelogin(Context context, long accountId) {
        if (context == null) {
            LogUtils.i(TAG, "actionMain: context is null, return.");
            return;
        }

        Intent intent = new Intent();
        // These are the same two extras that getInboxIntent adds.
        intent.putExtra("relogin.account_id", accountId);
        intent.putExtra("relogin_tag", true);
        intent.setClass(context, Welcome.class);
        // SINGLE_TOP reuses the welcome activity if it is already on top instead of stacking
        // another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Activity currentActivity = EmailApplication.getCurrentActivity();
        LogUtils.i(TAG, "actionMain:currentActivity: " + currentActivity);
        // In every other case nothing is launched; a null current activity fails the instanceof
        // test.
        if (currentActivity instanceof AllInOneActivity && isCurrentAccount(accountId)) {
            LogUtils.i(TAG, "actionMain:activity start. ");
            Utils.safeStartActivityWithTag(context, intent, TAG);
        }
    }

    /**
     * Returns null when no account has that id. Otherwise the returned account has its receive and
     * send host auth fields loaded from storage.
     */
    public static Account buildAccount(Context context, long accountId) {
        Account account = Account.restoreAccount(context, accountId);
        if (account == null) {
            LogUtils.w(TAG, "buildAccount->account is null.");
            return null;
        }

        final HostAuth recvAuth = account.getHostAuthRecv(context);
        final HostAuth sendAuth = account.getHostAuthSend(context);
        account.hostAuthRecv = recvAuth;
        account.hostAuthSend = sendAuth;
        return account;
    }

    private static Intent createViewFolderIntent(final Context context, final Uri folderUri,
                                                 final com.android.mail.providers.Account account) {
        // A null account here can come from getInboxIntent when the account cursor had no rows.
        if (folderUri == null || account == null) {
            LogUtils.wtf(TAG, "Utils.createViewFolderIntent(%s,%s): Bad input",
                    folderUri, account);
            return null;
        }

        final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows the start from a context that is not an activity.
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        viewIntent.setComponent(new ComponentName(
                context, Welcome.class));
        // The UI account is passed in serialized form, alongside the folder URI.
        viewIntent.putExtra("account", account.serialize());
        viewIntent.putExtra("folderUri", folderUri);
        return viewIntent;
    }

    /**
     * 获取要导向的收件箱邮箱
     */
    public static Intent getInboxIntent(Context context, long accountId) {
        LogUtils.i(TAG, "getInboxIntent->accountId: " + accountId);
        // Queries the UI account row for this id; only the first row is used.
        Cursor accountCursor = context.getContentResolver().query(EmailProvider.uiUri(
                "uiaccount", accountId), UIProvider.ACCOUNTS_PROJECTION, null, null, null);
        if (accountCursor == null) {
            LogUtils.e(TAG, "Null account cursor for mAccountId %d", accountId);
            return null;
        }
        // Stays null if the cursor is empty, and createViewFolderIntent then returns null.
        com.android.mail.providers.Account defaultAccount = null;
        try {
            if (accountCursor.moveToFirst()) {
                defaultAccount = new com.android.mail.providers.Account(accountCursor);
            }
        } finally {
            // Closed in finally, so the cursor is released even if building the account throws.
            accountCursor.close();
        }
        // 类型0为收件箱
        final EmailContent inbox = Mailbox.restoreMailboxOfType(
                context, accountId, 0);
        if (inbox == null) {
            LogUtils.e(TAG, "unable to restore mailbox");
            return null;
        }
        // The folder URI is built from the inbox row's id.
        final Uri inboxUri = Uri.parse(Folder.buildFolderUriString(inbox.id));
        Intent inboxIntent = createViewFolderIntent(context, inboxUri, defaultAccount);
        if (inboxIntent == null) {
            return null;
        }
        inboxIntent.putExtra("relogin.account_id", accountId);
        inboxIntent.putExtra("relogin_tag", true);
        return inboxIntent;
    }

    private static long getLastViewAccountId() {
        final MailAppProvider mailAppProvider = MailAppProvider.getInstance();
        if (mailAppProvider == null) {
            LogUtils.w(TAG, "getLastViewAccountId->MailAppProvider is null.");
            // -1 means unknown, and isCurrentAccount then matches only an accountId of -1.
            return -1L;
        }
        String lastAccountUri = mailAppProvider.getLastViewedAccount();
        return parseAccountId(lastAccountUri);
    }

    private static boolean isCurrentAccount(long accountId) {
        long currentId = getLastViewAccountId();
        LogUtils.i(TAG, "isStartActivity: accountId: " + accountId + " currentId: " + currentId);
        return accountId == currentId;
    }

    /**
     * A URI whose last path segment is 42 gives 42. An empty or null string gives -1, and so does
     * a missing or non-numeric last segment, because Long.parseLong throws NumberFormatException
     * and accountId keeps -1.
     */
    private static long parseAccountId(String lastAccountUri) {
        if (TextUtils.isEmpty(lastAccountUri)) {
            LogUtils.w(TAG, "parseAccountId: lastAccountUri is null.");
            return -1;
        }

        long accountId = -1;
        try {
            LogUtils.i(TAG, "parseAccountId-> " + lastAccountUri);
            final Uri uri = Uri.parse(lastAccountUri);
            accountId = Long.parseLong(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            LogUtils.w(TAG, "parseAccountId->ex:" + e.getMessage());
        }
        return accountId;
    }
}

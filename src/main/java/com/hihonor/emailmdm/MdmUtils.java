/*
 * Static helpers for device-management account work: batch deletion of accounts from the email
 * provider and AccountManager, a counter that lets later account-change checks recognise deletions
 * made here, string checks, an MDM login status lookup and the add-account notification.
 * deleteAccountsWithoutKillProcess and isSystemAccountChangeDisabled share deleteCounter, and both
 * read or change it only while holding the class lock.
 */
package com.hihonor.emailmdm;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.NotificationController;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.Account;
import com.android.mail.utils.NotificationUtils;
import com.android.mail.utils.NotificationUtils$MailNotificationChannel;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.IOException;
import java.util.LinkedList;

public class MdmUtils {
    private static final String TAG = "HnEmailMDM->MdmUtils->";

    /**
     * Number of AccountManager removals issued by the latest batch that
     * isSystemAccountChangeDisabled has not yet consumed.
     */
    private static int deleteCounter = 0;

    private MdmUtils() {
        throw new UnsupportedOperationException();
    }

    // Notifies about and deletes the given accounts from the provider and AccountManager without killing the process.
    public static void deleteAccountsWithoutKillProcess(final LinkedList<Account> accountList, final Context context, final boolean
            isExchangeAccount) {
        // The class lock is held for the whole batch, including each blocking AccountManager
        // removal, so isSystemAccountChangeDisabled waits until the batch ends.
        synchronized (MdmUtils.class) {
            if (accountList == null || context == null) {
                LogUtils.w(TAG, "deleteAccountWithoutKillProcess return, accountList or context is null.");
                return;
            }
            // Resetting drops any count left from an earlier batch, so only this batch's removals
            // are consumed.
            deleteCounter = 0; // reset this counter
            int size = accountList.size();
            for (int i = 0; i < size; i++) {
                Account account = accountList.get(i);
                android.accounts.Account localAccount = getAccountManagerAccount(account, isExchangeAccount);
                NotificationController.notifyAccountDeleted(context, localAccount, account.getDisplayName());
                deleteEmailProviderAccount(context.getContentResolver(), account);
                // The counter is raised before removeAccountManagerAccount runs, so it already
                // covers this removal. Example: three accounts in the list leave the counter at 3.
                if (localAccount != null) {
                    deleteCounter++;
                    LogUtils.i(TAG, "add sDeleteAccountCounter: " + deleteCounter);
                }
                removeAccountManagerAccount(localAccount);
            }
        }
    }

    /**
     * Deletes the account's uiaccount row with the query parameter exit=false appended and logs
     * how long the delete took; a null account or resolver only logs a warning.
     */
    private static void deleteEmailProviderAccount(ContentResolver resolver, Account account) {
        if (account != null && resolver != null) {
            Uri uri = EmailProvider.buildUri("uiaccount", account.id);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("exit", Boolean.FALSE.toString());
            uri = builder.build();
            LogUtils.i(TAG, "deleteEmailProviderAccount->delete account buildUri: " + uri);
            final long deleteStartTimeA = System.currentTimeMillis();
            resolver.delete(uri, null, null);
            final long deleteEndTimeA = System.currentTimeMillis();
            LogUtils.i(TAG, "deleteImapPop3Accounts->resolver.delete an account consuming: " + (deleteEndTimeA - deleteStartTimeA));
        } else {
            LogUtils.w(TAG, "deleteEmailProviderAccount->account is null!");
        }
    }

    /**
     * Consumes one pending account deletion.
     *
     * @return true if a deletion made by this class was still pending
     */
    public static boolean isSystemAccountChangeDisabled() {
        // Example: after a batch left the counter at 2, the first two calls return true and the
        // third returns false; the counter never drops below zero.
        synchronized (MdmUtils.class) {
            LogUtils.i(TAG, "disableSystemAccountChanged->sDeleteAccountCounter: " + deleteCounter);
            if (deleteCounter > 0) {
                deleteCounter--;
                return true;
            }
            return false;
        }
    }


    /**
     * Compare two strings, return true if they are equal or both empty.
     */
    public static boolean isEqualOrBothEmpty(String str1, String str2) {
        // Example: null and "" give true through the emptiness test, "a" and "a" give true, "a"
        // and null give false.
        boolean ret = false;
        if (str1 == null && str2 == null) {
            ret = true;
        } else if (str1 != null && str2 != null && str1.equals(str2)) {
            ret = true;
        } else if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            ret = true;
        }
        return ret;
    }

    private static void removeAccountManagerAccount(android.accounts.Account account) {
        String logPrefix = "removeAccountManagerAccount->";
        LogUtils.d(TAG, logPrefix + "deleting from AccountManager start.");
        if (account == null) {
            LogUtils.w(TAG, logPrefix + "account is null,return!");
            return;
        }
        // getResult blocks until AccountManager finishes; the three failures are logged and
        // swallowed, so the caller goes on with the next account.
        final AccountManager accountManager = AccountManager.get(EmailApplication.getInstance());
        AccountManagerFuture<Boolean> accountManagerFuture = accountManager.removeAccount(account, null, null);
        try {
            accountManagerFuture.getResult();
        } catch (OperationCanceledException e) {
            LogUtils.w(TAG, logPrefix + "OperationCanceledException");
        } catch (AuthenticatorException e) {
            LogUtils.w(TAG, logPrefix + "AuthenticatorException");
        } catch (IOException e) {
            LogUtils.w(TAG, logPrefix + "IOException");
        }
    }

    /**
     * Ensures the length of the input string does not exceed the max length.
     * @param input the input string
     * @return a string has no more than 1024 char
     */
    public static String getStringInMaxLength(String input) {
        // Null or empty input is returned unchanged. Example: a 1500-character string comes back
        // as its first 1024 characters, and a string of exactly 1024 is returned as is.
        if (TextUtils.isEmpty(input)) {
            LogUtils.w(TAG, "getStringInMaxLenth->input string is null.");
            return input;
        }
        if (input.length() > 1024) {
            return input.substring(0, 1024);
        }
        return input;
    }

    static boolean isAccountLoggingInByMdm(String preFixName, String emailAddress) {
        // Looks up the record stored under the prefix joined directly to the address in the
        // MdmAccounts preferences; a missing or unparseable record gives false, and only status 2
        // gives true.
        SharedPreferences sharedPreferences = HnUtils.getAppContext().getSharedPreferences(
                "MdmAccounts", Context.MODE_PRIVATE);
        String serialize = sharedPreferences.getString(new StringBuffer(preFixName).append(emailAddress).toString(),
                "");
        if (TextUtils.isEmpty(serialize)) {
            return false;
        }
        LoginRecord loginRecord = LoginRecord.deserialize(serialize, HnUtils.getAppContext());
        if (loginRecord == null) {
            return false;
        }
        final int status = loginRecord.getStatus();
        LogUtils.i(TAG, "isAccountLoginingByMdm status =" + status);
        return status == 2;
    }

    /**
     * Builds the AccountManager handle from the email address and the account type string chosen
     * by isExchangeAccount; it is a new Account object, not a lookup of an existing one.
     */
    private static android.accounts.Account getAccountManagerAccount(final Account account, final boolean isExchangeAccount) {
        String logPrefix = "getAccountManagerAccount->";
        android.accounts.Account ret;
        if (account == null) {
            LogUtils.w(TAG, logPrefix + "account is null!");
            ret = null;
        } else {
            LogUtils.i(TAG, logPrefix + "account.getEmailAddress(): " +
                    HnUtils.maskEmailAddress(account.getEmailAddress()));
            if (isExchangeAccount) {
                ret = new android.accounts.Account(account.getEmailAddress(),
                        EmailApplication.getInstance().getString(R.string.account_manager_type_exchange));
            } else {
                ret = new android.accounts.Account(account.getEmailAddress(),
                        EmailApplication.getInstance().getString(R.string.account_manager_type_email));
            }
            LogUtils.i(TAG, logPrefix + "accountManagerAccount: " + ret);
        }
        return ret;
    }

    public static void showAddAccountNotification(Context context, int accountSize) {
        Intent intent = new Intent(context, MdmAccountSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from_notification", true);
        // Request code -1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, -1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // More than one account picks the plural title; 0 or 1 picks the singular one.
        String title = accountSize > 1 ? context.getString(R.string.mdm_add_accounts_notification_title)
                : context.getString(R.string.mdm_add_account_notification_title);
        String desc = context.getString(R.string.mdm_add_account_notification);
        // The MDM channel is set up before the builder is created on that channel id.
        NotificationUtils$MailNotificationChannel.initMdmChannel(context, true);
        NotificationCompat.Builder builder = NotificationUtils.createNotificationBuilder(context, "email_mdm_channel_id", false);
        builder.setContentTitle(title).setContentText(desc).setContentIntent(pendingIntent).setNumber(0).setSmallIcon(R.drawable.ic_notification_icon)
                .setWhen(System.currentTimeMillis()).setTicker("addAccount").setAutoCancel(true).setOngoing(false);
        builder.setDefaults(7);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder.getExtras().putInt("headsup", 0);
        // A fixed tag and id mean each call replaces the earlier notification instead of adding
        // another.
        notificationManager.notify("mdm_notification", 10, builder.build());
    }
}

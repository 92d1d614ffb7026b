/*
 * Keeps an account's Android periodic syncs in line with its chosen interval and starts one-off
 * manual or push-only syncs through ContentResolver. The email provider authority is always
 * handled. Accounts of the exchange type also have contacts, calendar, note and task authorities
 * handled in the same way. For one-off syncs, account names ending in either of the two listed
 * domains are routed to the calendar authority instead of the email provider.
 */
package com.hihonor.emailcommon.provider;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.PeriodicSync;
import android.net.Uri;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.List;

/**
 * account helper.
 */
public class AccountHelper {
    private static final String TAG = "AccountHelper";

    /**
     * internal operate.add period sync.
     *
     * @param syncInterval sync interval
     * @param androidAccount android account
     * @param authority authority
     */
    private static void addPeriodicSyncIfNeeded(
            final int syncInterval,
            final Account androidAccount,
            final String authority) {
        // Only authorities that HnUtils accepts are touched; any other is logged and left
        // unchanged.
        if (!HnUtils.isEmailProviderAuthority(authority)) {
            LogUtils.w(TAG, "addPeriodicSyncIfNeeded->authority is NOT valid, "
                    + "authority:" + authority + " ;account:" + HnUtils.accountToString(androidAccount) +
                    "; syncInterval:" + syncInterval);
            return;
        }
        // Converts minutes to the seconds ContentResolver expects; the multiply and divide by 1000
        // cancel, so 15 minutes gives 900. The cast comes first, so the arithmetic runs in long.
        long pollFrequency = (long) syncInterval * 60 * 1000 / 1000;
        LogUtils.i(TAG, "addPeriodicSyncIfNeeded->" + "account:" +
                HnUtils.accountToString(androidAccount)
                + "; authority:" + authority + "; syncInterval:" + syncInterval);
        List<PeriodicSync> list = ContentResolver.getPeriodicSyncs(androidAccount, authority);
        boolean hasSamePeriodSync = false;
        for (PeriodicSync sync : list) {
            // At most one existing sync is kept: the first whose period equals pollFrequency.
            // Every other sync is removed, identified by its extras, and when the interval is zero
            // or less every sync is removed. E.g. with 15 minutes and syncs of 900, 1800 and 900
            // seconds, the first is kept and the other two are removed.
            if (syncInterval <= 0 || sync.period != pollFrequency || hasSamePeriodSync) {
                LogUtils.i(TAG, "addPeriodicSyncIfNeeded->removePeriodicSync-> "
                        + "sync.period:" + sync.period + "s; account:"
                        + HnUtils.accountToString(androidAccount));
                ContentResolver.removePeriodicSync(androidAccount, authority, sync.extras);
            } else {
                LogUtils.i(TAG,
                        "addPeriodicSyncIfNeeded->hasSamePeriodSync.pollFrequency=%s",
                        pollFrequency);
                hasSamePeriodSync = true;
            }
        }
        // A sync is added only when the interval is positive and no match survived, so a repeated
        // call with the same interval changes nothing.
        if (syncInterval > 0 && !hasSamePeriodSync) {
            Bundle periodBundle = new Bundle();
            // These extras mark the sync as periodic without UI sync-status updates; they are also
            // what removal later matches on.
            periodBundle.putBoolean("__isPeriodSync__", true);
            periodBundle.putBoolean("__isUpdateUISyncStatus__", false);
            LogUtils.i(TAG,
                    "addPeriodicSyncIfNeeded->" + "addPeriodicSync->requestSync-> pollFrequency:"
                            + pollFrequency + "s; %s, %s, %s.",
                    HnUtils.accountToString(androidAccount), authority, periodBundle);
            ContentResolver.addPeriodicSync(androidAccount, authority, periodBundle, pollFrequency);
        }
    }

    /**
     * remove period sync.
     *
     * @param androidAccount android account
     */
    public static void removePeriodicSync(Account androidAccount) {
        if (androidAccount == null) {
            LogUtils.e(TAG, "removePeriodicSync->android account is null.");
            return;
        }
        List<PeriodicSync> list =
                ContentResolver.getPeriodicSyncs(androidAccount, "com.android.email.provider");
        for (PeriodicSync sync : list) {
            // Periodic syncs whose extras carry "__push_only__" are kept; every other sync on the
            // email provider is removed.
            if (sync.extras != null && sync.extras.containsKey("__push_only__")) {
                continue;
            } else {
                LogUtils.i(TAG,
                        "removePeriodicSync->removePeriodicSync-> sync.period:" + sync.period
                                + "s; account name:" + HnUtils.maskEmailAddress(androidAccount.name));
                ContentResolver.removePeriodicSync(androidAccount, "com.android.email.provider",
                        sync.extras);
            }
        }
        // For exchange-type accounts, the periodic syncs of the four other authorities are cleared
        // through HnUtils.
        if ("com.android.email.exchange".equals(androidAccount.type)) {
            HnUtils.removePeriodicSyncs(androidAccount, "com.android.contacts");
            HnUtils.removePeriodicSyncs(androidAccount, "com.android.calendar");
            HnUtils.removePeriodicSyncs(androidAccount, "com.hihonor.provider.notepad.exchange.note");
            HnUtils.removePeriodicSyncs(androidAccount, "com.hihonor.provider.calendar.exchange.task");
        }
    }

    public static void requestSync(Account account) {
        if (account == null) {
            return;
        }
        LogUtils.i(TAG, "requestSync");
        Bundle extras = new Bundle();
        // Marked manual and no-retry, so a failed run is not rescheduled by the framework.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
        extras.putBoolean("__isUserRequest__", true);
        extras.putBoolean("__isUpdateUISyncStatus__", false);
        // Names ending in either listed domain sync through the calendar authority; all others
        // sync through the email provider.
        String authority = !account.name.endsWith("@maker.example") && !account.name.endsWith("@maker-brand.example")
                ? "com.android.email.provider" : "com.android.calendar";
        ContentResolver.requestSync(account, authority, extras);
    }

    /**
     * Restart push.
     *
     * @param accountInfo accountInfo
     */
    public static void restartPush(Account accountInfo) {
        // Request a push-only sync
        Bundle extras = new Bundle();
        // The account must not be null, because its name is read without a check. The request
        // carries the same "__push_only__" key that removePeriodicSync uses to spare a sync.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
        extras.putBoolean("__isUserRequest__", true);
        extras.putBoolean("__push_only__", true);
        extras.putString("callback_method", "sync_status");
        extras.putBoolean("__isUpdateUISyncStatus__", false);
        String authority;
        if (accountInfo.name.endsWith("@maker.example") || accountInfo.name.endsWith("@maker-brand.example")) {
            authority = "com.android.calendar";
            // The callback URI follows the chosen authority: the calendar content URI or the email
            // content URI.
            extras.putString("callback_uri", Uri.parse("content://" + "com.android.calendar").toString());
        } else {
            authority = "com.android.email.provider";
            extras.putString("callback_uri", EmailContent.CONTENT_URI.toString());
        }
        ContentResolver.requestSync(accountInfo, authority, extras);
        LogUtils.i(TAG,
                "restartPush->requestSync-> EmailProvider startSync %s, %s, %s",
                HnUtils.maskEmailAddress(accountInfo.name), authority, extras.toString());
    }

    /**
     * update sync interval.
     *
     * @param syncInterval sync interval
     * @param androidAccount android account
     */
    public static void updateAccountSyncInterval(
            int syncInterval, Account androidAccount) {
        if (androidAccount == null) {
            LogUtils.e(TAG, "updateAccountSyncInterval->android account is null.");
            return;
        }
        // Each authority gets the same keep-or-replace rules, so an interval of zero or less
        // removes periodic syncs from all of them.
        addPeriodicSyncIfNeeded(syncInterval, androidAccount, "com.android.email.provider");
        if ("com.android.email.exchange".equals(androidAccount.type)) {
            addPeriodicSyncIfNeeded(syncInterval, androidAccount, "com.android.contacts");
            addPeriodicSyncIfNeeded(syncInterval, androidAccount, "com.android.calendar");
            addPeriodicSyncIfNeeded(syncInterval, androidAccount, "com.hihonor.provider.notepad.exchange.note");
            addPeriodicSyncIfNeeded(syncInterval, androidAccount, "com.hihonor.provider.calendar.exchange.task");
        }
    }
}

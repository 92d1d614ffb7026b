/*
 * Decides whether a sync should be stopped because the device is roaming, but only when the
 * ro.config.email_manual_roam property enables the policy. Pull-to-refresh syncs and syncs of a
 * single outbox always proceed. Otherwise, on a roaming active network it starts the roaming job
 * service, triggers the periodic sync and lets the account's isManualSyncInRoaming value decide,
 * where true stops the sync.
 */
package com.android.exchange.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Email sync adapter service customization implements class
 */

public class HnCustEmailSyncAdapterServiceImpl extends HnCustEmailSyncAdapterService {
    private static final String TAG = "HnCustEmailSyncAdapterServiceImpl";
    /**
     * Read once at class load; only the exact string "true" enables the roaming check.
     */
    private static final boolean IS_SUPPORT_MANUAL_IN_ROAMING_POLICY =
            "true".equals(HnUtility.invokeSystemProperties(
                    "ro.config.email_manual_roam", "false", "get"));

    private static final String EMAIL_SERVICE_FOR_NON_ROAMING_SCHEDULER =
            "com.hihonor.email.service.StartRoamingJobService";

    public static boolean isSupportManualSyncInRoaming() {
        return IS_SUPPORT_MANUAL_IN_ROAMING_POLICY;
    }

    @Override
    public boolean shouldStopSync(Context context, Bundle extras, Account account) {
        // Without the policy, or with a missing context or extras, the sync always goes ahead.
        if (!isSupportManualSyncInRoaming() || context == null || extras == null) {
            return false;
        }

        boolean isPullToRefresh = extras.getBoolean("__pullToRefreshDone__", false);
        boolean isOutBox = false;
        long[] mIds = Mailbox.getMailboxIds(extras);
        // Only a request naming exactly one mailbox is tested for the outbox; a list of two
        // mailboxes that includes the outbox is not treated as an outbox sync.
        if (mIds != null && mIds.length == 1) {
            // Mailbox type 4 is the outbox
            if (Mailbox.getMailboxType(context, mIds[0]) == 4) {
                isOutBox = true;
            }
        }
        LogUtils.i(TAG, "shouldStopSync isPullToRefreshDone=" + isPullToRefresh
                + " isOutboxSync" +isOutBox);
        if (isPullToRefresh || isOutBox) {
            return false;
        }

        Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the connectivity service is unavailable, the sync is allowed.
        if (!(systemService instanceof ConnectivityManager)) {
            return false;
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) systemService).getActiveNetworkInfo();
        // A null active network counts as not roaming, so the sync goes ahead.
        if (activeNetworkInfo != null && activeNetworkInfo.isRoaming()) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(HnUtils.getPackageName(),
                            EMAIL_SERVICE_FOR_NON_ROAMING_SCHEDULER));
            context.startService(intent);
            LogUtils.i(TAG, "shouldStopSync: device in roaming. stopping sync schedulers");
            HnUtils.triggerPeriodSync(context);
            // Even with a null account, the service start and periodic sync trigger above have
            // already happened; the method then returns false.
            if (account != null) {
                return account.isManualSyncInRoaming();
            }
        }
        return false;
    }
}

/*
 * Decides whether a sync should stop while the device is roaming. The check runs only when
 * HnCustSyncScheduleActivityImpl.isSupportManualSyncInRoaming() is true and context and extras are
 * non-null. Pull-to-refresh syncs and single-mailbox syncs of mailbox type 4 always go ahead. For
 * any other sync on a roaming active network, it schedules a roaming check, notifies of a network
 * change, and returns the account's own roaming setting.
 */
package com.android.email.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.email.activity.setup.HnCustSyncScheduleActivityImpl;
import com.hihonor.email.service.NetworkChangeJobService;
import com.hihonor.emailcommon.utility.HnUtils;

public class HnCustPopImapSyncAdapterServiceImpl extends HnCustPopImapSyncAdapterService {
    private static final String TAG = "HnCustPopImapSyncAdapterServiceImpl";

    @Override
    public boolean shouldStopSync(Context context, Bundle extras, Account candidate) {
        // 检测漫游手动下拉同步
        if (HnCustSyncScheduleActivityImpl.isSupportManualSyncInRoaming()
                && context != null && extras != null) {
            boolean isPullRefresh = extras.getBoolean("__pullToRefreshDone__", false);
            boolean isOutboxSync = false;
            // Only a request naming exactly one mailbox can count as an outbox sync; zero or
            // several ids leave isOutboxSync false.
            long mailboxList[] = Mailbox.getMailboxIdsFromBundle(extras);
            if (mailboxList != null && mailboxList.length == 1) {
                int mailboxType = Mailbox.getMailboxType(context, mailboxList[0]);
                // 4: outbox
                if (mailboxType == 4) {
                    isOutboxSync = true;
                }
            }
            LogUtils.i(TAG, "shouldStopSync isPullToRefreshDone=" + isPullRefresh
                    + " isOutboxSync" + isOutboxSync);
            if (!isPullRefresh && !isOutboxSync) {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null active network counts as not roaming, so the sync goes ahead.
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isRoaming()) {
                    NetworkChangeJobService.scheduleRoamingCheck(context);
                    HnUtils.notifyNetworkChanged(context);
                    // The check is scheduled and the notice sent even for a null candidate, which
                    // is still never stopped; otherwise the account's isSyncDisabledWhenRoaming
                    // flag decides.
                    return candidate == null ? false : candidate.isSyncDisabledWhenRoaming();
                }
            }
        }
        return false;
    }
}

/*
 * Bridges the platform sync framework to PopImapSyncAdapterService.performSync. Each request for a
 * non-null account that is not a preset demo account is forwarded with its extras and SyncResult,
 * bracketed by start and finish log lines.
 */
package com.android.email.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.hihonor.email.utils.DemoUtil;
import com.hihonor.emailcommon.utility.HnUtils;

class PopImapSyncAdapterService$SyncAdapterImpl extends AbstractThreadedSyncAdapter {
    PopImapSyncAdapterService$SyncAdapterImpl(Context context) {
        // The two true flags ask the framework to auto-initialize the adapter and to allow
        // parallel syncs.
        super(context, true, true);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
        SyncResult syncResult) {
        if (account != null) {
            LogUtils.i("PopImapSyncAdapterService", new StringBuilder().append("onPerformSync->")
                .append("Email starting->").append("-mailboxsync--> %s, %s").append("-spot-").toString(),
                HnUtils.accountToString(account), extras.toString());
            // Preset accounts return before any sync work, so nothing is recorded in syncResult
            // for them.
            if (DemoUtil.isPresetAccount(getContext(), account.name)) {
                LogUtils.i("PopImapSyncAdapterService", "onPerformSync->this is preset account, do not sync");
                return;
            }
            PopImapSyncAdapterService.performSync(getContext(), account, extras, syncResult);
            // Runs after performSync, which has already read numIoExceptions when deciding on its
            // connection-error toast.
            HnUtils.clearStatsExceptionsInSyncResult(syncResult);
            LogUtils.i("PopImapSyncAdapterService", new StringBuilder().append("onPerformSync->")
                    .append("Email finished->").append("-mailboxsync--> %s, %s").append("-spot-").toString(),
                HnUtils.accountToString(account), extras.toString());
        }
    }
}

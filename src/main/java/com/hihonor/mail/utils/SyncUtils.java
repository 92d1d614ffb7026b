package com.hihonor.mail.utils;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Mailbox;

/**
 * Starts a manual sync of one mailbox.
 */
public class SyncUtils {
    private static final String TAG = "SyncUtils";

    private SyncUtils() {
    }

    /**
     * Requests a sync of the mailbox with the given extras added; false when the account or
     * authority is missing.
     */
    public static boolean startSync(Context context, Account account, long mailboxKey,
            String authority, Bundle extras) {
        if (context == null || account == null || authority == null) {
            LogUtils.w(TAG, "startSync->account or authority is null");
            return false;
        }
        Bundle bundle = Mailbox.createSyncBundle(mailboxKey);
        if (extras != null) {
            bundle.putAll(extras);
        }
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, authority, bundle);
        return true;
    }
}

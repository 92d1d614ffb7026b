/*
 * Runnable that asks the email content provider, through ContentResolver.call with method
 * triggerAllAccountsDelayedSync, to start a delayed sync. It passes the account id, and optionally
 * the mailbox types, in the extras bundle.
 */
package com.hihonor.emailcommon.utility;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.android.baseutils.LogUtils;

class HnUtils$TriggerDelayedSyncTask implements Runnable {

    final long accountId;
    final int mailboxTypes[];
    final Context context;

    HnUtils$TriggerDelayedSyncTask(long l, int ai[], Context context1) {
        accountId = l;
        mailboxTypes = ai;
        context = context1;
    }

    @Override
    public void run() {
        try {
            Uri uri = Uri.parse("content://com.android.email.provider");
            Bundle extras = new Bundle();
            extras.putLong("need_refreash_account", accountId);
            // A null mailbox type array leaves that key out of the extras entirely.
            if (mailboxTypes != null) {
                extras.putIntArray("trigger_sync_mailbox_type", mailboxTypes);
            }
            LogUtils.i("HnUtils", "triggerAllAccountsDelayedSyncIfNeeded->:");
            context.getContentResolver().call(uri, "triggerAllAccountsDelayedSync", null, extras);
        } catch (Exception exception) {
            LogUtils.w("HnUtils", "lastviewedAccountSync->ex:", exception);
        }
    }
}

/*
 * Subclass of the sync hook that also sets up task sync for an account. When the service info has
 * syncTasks set, it marks the account syncable for the task provider authority. It then turns
 * automatic sync on or off to match the bundle's "tasks" option.
 */
package com.android.email.service;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

public class HnAuthenticatorServiceExImpl extends HnAuthenticatorServiceEx {

    private static final String TAG = "HnAuthenticatorServiceExImpl";

    private static final String OPTIONS_TASK_SYNC_ENABLED = "tasks";

    @Override
    public void setSyncTask(Bundle bundle, EmailServiceUtils.EmailServiceInfo info, Account account,
            Context context) {
        super.setSyncTask(bundle, info, account, context);
        // A null bundle or info, or syncTasks being false, leaves the account's task sync settings
        // untouched.
        if (bundle == null || info == null || !info.syncTasks) {
            return;
        }
        // A missing "tasks" option means false, which turns automatic task sync off even though
        // the account stays syncable.
        boolean taskSync = bundle.getBoolean(OPTIONS_TASK_SYNC_ENABLED,
                false);
        ContentResolver.setIsSyncable(account, "com.hihonor.provider.calendar.exchange.task", 1);
        ContentResolver.setSyncAutomatically(account, "com.hihonor.provider.calendar.exchange.task", taskSync);
    }

}

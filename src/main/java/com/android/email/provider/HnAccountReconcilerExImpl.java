/*
 * Sets whether an added account syncs with the task provider authority, based on the service info
 * and the account's own task setting.
 */
package com.android.email.provider;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;

import com.android.email.activity.setup.HnAccountSettingsFragmentEx;
import com.android.email.service.EmailServiceUtils;

public class HnAccountReconcilerExImpl extends HnAccountReconcilerEx {
    private static final String TAG = "HnAccountReconcilerExImpl";

    @Override // com.android.email.provider.HnAccountReconcilerEx
    public void setIsSyncable(EmailServiceUtils.EmailServiceInfo emailServiceInfo, Account addedAccount, Context context) {
        boolean isSupportTask = true;
        super.setIsSyncable(emailServiceInfo, addedAccount, context);
        int syncable = 0;
        // A null info, or one with syncTasks false, sets syncable to 0. With syncTasks true, an
        // account that supports tasks gets 1. One that does not support tasks returns early and
        // leaves its current state unchanged.
        if (emailServiceInfo == null || !emailServiceInfo.syncTasks) {
            isSupportTask = false;
        } else if (!HnAccountSettingsFragmentEx.isAccSupportTask(addedAccount)) {
            return;
        }
        if (isSupportTask) {
            syncable = 1;
        }
        ContentResolver.setIsSyncable(addedAccount, "com.hihonor.provider.calendar.exchange.task", syncable);
    }
}

/*
 * Provides an account reconciler extension point. getInstance asks HnExtensionUtils.createObj for
 * an object of this class and falls back to a plain instance when it returns null, so callers
 * always get a non-null object. On that plain instance, setIsSyncable does nothing; only a
 * subclass override adds behavior.
 */
package com.android.email.provider;

import android.accounts.Account;
import android.content.Context;

import com.android.email.service.EmailServiceUtils;
import com.hihonor.extemsion.HnExtensionUtils;

public class HnAccountReconcilerEx {
    public static final String PREF_ACC_SUPPORT_TASK = "isSupportTask";

    public static synchronized HnAccountReconcilerEx getInstance() {
        HnAccountReconcilerEx hnAccountReconcilerEx;
        synchronized (HnAccountReconcilerEx.class) {
            hnAccountReconcilerEx = (HnAccountReconcilerEx) HnExtensionUtils.createObj(HnAccountReconcilerEx.class);
            if (hnAccountReconcilerEx == null) {
                hnAccountReconcilerEx = new HnAccountReconcilerEx();
            }
        }
        return hnAccountReconcilerEx;
    }

    public void setIsSyncable(EmailServiceUtils.EmailServiceInfo emailServiceInfo, Account account, Context context) {
    }
}

/*
 * Hook for per-account sync setup. getInstance returns whatever HnExtensionUtils.createObj builds
 * for this class, or a plain instance when that is null; the plain instance's setSyncTask does
 * nothing.
 */
package com.android.email.service;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.hihonor.extemsion.HnExtensionUtils;

public class HnAuthenticatorServiceEx {

    public static HnAuthenticatorServiceEx getInstance() {
        HnAuthenticatorServiceEx hnAuthenticatorServiceEx = (HnAuthenticatorServiceEx)
                HnExtensionUtils.createObj(HnAuthenticatorServiceEx.class);
        return hnAuthenticatorServiceEx != null ? hnAuthenticatorServiceEx
        : new HnAuthenticatorServiceEx();
    }

    public void setSyncTask(Bundle bundle, EmailServiceUtils.EmailServiceInfo info, Account account,
            Context context) {

    }

}

/*
 * Default behaviour: the auth flag comes back unchanged, no existing account is found, and
 * conversion is reported as unavailable.
 */
package com.android.email.activity.setup;

import android.content.Context;

import com.android.emailcommon.provider.Account;

/**
 * This is the cust implementation for Hn AuthFlag
 *
 */
public class HnCustOmacpReceiver {
    public int getAuthFlag(String protocol,String interfid, int flag) {
        return flag;
    }

    public Account getExistingAccountCustom(Context context, String address) {
        return null;
    }

    public boolean isConvertable() {
        return false;
    }
}

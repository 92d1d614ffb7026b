package com.android.exchange.service;

import android.content.Context;
import android.os.Bundle;

import com.android.emailcommon.provider.Account;

/**
 * Default hook for stopping a sync; this base class never stops one.
 */
public class HnCustEmailSyncAdapterService {
    /**
     * check should stop sync or not
     * @param context
     * @param extras
     * @param account
     * @return true: should stop sync
     */
    public boolean shouldStopSync(Context context, Bundle extras, Account account) {
        return false;
    }
}

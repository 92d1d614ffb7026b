/*
 * Default hook that returns existingSync unchanged and ignores context and account.
 */
package com.hihonor.email.service;

import android.content.Context;

import com.android.emailcommon.provider.Account;

public class HnCustPeakSchedulingService {
    public int getActualSyncIncludingRoamingCheck(Context context, Account account, int existingSync) {
        return existingSync;
    }
}

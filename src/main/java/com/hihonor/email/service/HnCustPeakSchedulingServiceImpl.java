/*
 * Overrides the pass-through hook. When manual sync in roaming is supported and both context and
 * account are non-null, the interval comes from the account's peak schedule; otherwise
 * existingSync is returned unchanged.
 */
package com.hihonor.email.service;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.hihonor.email.activity.setup.HnCustSyncScheduleActivityImpl;

public class HnCustPeakSchedulingServiceImpl extends HnCustPeakSchedulingService {
    @Override // com.hihonor.email.service.HnCustPeakSchedulingService
    public int getActualSyncIncludingRoamingCheck(Context context, Account account, int existingSync) {
        if (!HnCustSyncScheduleActivityImpl.isSupportManualSyncInRoaming() || context == null || account == null) {
            return existingSync;
        }
        return account.getActualSyncInterval(context, account.getPeakSchedule(context));
    }
}

/*
 * Default roaming sync hooks for the sync schedule screen. Every method does nothing,
 * isRoamingSettingEdited reports no change, and getNonRoamingTitleString returns the resource id
 * it is given, so the screen keeps its stock behaviour.
 */
package com.hihonor.email.activity.setup;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import com.android.emailcommon.provider.Account;

public class HnCustSyncScheduleActivity {
    public void setManualInRoamingSummary() {
    }

    public int getNonRoamingTitleString(int originId) {
        return originId;
    }

    public void handleOnClick(View view) {
    }

    public void initManualSyncInRoamingSetting(SyncScheduleActivity activity) {
    }

    public boolean isRoamingSettingEdited(Context context, Account account) {
        return false;
    }

    public void putRoamingSetting(ContentValues values) {
        return;
    }

    public void refreshPeriodicSyncs(Context context, long accountId) {
        return;
    }

    public void retriveRoamingSetting(Account account) {
        return;
    }

}

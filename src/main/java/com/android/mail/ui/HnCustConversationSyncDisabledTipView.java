package com.android.mail.ui;

import android.content.Context;

import com.android.mail.preferences.AccountPreferences;
import com.android.mail.providers.Account;

/**
 * Default roaming-tip hooks. With these no roaming tip is shown, no dismiss counter is kept and
 * manual sync while roaming is never reported.
 */
public class HnCustConversationSyncDisabledTipView {

    /**
     * Returns true if truly needs roaming tip , otherwise false.
     *
     * @param context Context
     * @param prefs   AccountPreferences
     * @param reason  int
     * @return boolean
     */
    public boolean shouldDisplayRoamingSyncOffTip(Context context, AccountPreferences prefs, int reason) {
        // Always false, so this base never asks for the roaming tip.
        return false;
    }

    /**
     * Show Roaming Notification when ManualSyncInRoaming is true
     *
     * @param tipView ConversationSyncDisabledTipView
     * @param reason  int
     * @param prefs   AccountPreferences
     * @param account Account
     */
    public void setManualSyncTip(ConversationSyncDisabledTipView tipView, int reason,
                                 AccountPreferences prefs, Account account) {

    }

    /**
     * Increases number of dismisses count for account roaming sync off.
     *
     * @param context       Context
     * @param localPrefs    AccountPreferences
     * @param syncDisReason int
     */
    public void incNumOfDismissesForAccountRoamingSyncOff(Context context, AccountPreferences localPrefs, int syncDisReason) {
    }

    // Reset number of dismisses count for account roaming sync off.
    public void resetNumOfDismissesForAccountRoamingSyncOff(Context context,
                                                            AccountPreferences localPrefs) {

    }

    /**
     * Always false, so manual sync while roaming is never detected here.
     */
    public boolean isCalculateReasonManualSync(Context context, Account account,
                                               AccountPreferences prefs) {
        return false;
    }
}

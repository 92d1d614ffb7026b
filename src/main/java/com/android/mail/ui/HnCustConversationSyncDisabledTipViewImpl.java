/*
 * Implements the roaming sync-off tip for the conversation list. Every public method first returns
 * early unless manual sync while roaming is supported. A per-account dismiss counter, kept in the
 * account's shared preferences, decides whether the tip is shown. The counter starts at 0, rises
 * by 1 on each dismissal with the roaming reason, and goes back to 0 when the device is not
 * roaming with manual sync. setManualSyncTip hides the roaming layout for other reasons and, while
 * the active network is roaming, passes the tip view to a background task that fills it in.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;

import com.android.mail.preferences.AccountPreferences;
import com.android.mail.providers.Account;
import com.hihonor.email.R;
import com.hihonor.email.activity.setup.HnCustSyncScheduleActivityImpl;
import com.hihonor.work.email.EmailConversationListFragment;

public class HnCustConversationSyncDisabledTipViewImpl extends HnCustConversationSyncDisabledTipView {
    private static final String TAG = "HnCustConversationSyncDisabledTipViewImpl";

    /**
     * Preference key for the dismiss count, stored in the SharedPreferences file named by the
     * account's preferences.
     */
    private static final String ACCOUNT_ROAMING_SYNC_OFF_DISMISSES = "num-of-dismisses-account-roaming-sync-off";

    /**
     * Finds the conversation list fragment by tag in the tip view's activity and asks it to
     * refresh. If the view's context is not an activity, or no such fragment exists, the tip view
     * is hidden instead.
     */
    final void refreshList(ConversationSyncDisabledTipView conversationSyncDisabledTipView) {
        EmailConversationListFragment listFragment = null;
        if (conversationSyncDisabledTipView != null && conversationSyncDisabledTipView.getContext() instanceof Activity) {
            Activity activity = (Activity) conversationSyncDisabledTipView.getContext();
            Fragment fragment = activity.getFragmentManager().findFragmentByTag("tag-conversation-list");
            if (fragment instanceof EmailConversationListFragment) {
                listFragment = (EmailConversationListFragment) fragment;
            }
        }

        if (listFragment != null) {
            listFragment.requestListRefresh();
        } else {
            if (conversationSyncDisabledTipView != null) {
                conversationSyncDisabledTipView.hide();
            }
        }
    }

    public static void resetNumOfDismissesForAccountRoamingSyncOffInternal(
            Context context, AccountPreferences localPrefs) {
        if (!HnCustSyncScheduleActivityImpl
                .isSupportManualSyncInRoaming()) {
            return;
        }
        if (context != null && localPrefs != null) {
            SharedPreferences prefs = context.getSharedPreferences(localPrefs.getPrefsName(),
                    Context.MODE_PRIVATE);
            int numOfDismisses = prefs.getInt(ACCOUNT_ROAMING_SYNC_OFF_DISMISSES, 0);
            // Writes only when the count is non-zero, so an already reset counter causes no
            // preference write.
            if (numOfDismisses != 0) {
                prefs.edit().putInt(ACCOUNT_ROAMING_SYNC_OFF_DISMISSES, 0).apply();
            }
        }
    }

    @Override
    public boolean shouldDisplayRoamingSyncOffTip(Context context,
                                                  AccountPreferences localPrefs,
                                                  int syncDisReason) {
        if (!HnCustSyncScheduleActivityImpl
                .isSupportManualSyncInRoaming()) {
            return false;
        }
        if (context == null || localPrefs == null) {
            return false;
        }

        // 3 is the roaming sync-off reason
        if (syncDisReason != 3) {
            return false;
        }
        // number of times less than one time,then should display
        SharedPreferences prefs = context.getSharedPreferences(localPrefs.getPrefsName(),
                Context.MODE_PRIVATE);
        int numOfDismisses = prefs.getInt(ACCOUNT_ROAMING_SYNC_OFF_DISMISSES, 0);
        // True only while the count is 0, so one dismissal hides the tip until the counter is
        // reset.
        return numOfDismisses == 0;
    }

    @Override
    public void setManualSyncTip(ConversationSyncDisabledTipView tipView, int reason,
                                 AccountPreferences prefs, Account account) {
        if (!HnCustSyncScheduleActivityImpl
                .isSupportManualSyncInRoaming() || tipView == null) {
            return;
        }

        LinearLayout roamingTipLayout = (LinearLayout) (tipView
                .findViewById(R.id.roaming_tip_layout));
        if (roamingTipLayout == null) {
            return;
        }
        // For any reason other than roaming, the roaming layout is hidden and the tip is not
        // processed further.
        if (reason != 3) {
            roamingTipLayout.setVisibility(View.GONE);
            return;
        }

        ConnectivityManager connectMgr = (ConnectivityManager) tipView.getContext()
                .getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        // With no active network, or one that is not roaming, the layout is left unchanged;
        // otherwise the background task sets the final content.
        if (info != null && info.isRoaming()) {
            new HnCustConversationSyncDisabledTipViewImpl$ProcRoamingSyncOffTask(this, tipView, prefs, account, reason)
                    .execute();
        }
    }

    @Override
    public void incNumOfDismissesForAccountRoamingSyncOff(Context context,
                                                          AccountPreferences localPrefs, int syncDisReason) {
        if (!HnCustSyncScheduleActivityImpl
                .isSupportManualSyncInRoaming()) {
            return;
        }
        if (context == null || localPrefs == null) {
            return;
        }
        if (syncDisReason == 3) {
            SharedPreferences prefs = context.getSharedPreferences(localPrefs.getPrefsName(),
                    Context.MODE_PRIVATE);
            int numOfDismisses = prefs.getInt(ACCOUNT_ROAMING_SYNC_OFF_DISMISSES, 0);
            // Example: a count of 0 becomes 1, after which shouldDisplayRoamingSyncOffTip returns
            // false for this account.
            prefs.edit().putInt(ACCOUNT_ROAMING_SYNC_OFF_DISMISSES, numOfDismisses + 1).apply();
        }
    }

    @Override
    public boolean isCalculateReasonManualSync(
            Context context, Account account, AccountPreferences prefs) {
        if (!HnCustSyncScheduleActivityImpl
                .isSupportManualSyncInRoaming() ||
                context == null || account == null || prefs == null) {
            return false;
        } else {
            boolean manualSyncInRoaming = false;
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectMgr.getActiveNetworkInfo();
            // Manual sync counts only when the active network is roaming and the account prefers
            // manual sync while roaming. Any other case resets the dismiss counter, so the tip can
            // appear again the next time these conditions hold.
            if (null != info && info.isRoaming() && prefs.isManualSyncWhileRoaming()) {
                manualSyncInRoaming = true;
            } else {
                resetNumOfDismissesForAccountRoamingSyncOff(context, prefs);
            }

            return manualSyncInRoaming;
        }
    }

    @Override
    public void resetNumOfDismissesForAccountRoamingSyncOff(Context context,
                                                            AccountPreferences localPrefs) {
        resetNumOfDismissesForAccountRoamingSyncOffInternal(context, localPrefs);
    }

    /**
     * Starts the background task that clears the account's manual-sync-in-roaming setting and
     * restarts its sync.
     */
    static void enableRoamingPeriodidSync(Context context, Account account) {
        new HnCustConversationSyncDisabledTipViewImpl$EnableRoamingSyncTask(context, account).execute();
    }
}

/*
 * Adds a manual-sync-while-roaming choice to the sync schedule screen when a system property
 * enables it; otherwise each override behaves like the no-op base. The choice lives in
 * mIsManualInRoaming. retriveRoamingSetting loads it from the account, the dialog opened by
 * handleOnClick changes it through updateUi, and isRoamingSettingEdited and putRoamingSetting
 * write it out. initManualSyncInRoamingSetting must run first, because it stores the activity and
 * builds the option labels that the click, updateUi and summary paths need. A background policy
 * query can lock the row.
 */
package com.hihonor.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.ui.HnCustConversationSyncDisabledTipViewImpl;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class HnCustSyncScheduleActivityImpl extends HnCustSyncScheduleActivity{
    private static final String TAG = "HnCustSyncScheduleActivityImpl";

    /**
     * Read once at class load; a case-insensitive "true" enables the whole feature.
     */
    private static final boolean IS_SUPPORT_MANUAL_SYNC_IN_ROAMING =
            "true".equalsIgnoreCase((String) HnUtility.invokeSystemProperties(
                    "ro.config.email_manual_roam", "false", "get"));

    /**
     * True means mail syncs only manually while roaming. It stays false until
     * retriveRoamingSetting copies the account's value.
     */
    private boolean mIsManualInRoaming = false;

    /**
     * Static, so the activity stored by the latest init call is shared by every instance of this
     * class.
     */
    private static SyncScheduleActivity mSyncScheduleActivity = null;

    /**
     * Index 0 holds the manual label and index 1 the non-roaming label. It stays null until init
     * runs, which keeps the click and summary paths inert.
     */
    CharSequence[] mRoamingOptions;

    /**
     * Returns true when any stored policy row has requireManualSyncRoaming set to 1. It returns
     * false without querying when the feature is off or the context is null, and it closes the
     * cursor on every path. Init runs this query on a background task.
     */
    public static boolean isManualInRoamingPolicySet(final Context context) {
        if (!IS_SUPPORT_MANUAL_SYNC_IN_ROAMING || context == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Policy.CONTENT_URI,
                    new String[] {"_id"}, "requireManualSyncRoaming=?",
                    new String[] { "1" }, null);
            if (cursor != null && cursor.moveToNext()) {
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public static boolean isSupportManualSyncInRoaming() {
        return IS_SUPPORT_MANUAL_SYNC_IN_ROAMING;
    }

    /**
     * Maps the dialog position to the stored choice. which 0 gives selectedTtem 1, so the mode
     * becomes manual and label index 1 ^ 1 = 0 shows the manual text. which 1 gives selectedTtem
     * 0, so the mode is non-manual and label index 1 is shown. In effect, the label shown is
     * mRoamingOptions[which].
     */
    final void updateUi(int which) {
        Activity activity = mSyncScheduleActivity;
        boolean isManual = false;
        if (activity != null && mRoamingOptions != null) {
            HwTextView manual = (HwTextView) mSyncScheduleActivity
                    .findViewById(R.id.account_manual_sync_in_roaming);
            int selectedTtem = which == 0 ? 1 : 0;
            if (selectedTtem != 0) {
                isManual = true;
            }
            mIsManualInRoaming = isManual;
            manual.setText(mRoamingOptions[selectedTtem ^ 1]);
        }
    }

    @Override
    public int getNonRoamingTitleString(int originId) {
        if (IS_SUPPORT_MANUAL_SYNC_IN_ROAMING) {
            return R.string.account_settings_sync_while_non_roaming;
        }
        return originId;
    }

    @Override
    public void handleOnClick(final View view) {
        // Clicks are ignored when the feature is off, the view is null, or the labels are not
        // built; only the roaming row opens a dialog.
        if (IS_SUPPORT_MANUAL_SYNC_IN_ROAMING && view != null && mRoamingOptions != null) {
            final int id = view.getId();
            switch (id) {
                case R.id.account_manual_sync_in_roaming_layout: {
                    final Context context = view.getContext();
                    // The preselected item uses the same mapping as the labels: index 0 when
                    // manual, 1 otherwise. Picking an item updates the choice and label, then
                    // cancels the dialog. Nothing is saved until isRoamingSettingEdited or
                    // putRoamingSetting runs.
                    final AlertDialog alert = new AlertDialog.Builder(context).setCancelable(true)
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setTitle(context.getString(R.string.account_settings_sync_while_roaming))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setSingleChoiceItems(mRoamingOptions,
                                    !mIsManualInRoaming ? 1 : 0, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            updateUi(which);
                                            dialog.cancel();

                                        }

                                    }).create();
                    alert.show();
                }
                    break;
            }
        }
    }

    @Override
    public void initManualSyncInRoamingSetting(SyncScheduleActivity activity) {
        if (!IS_SUPPORT_MANUAL_SYNC_IN_ROAMING || activity == null) {
            return;
        }
        mSyncScheduleActivity = activity;
        // The label order matters, because updateUi and the summary code read index 0 as manual.
        mRoamingOptions = new CharSequence[] {
                activity.getString(R.string.account_settings_option_roaming_manual),
                activity.getString(R.string.account_settings_option_non_roaming) };
        final RelativeLayout roamingLayout =
                (RelativeLayout) mSyncScheduleActivity
                        .findViewById(R.id.account_manual_sync_in_roaming_layout);
        final HwImageView divider = (HwImageView) mSyncScheduleActivity
                .findViewById(R.id.account_roaming_sync_divider);
        // The row is shown and wired only when both the row and its divider exist in the current
        // layout.
        if (roamingLayout != null && divider != null) {
            roamingLayout.setVisibility(View.VISIBLE);
            roamingLayout.setOnClickListener(mSyncScheduleActivity);
            divider.setVisibility(View.VISIBLE);
            final HwTextView roamingTitle = (HwTextView) mSyncScheduleActivity
                    .findViewById(R.id.account_manual_sync_in_roaming_label);
            final TextView nonRoamingTitle = (HwTextView) mSyncScheduleActivity
                    .findViewById(R.id.account_check_sync_frequency_window_label);
            final TextView mRoamingSettings = (HwTextView) mSyncScheduleActivity
                    .findViewById(R.id.account_manual_sync_in_roaming);
            roamingTitle.setText(R.string.account_settings_sync_while_roaming);
            nonRoamingTitle.setText(R.string.account_settings_sync_while_non_roaming);
            // Uses the choice held at this moment. If retriveRoamingSetting runs later,
            // setManualInRoamingSummary is needed to refresh the text.
            mRoamingSettings.setText(mRoamingOptions[!mIsManualInRoaming ? 1 : 0]);
            final Context context = mSyncScheduleActivity.getApplicationContext();
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(final Void... params) {
                    return HnCustSyncScheduleActivityImpl.isManualInRoamingPolicySet(context);
                }

                @Override
                protected void onPostExecute(final Boolean result) {
                    // A policy that forces manual roaming sync locks the row: its click listener
                    // is removed and the title is greyed. The stored choice is left unchanged.
                    if (result) {
                        roamingLayout.setOnClickListener(null);
                        if (context != null) {
                            roamingTitle.setTextColor(context.getColor(
                                    R.color.roaming_sync_settings_disable_text));
                        }
                    }
                }
            }.execute();
        }
    }

    @Override
    public boolean isRoamingSettingEdited(Context context, Account account) {
        // Besides returning a result, this saves the current choice to the account preferences on
        // every call, even when the choice is unchanged.
        if (!IS_SUPPORT_MANUAL_SYNC_IN_ROAMING || context == null || account == null) {
            return false;
        }
        final AccountPreferences accountPreferences = AccountPreferences
                .getInstance(context.getApplicationContext(), account.getEmailAddress());
        accountPreferences.setManualSyncWhileRoaming(mIsManualInRoaming);
        // The dismiss count for the roaming sync-off tip is reset only when the choice switches
        // from automatic to manual.
        if (mIsManualInRoaming && mIsManualInRoaming != account.isManualSyncInRoaming()) {
            HnCustConversationSyncDisabledTipViewImpl
                    .resetNumOfDismissesForAccountRoamingSyncOffInternal(
                            context, accountPreferences);
        }
        // True when the on-screen choice differs from the account's saved value.
        return mIsManualInRoaming != account.isManualSyncInRoaming();
    }

    @Override
    public void putRoamingSetting(final ContentValues cv) {
        if (IS_SUPPORT_MANUAL_SYNC_IN_ROAMING && cv != null) {
            // Stored under the isManualSyncInRoaming column as 1 for manual and 0 otherwise.
            cv.put("isManualSyncInRoaming", mIsManualInRoaming ? 1 : 0);
        }
    }

    @Override
    public void refreshPeriodicSyncs(Context context, long id) {
        if (IS_SUPPORT_MANUAL_SYNC_IN_ROAMING && context != null) {
            HnUtils.triggerPeriodSync(context, id);
        }
    }

    @Override
    public void retriveRoamingSetting(Account account) {
        if (IS_SUPPORT_MANUAL_SYNC_IN_ROAMING && account != null) {
            mIsManualInRoaming = account.isManualSyncInRoaming();
        }
    }

    @Override
    public void setManualInRoamingSummary() {
        // Needs init to have run first; the label uses the same mapping of 0 for manual and 1 for
        // non-roaming.
        if (IS_SUPPORT_MANUAL_SYNC_IN_ROAMING && mSyncScheduleActivity != null
                && mRoamingOptions != null) {
            HwTextView mRoamingSettings = (HwTextView) mSyncScheduleActivity
                    .findViewById(R.id.account_manual_sync_in_roaming);
            mRoamingSettings.setText(mRoamingOptions[!mIsManualInRoaming ? 1 : 0]);
        }
    }
}

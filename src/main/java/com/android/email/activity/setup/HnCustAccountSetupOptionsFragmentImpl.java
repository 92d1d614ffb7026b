/*
 * Adds a mail sync size row to the account-setup options screen for IMAP accounts when the
 * "em_download_syncsize" setting is "true". The chosen size is kept in a private shared
 * preferences file keyed by email address. initSetupOptionsView stores the default there, and
 * tapping the row opens a single-choice dialog whose pick updates both the label and the stored
 * value. Entries and values come from two parallel resource arrays matched by position.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.email.activity.UiUtilities;
import com.android.emailcommon.provider.Account;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class HnCustAccountSetupOptionsFragmentImpl extends HnCustAccountSetupOptionsFragment
        implements android.view.View.OnClickListener {
    /**
     * Stored for a new account, and looked up among the resource values to pick the initial label.
     */
    public static final int SYNC_SIZE_DEFAULT = 20480;
    public static final String SHARE_SYNCSIZE_FILE = "share_syncsize_file";
    HwTextView mSyncSizeView;
    /**
     * The shown labels and their numeric values. The same index in both arrays refers to one
     * option, so sizeValues must be at least as long as sizeEntries.
     */
    CharSequence sizeEntries[];
    CharSequence sizeValues[];
    private Account mAccount;
    private SharedPreferences mPrefs;
    private Activity mActivity;
    private RelativeLayout mAccountSyncSizeRow;

    private int getIndex(int i) {
        if (sizeEntries == null || sizeValues == null) {
            return 0;
        }
        /* last matching entry wins, first entry if none matches */
        int index = 0;
        for (int j = 0; j < sizeEntries.length; j++) {
            // Example: with values "10240","20480", i=20480 gives 1 and an unmatched 5000 gives 0.
            // Values that fail to parse count as 0.
            if (HnUtils.parseIntOrDefault(sizeValues[j].toString(), 0) == i) {
                index = j;
            }
        }

        return index;
    }

    final void saveConfig(int i) {
        if (mPrefs == null || mAccount == null) {
            return;
        } else {
            // commit() writes synchronously, so the value is on disk before this method returns.
            mPrefs.edit().putInt(mAccount.emailAddress, i).commit();
            return;
        }
    }

    private void showOptionsDialog() {
        if (mPrefs == null || mAccount == null) {
            return;
        }
        // Preselects the stored size, or the default when this address has none.
        int i = mPrefs.getInt(mAccount.emailAddress, SYNC_SIZE_DEFAULT);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.account_setup_options_mail_sync_size_label);
        builder.setSingleChoiceItems(sizeEntries, getIndex(i),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int i = HnUtils.parseIntOrDefault(sizeValues[which].toString(), 0);
                        mSyncSizeView.setText(sizeEntries[which]);
                        saveConfig(i);
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
    @Override
    public void initSetupOptionsView(Activity activity,
            final View view, final LayoutInflater inflater) {
        if (!"true".equals(HnUtility.getSettingString(HnUtils.getAppContext(), "em_download_syncsize"))
                || activity == null || view == null || inflater == null) {
            return;
        }
        mActivity = activity;
        mPrefs = mActivity.getSharedPreferences(SHARE_SYNCSIZE_FILE, activity.MODE_PRIVATE);
        sizeEntries = mActivity.getResources().getTextArray(
                R.array.account_setup_options_mail_sync_size_entries);
        sizeValues = mActivity.getResources().getTextArray(
                R.array.account_setup_options_mail_sync_size_values);
        // The activity must implement SetupDataContainer, or this cast throws.
        SetupDataFragment setUpDataFragment = (
                (SetupDataFragment.SetupDataContainer) activity).getSetupDataFragment();
        if (setUpDataFragment == null) {
            return;
        }
        mAccount = setUpDataFragment.getAccount();
        if (mAccount == null) {
            return;
        }
        /* Only enable sync size management for IMAP */
        if (!HnUtils.isImapProtocol(mAccount.hostAuthRecv.protocol)) {
            return;
        }
        LinearLayout optionView = (LinearLayout)
                UiUtilities.findChildView(view, R.id.main_setoption_view_layout);
        View syncSchedulerRow =
                UiUtilities.findChildView(view, R.id.account_sync_window_row);
        // The new row goes right after the sync window row. If that row is absent, indexOfChild
        // gives -1 and the new row is inserted first.
        int index = optionView.indexOfChild(syncSchedulerRow);
        optionView.addView(
                inflater.inflate(R.layout.account_setup_sync_size, optionView, false), index + 1);
        mSyncSizeView = (HwTextView) UiUtilities.findChildView(view, R.id.account_sync_size);
        // Each call resets both the label and the stored size to the default, replacing any
        // earlier choice for this address.
        mSyncSizeView.setText(sizeEntries[getIndex(SYNC_SIZE_DEFAULT)]);
        /* Save default sync size */
        saveConfig(SYNC_SIZE_DEFAULT);
        mAccountSyncSizeRow = (RelativeLayout)
                UiUtilities.findChildView(view, R.id.account_sync_size_row);
        mAccountSyncSizeRow.setVisibility(View.VISIBLE);
        // Clicks come back to onClick, which reacts only to this row's id.
        mAccountSyncSizeRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.account_sync_size_row) {
            showOptionsDialog();
        }
    }
}

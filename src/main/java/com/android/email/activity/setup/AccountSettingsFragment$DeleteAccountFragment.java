/*
 * Confirmation dialog for deleting an account. newInstance puts only the account's display name
 * into the arguments and links the settings fragment as target. onCreateDialog builds an alert
 * whose buttons are handled by ConfirmDeleteListener and CancelListener, and keeps the dialog in a
 * field that those listeners check before dismissing. A cancel by back press or outside touch is
 * reported as a declined deletion, and onShow recolors a dialog button with the delete text color.
 */
package com.android.email.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.emailcommon.provider.Account;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtility;

public class AccountSettingsFragment$DeleteAccountFragment extends DialogFragment implements DialogInterface.OnShowListener {
    /**
     * Set by onCreateDialog and read by both button listeners and by onDestroy, so it stays null
     * until the dialog is built.
     */
    AlertDialog dialog = null;

    public static AccountSettingsFragment$DeleteAccountFragment newInstance(Account account, Fragment parent) {
        AccountSettingsFragment$DeleteAccountFragment fragment = new AccountSettingsFragment$DeleteAccountFragment();
        Bundle args = new Bundle();
        // Only the name travels in the arguments, so it survives recreation of the fragment; the
        // Account object itself is not kept.
        args.putString("DeleteAccountFragment.Name", account.getDisplayName());
        fragment.setArguments(args);
        fragment.setTargetFragment(parent, 0);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        EmailBigDataReport.reportDeleteAccount(getActivity(), false);
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context activity = getActivity();
        // The name is wrapped in bidi embedding so that its text direction holds inside the
        // localized message.
        String accountName = getArguments().getString("DeleteAccountFragment.Name");
        this.dialog = new AlertDialog.Builder(activity).setTitle(R.string.account_delete_dlg_title).setMessage(activity.getString(R.string.account_delete_dlg_instructions_fmt, new Object[]{Utils.wrapInBidiEmbedding(accountName)})).setPositiveButton(R.string.delete_ok_action, new AccountSettingsFragment$DeleteAccountFragment$ConfirmDeleteListener(this)).setNegativeButton(R.string.cancel_action, new AccountSettingsFragment$DeleteAccountFragment$CancelListener(this)).create();
        this.dialog.setOnShowListener(this);
        return this.dialog;
    }

    @Override
    public void onDestroy() {
        // Only a dialog that is showing and still has a window is dismissed, so the dialog does
        // not outlive the fragment.
        if (!(this.dialog == null || !this.dialog.isShowing() || this.dialog.getWindow() == null)) {
            this.dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onShow(DialogInterface dlg) {
        Context activity = getActivity();
        if (activity != null && (dlg instanceof AlertDialog)) {
            HnUtility.setDialogButtonColor((AlertDialog) dlg, -1, activity.getColor(R.color.multiselect_button_delete_text_color));
        }
    }
}

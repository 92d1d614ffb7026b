/*
 * Positive-button handler of the delete-account dialog: it asks the target settings fragment to
 * finish deleting, reports that deletion was confirmed and then dismisses the dialog.
 */
package com.android.email.activity.setup;

import android.app.Fragment;
import android.content.DialogInterface;

import com.hihonor.emailcommon.report.EmailBigDataReport;

class AccountSettingsFragment$DeleteAccountFragment$ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final AccountSettingsFragment$DeleteAccountFragment fragment;

    AccountSettingsFragment$DeleteAccountFragment$ConfirmDeleteListener(AccountSettingsFragment$DeleteAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Fragment parent = this.fragment.getTargetFragment();
        // The target comes from newInstance. If it was lost or is another type, no deletion runs,
        // but the confirmation is still reported.
        if (parent instanceof AccountSettingsFragment) {
            ((AccountSettingsFragment) parent).finishDeleteAccount();
        }
        EmailBigDataReport.reportDeleteAccount(this.fragment.getActivity(), true);
        if (!(this.fragment.dialog == null || this.fragment.dialog.getWindow() == null)) {
            this.fragment.dismissAllowingStateLoss();
        }
    }
}

/*
 * Negative-button handler of the delete-account dialog: it reports that the deletion was declined
 * and dismisses the dialog.
 */
package com.android.email.activity.setup;

import android.content.DialogInterface;

import com.hihonor.emailcommon.report.EmailBigDataReport;

class AccountSettingsFragment$DeleteAccountFragment$CancelListener implements DialogInterface.OnClickListener {
    final AccountSettingsFragment$DeleteAccountFragment fragment;

    AccountSettingsFragment$DeleteAccountFragment$CancelListener(AccountSettingsFragment$DeleteAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        EmailBigDataReport.reportDeleteAccount(this.fragment.getActivity(), false);
        // Dismissal runs only while the dialog and its window exist; dismissAllowingStateLoss also
        // works after the host's state was saved.
        if (!(this.fragment.dialog == null || this.fragment.dialog.getWindow() == null)) {
            this.fragment.dismissAllowingStateLoss();
        }
    }
}

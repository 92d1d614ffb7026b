/*
 * Cancel button of the credential dialog: closes it and posts MESSAGE_BACG_REQUEST_NEXT, so the
 * queue moves to the next pending account without retrying this one.
 */
package com.hihonor.email.activity.setup.snt;

import android.content.DialogInterface;

class ValidateAccountAdapter$CredentialCancelListener implements DialogInterface.OnClickListener {
    final ValidateAccountAdapter adapter;

    ValidateAccountAdapter$CredentialCancelListener(ValidateAccountAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        adapter.mHandler.sendEmptyMessage(ValidateAccountAdapter.MESSAGE_BACG_REQUEST_NEXT);
    }
}

package com.hihonor.email.activity.setup.snt;

import android.content.DialogInterface;

/**
 * Cancel button of the credential dialog. It skips this account and moves on to the next pending
 * request.
 */
class ValidateAccountAdapter$3 implements DialogInterface.OnClickListener {
    final ValidateAccountAdapter adapter;

    ValidateAccountAdapter$3(ValidateAccountAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        adapter.mHandler.sendEmptyMessage(ValidateAccountAdapter.MESSAGE_BACG_REQUEST_NEXT);
    }
}

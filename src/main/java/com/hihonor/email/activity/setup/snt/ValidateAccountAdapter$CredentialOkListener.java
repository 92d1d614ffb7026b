/*
 * OK button of the credential dialog: reads the typed password and hands it, with the request, to
 * applyPasswordAndRetry, which saves it and schedules the same account again. If the views are
 * missing or the password is empty, it closes the dialog and moves the queue on instead, just as
 * Cancel does.
 */
package com.hihonor.email.activity.setup.snt;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.hihonor.uikit.hwedittext.widget.HwEditText;

class ValidateAccountAdapter$CredentialOkListener implements DialogInterface.OnClickListener {
    final HwEditText passwordText;
    final ValidateAccountAdapter$BackgroundValidatorRequest request;
    final ValidateAccountAdapter adapter;

    ValidateAccountAdapter$CredentialOkListener(ValidateAccountAdapter adapter, HwEditText hwEditText, ValidateAccountAdapter$BackgroundValidatorRequest request) {
        this.adapter = adapter;
        passwordText = hwEditText;
        this.request = request;
    }

    public void onClick(DialogInterface dialog, int which) {
        String password;
        if (passwordText == null || request == null) {
            dialog.dismiss();
            adapter.mHandler.sendEmptyMessage(ValidateAccountAdapter.MESSAGE_BACG_REQUEST_NEXT);
            return;
        }
        password = passwordText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            dialog.dismiss();
            adapter.mHandler.sendEmptyMessage(ValidateAccountAdapter.MESSAGE_BACG_REQUEST_NEXT);
            return;
        }
        // No dismiss and no NEXT message here, because the retry itself is queued through
        // MESSAGE_BACG_REQUEST_PROCESS.
        adapter.applyPasswordAndRetry(request, password);
    }
}

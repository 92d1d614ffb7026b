package com.android.mail.ui;

import android.content.DialogInterface;

/**
 * Shared OK listener that only dismisses the dialog and has no other effect.
 */
class CannotDownloadDialog$1 implements DialogInterface.OnClickListener {
    CannotDownloadDialog$1() {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

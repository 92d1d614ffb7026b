/*
 * Button listener that only dismisses the dialog it belongs to; CannotDownloadDialog uses it for
 * its single OK button.
 */
package com.android.mail.ui;

import android.content.DialogInterface;

class CannotDownloadDialog$DismissListener implements DialogInterface.OnClickListener {
    CannotDownloadDialog$DismissListener() {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

/*
 * Negative-button listener; onClick cancels the DialogInterface parameter, which shadows the
 * field, so SortTypeChooseDialog.onCancel reports -2.
 */
package com.hihonor.mail.sort;

import android.content.DialogInterface;

class SortTypeChooseDialogCancelListener implements DialogInterface.OnClickListener {

    final SortTypeChooseDialog dialog;

    SortTypeChooseDialogCancelListener(SortTypeChooseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

    }

}

package com.hihonor.mail.sort;

/**
 * Posted from onAttach of a newer dialog to close the previous one.
 */
class SortTypeChooseDialogDismissTask implements Runnable {

    final SortTypeChooseDialog dialog;

    SortTypeChooseDialogDismissTask(SortTypeChooseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // If it has been destroyed, there is no need to close
        if (!dialog.destroyed) {
            dialog.dismissAllowingStateLoss();
        }
    }
}

/*
 * Click listener for the back-style navigation button: it returns the pad email controller to the
 * list, and does nothing while no controller has been set through setController.
 */
package com.android.mail.ui;

import android.view.View;

class ContactViewControllerForPad$BackClickListener implements View.OnClickListener {
    final ContactViewControllerForPad viewController;

    ContactViewControllerForPad$BackClickListener(ContactViewControllerForPad viewController) {
        this.viewController = viewController;
    }

    @Override
    public void onClick(View v) {
        if (this.viewController.controller != null) {
            this.viewController.controller.backToList();
        }
    }
}

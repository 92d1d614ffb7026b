/*
 * Cancel button handler that does nothing itself; the AlertDialog closes after any button click,
 * so Cancel just dismisses the dialog without reporting a selection.
 */
package com.android.mail.ui;

import android.content.DialogInterface;

class ContactsSelectDialog$CancelListener implements DialogInterface.OnClickListener {
    final ContactsSelectDialog dialog;

    ContactsSelectDialog$CancelListener(ContactsSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int button) {}
}

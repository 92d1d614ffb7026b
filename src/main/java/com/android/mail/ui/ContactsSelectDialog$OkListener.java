/*
 * OK button handler that reports the adapter's currently selected addresses to the static callback
 * stored by ContactsSelectDialog.create, if one was given.
 */
package com.android.mail.ui;

import android.content.DialogInterface;

class ContactsSelectDialog$OkListener implements DialogInterface.OnClickListener {
    final ContactsSelectDialog dialog;

    ContactsSelectDialog$OkListener(ContactsSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int button) {
        if (ContactsSelectDialog.callback != null) {
            ContactsSelectDialog.callback.onContactsSelected(this.dialog.adapter.getSelectedAddresses());
        }
    }
}

package com.android.mail.ui;

import android.content.DialogInterface;

class ContactsSelectDialog$3 implements DialogInterface.OnClickListener {
    final ContactsSelectDialog dialog;

    ContactsSelectDialog$3(ContactsSelectDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Nothing to do here; AlertDialog dismisses after any button click.
     */
    @Override
    public void onClick(DialogInterface di, int button) {}
}

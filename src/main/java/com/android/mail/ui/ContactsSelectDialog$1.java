package com.android.mail.ui;

import com.android.mail.adapter.ContactsSelectAdapter;

class ContactsSelectDialog$1 implements ContactsSelectAdapter.ViewInterface {
    final ContactsSelectDialog dialog;

    ContactsSelectDialog$1(ContactsSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSelectionChanged(boolean isOneItemSelected) {
        // Button -1 is AlertDialog.BUTTON_POSITIVE, so OK follows the selection flag.
        this.dialog.getButton(-1).setEnabled(isOneItemSelected);
    }
}

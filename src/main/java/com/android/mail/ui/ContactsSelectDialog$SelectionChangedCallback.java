/*
 * Enables or disables the OK button as the adapter reports its selection state; -1 is
 * DialogInterface.BUTTON_POSITIVE, which holds the OK button here.
 */
package com.android.mail.ui;

import com.android.mail.adapter.ContactsSelectAdapter;

class ContactsSelectDialog$SelectionChangedCallback implements ContactsSelectAdapter.ViewInterface {
    final ContactsSelectDialog dialog;

    ContactsSelectDialog$SelectionChangedCallback(ContactsSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSelectionChanged(boolean isOneItemSelected) {
        this.dialog.getButton(-1).setEnabled(isOneItemSelected);
    }
}

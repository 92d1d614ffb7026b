/*
 * Receives the addresses chosen when the OK button of ContactsSelectDialog is pressed.
 */
package com.android.mail.ui;

public interface ContactsSelectDialog$Callback {
    void onContactsSelected(String[] email);
}

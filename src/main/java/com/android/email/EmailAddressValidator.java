package com.android.email;

import android.widget.AutoCompleteTextView;

import com.android.emailcommon.mail.Address;

/**
 * Verifies that an email address is correct: the text must parse to exactly one address.
 */
public class EmailAddressValidator implements AutoCompleteTextView.Validator {
    @Override
    public boolean isValid(CharSequence text) {
        String address = text.toString();
        Address[] list = Address.parse(address);
        // Empty text and text holding several addresses both fail, because exactly one parsed
        // address is required.
        return list.length == 1;
    }

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        return "";
    }
}

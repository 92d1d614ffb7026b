/*
 * Base hook: isDisableSmtpLogin always returns false, so no address is blocked.
 */
package com.hihonor.mail.utils;

import android.content.Context;

public class HnCustEmailOperatorCustomization {

    public boolean isDisableSmtpLogin(Context context, String email) {
        return false;
    }
}

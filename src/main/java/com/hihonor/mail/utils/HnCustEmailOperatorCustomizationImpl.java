/*
 * Overrides the SMTP login check: it reads a comma-separated list of suffixes from the
 * hn_email_smtp_nologin setting and returns true when the address ends with any entry. A null
 * context, an empty address or an empty setting all give false.
 */
package com.hihonor.mail.utils;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.emailcommon.utility.HnUtility;

import java.util.Locale;

public class HnCustEmailOperatorCustomizationImpl extends HnCustEmailOperatorCustomization {

    // disable smtp login for addresses ending with one of the configured suffixes
    @Override
    public boolean isDisableSmtpLogin(Context context, String email) {
        if (context == null || TextUtils.isEmpty(email)) {
            return false;
        }
        String emailSufixList =
                HnUtility.getSettingString(context, "hn_email_smtp_nologin");
        if (TextUtils.isEmpty(emailSufixList)) {
            return false;
        }
        final String[] EMAIL_SUFFIX_FOR_NO_SMTP_LOGIN = emailSufixList.split(",");
        for (String suffix : EMAIL_SUFFIX_FOR_NO_SMTP_LOGIN) {
            if (email.toLowerCase(Locale.ENGLISH)
                    .endsWith(suffix.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }
}

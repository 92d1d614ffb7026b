/*
 * Maps a MessagingException to user-facing text. A customization object, when one could be
 * created, may choose the string resource first. Otherwise the exception type chooses it, and any
 * type not listed falls back to the network error text.
 */
package com.hihonor.mail.utils;

import android.content.Context;

import com.android.emailcommon.mail.MessagingException;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;

/**
 * Text shown to the user for the failure a {@link MessagingException} reports.
 */
public class MessagingExceptionStrings {
    private static final HnCustMessagingExceptionStrings CUST =
            HnCustUtils.createObj(HnCustMessagingExceptionStrings.class);

    private MessagingExceptionStrings() {
    }

    public static String getErrorString(Context context, MessagingException exception) {
        // -1 means "no customized resource". A null CUST also gives -1, so the built-in switch
        // below decides in that case.
        int resId = CUST == null ? -1 : CUST.getMessagingExceptionStrings(exception);
        if (resId == -1) {
            switch (exception.getExceptionType()) {
                case MessagingException.SEND_TOO_LARGE:
                    resId = R.string.send_too_large_fail_please_edit_the_message;
                    break;
                case MessagingException.SEND_RETRY_FAILED:
                    resId = R.string.send_retry_fail_message;
                    break;
                case MessagingException.SMIME_ENCRYPTION_ERROR:
                    resId = R.string.send_email_fail_by_encrypt;
                    break;
                default:
                    resId = R.string.status_network_error;
                    break;
            }
        }
        return context.getString(resId);
    }
}

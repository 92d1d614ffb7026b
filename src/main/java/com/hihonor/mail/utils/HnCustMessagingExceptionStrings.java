package com.hihonor.mail.utils;

import com.android.emailcommon.mail.MessagingException;

/**
 * Base hooks: -1 means no custom string, and handling for sends that are too large or fail on
 * retry is off.
 */
public class HnCustMessagingExceptionStrings {

    /**
     * Returns -1 so that the default strings are used.
     *
     * @param exception message exception
     * @return resource id
     */
    public int getMessagingExceptionStrings(MessagingException exception) {
        return -1;
    }

    public boolean isEnableSendTooLargeOrSendRetryFail() {
        return false;
    }

    public boolean isSendTooLargeOrSendRetryFailException(MessagingException exception) {
        return false;
    }
}

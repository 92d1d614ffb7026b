/*
 * Default hook for meeting responses that leaves the message untouched.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.provider.EmailContent;

public class HnCustEasSendMeetingResponse {
    public void updateMessageWithUserResponse(Context context, EmailContent.Message message, String response) {
    }
}

/*
 * Prefixes the message text with the user's response when the setting named below is exactly
 * "true". The response and the old text are joined with the platform line separator. A null
 * context or message, the setting being off, or an empty response leaves the message unchanged.
 */
package com.android.exchange.eas;

import android.content.Context;
import android.text.TextUtils;

import com.android.emailcommon.provider.EmailContent;
import com.hihonor.emailcommon.utility.HnUtility;

public class HnCustEasSendMeetingResponseImpl extends HnCustEasSendMeetingResponse {
    private boolean isEmailInviteResponseCustomized(Context context) {
        return "true".equals(HnUtility.getSettingString(context, "hn_show_calendar_invite_dialog"));
    }

    @Override // com.android.exchange.eas.HnCustEasSendMeetingResponse
    public void updateMessageWithUserResponse(Context context, EmailContent.Message message, String response) {
        if (context == null || message == null || !isEmailInviteResponseCustomized(context)) {
            return;
        }
        if (!TextUtils.isEmpty(response)) {
            message.text = response + System.lineSeparator() + message.text;
        }
    }
}

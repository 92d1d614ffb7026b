/*
 * Default, disabled behaviour for calendar invite responses. No meeting action matches, clicks and
 * toasts do nothing, and a response is sent through setSyncFrequency without any body.
 */
package com.android.email.activity.setup;

import android.content.ContentValues;
import android.content.Context;

import com.android.emailcommon.service.EmailServiceProxy;
import com.android.mail.browse.MessageInviteView;

public class HnCustEmailInviteResponse {
    public HnCustEmailInviteResponse(Context context) {
    }

    public boolean isCustEnable()
    {
        return false;
    }

    public boolean isEqualMeetingAction(String action)
    {
        return false;
    }

    public void onClickId(int id, long messageId, MessageInviteView messageInviteView) {
    }

    public void sendEditedMeetingResponseIfEdited(Context context,
            ContentValues bodyContent, long messageId, int id, EmailServiceProxy serviceProxy) {
        // A null proxy means nothing is sent.
        if (serviceProxy != null) {
            serviceProxy.setSyncFrequency(messageId, id);
        }
    }

    public void showToastTip(int flag) {
    }
}

/*
 * Default invite-view hooks: isCustEnable reports false and every other method does nothing, so
 * callers get no custom invite behavior unless a subclass overrides them.
 */
package com.android.mail.browse;

import android.content.Context;
import android.net.Uri;

import com.android.mail.providers.Message;
import com.android.mail.ui.ActivityController;

public class HnCustMessageInviteView {

    public HnCustMessageInviteView(Context context) {
    }

    public boolean isCustEnable() {
        return false;
    }

    public void onClickId(int id, Uri calendarUri, MessageInviteView messageInviteView,
                          ActivityController activityController) {
    }

    public void inflateViewExtend(MessageInviteView messageInviteView) {
    }

    /**
     * Init view Extend.
     *
     * @param message (Message)
     */
    public void initViewExtend(Message message) {
    }

    public void onClickInviteResponse(int status, MessageInviteView messageInviteView,
                                      Message message) {
    }

    public void showDeleteDialog() {
    }
}

package com.android.mail.providers;

import android.content.ContentValues;

/**
 * Customisation hook of {@link MessageModification}. The default adds nothing.
 */
public class HnCustMessageModification {
    public void putMeetingInfo(ContentValues values, String meetingInfo) {
    }
}

package com.android.mail.providers;

import android.content.ContentValues;
import android.text.TextUtils;

/**
 * Customised {@link HnCustMessageModification}: the meeting details of a forwarded invitation go
 * to the provider under the key its customised draft saving reads.
 */
public class HnCustMessageModificationImpl extends HnCustMessageModification {
    private static final String MEETING_INFO = "meetinginfo";

    @Override
    public void putMeetingInfo(ContentValues values, String meetingInfo) {
        if (!TextUtils.isEmpty(meetingInfo)) {
            values.put(MEETING_INFO, meetingInfo);
        }
    }
}

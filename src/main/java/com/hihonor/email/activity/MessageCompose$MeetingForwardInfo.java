/*
 * Keeps a meeting invitation's uid, title and forward values and serializes them into a
 * PackedString under the keys UID, TITLE and FORWARD.
 */
package com.hihonor.email.activity;

import com.android.emailcommon.mail.PackedString;

/**
 * 存储会议邀请信息
 */
final class MessageCompose$MeetingForwardInfo {
    private String uid;
    private String title;
    private String forward;

    MessageCompose$MeetingForwardInfo(String uid, String title, String forward) {
        this.uid = uid;
        this.title = title;
        this.forward = forward;
    }

    public String toPackedString() {
        PackedString.Builder builder = new PackedString.Builder();
        // String.valueOf turns a null uid into the text "null", whereas title and forward are put
        // unchanged.
        builder.put("UID", String.valueOf(uid));
        builder.put("TITLE", title);
        builder.put("FORWARD", forward);
        return builder.toString();
    }
}

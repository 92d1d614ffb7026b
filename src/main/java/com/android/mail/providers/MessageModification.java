/*
 * Static helpers that each put one draft field into a caller's ContentValues under a fixed column
 * key. The caller builds a single ContentValues by calling whichever helpers apply, then hands it
 * on. No state is kept, so the helpers may be called in any order. A later call for the same key
 * replaces the earlier value.
 */
package com.android.mail.providers;

import android.content.ContentValues;
import android.text.TextUtils;

/**
 * Fills the values of a draft that the compose screens hand to the provider's "save_message" and
 * "send_message" calls, under the provider's message column names.
 */
public final class MessageModification {
    /**
     * The three address keys hold one comma-joined string rather than an array; the put*Addresses
     * helpers below build that string.
     */
    public static final String TO = "toAddresses";
    public static final String CC = "ccAddresses";
    public static final String BCC = "bccAddresses";
    public static final String FROM = "fromAddress";
    public static final String REPLY_TO = "replyToAddress";
    public static final String IN_REPLY_TO = "inReplyTo";
    public static final String REFERENCES = "references";
    public static final String SUBJECT = "subject";
    public static final String BODY_HTML = "bodyHtml";
    public static final String BODY_TEXT = "bodyText";
    public static final String QUOTE_START_POS = "quotedTextStartPos";
    public static final String FORWARD = "forward";
    public static final String APPEND_REF_MESSAGE_CONTENT = "appendRefMessageContent";
    public static final String DRAFT_TYPE = "draftType";
    public static final String REF_MESSAGE_ID = "refMessageId";
    public static final String MEETING_INFO = "meetingInfo";
    public static final String PRIORITY = "priority";
    public static final String FLAGS = "messageFlags";

    /**
     * Private, so the class is used only through its static members.
     */
    private MessageModification() {
    }

    public static void putToAddresses(ContentValues values, String[] addresses) {
        values.put(TO, TextUtils.join(",", addresses));
    }

    public static void putCcAddresses(ContentValues values, String[] addresses) {
        values.put(CC, TextUtils.join(",", addresses));
    }

    public static void putBccAddresses(ContentValues values, String[] addresses) {
        values.put(BCC, TextUtils.join(",", addresses));
    }

    public static void putFromAddress(ContentValues values, String from) {
        values.put(FROM, from);
    }

    public static void putSubject(ContentValues values, String subject) {
        values.put(SUBJECT, subject);
    }

    public static void putReplyTo(ContentValues values, String replyTo) {
        values.put(REPLY_TO, replyTo);
    }

    public static void putInReplyTo(ContentValues values, String inReplyTo) {
        values.put(IN_REPLY_TO, inReplyTo);
    }

    public static void putReferences(ContentValues values, String references) {
        values.put(REFERENCES, references);
    }

    public static void putBodyHtml(ContentValues values, String html) {
        values.put(BODY_HTML, html);
    }

    public static void putBody(ContentValues values, String text) {
        values.put(BODY_TEXT, text);
    }

    /**
     * Stored as a boxed Integer, so whoever reads this key must read it as an integer.
     */
    public static void putQuoteStartPos(ContentValues values, int position) {
        values.put(QUOTE_START_POS, position);
    }

    /**
     * Booleans are stored as Boolean objects in the ContentValues, not as the numbers 0 or 1.
     */
    public static void putForward(ContentValues values, boolean forward) {
        values.put(FORWARD, forward);
    }

    public static void putAppendRefMessageContent(ContentValues values, boolean append) {
        values.put(APPEND_REF_MESSAGE_CONTENT, append);
    }

    public static void putDraftType(ContentValues values, int draftType) {
        values.put(DRAFT_TYPE, draftType);
    }

    /**
     * Takes the referenced message as a uri string and stores it unchanged, not as a numeric id.
     */
    public static void putRefMessageId(ContentValues values, String uri) {
        values.put(REF_MESSAGE_ID, uri);
    }

    public static void putMeetingInfo(ContentValues values, String meetingInfo) {
        values.put(MEETING_INFO, meetingInfo);
    }

    public static void putPriority(ContentValues values, int priority) {
        values.put(PRIORITY, priority);
    }

    /**
     * The flags int is stored as given; no bits are added or masked here.
     */
    public static void putFlags(ContentValues values, int flags) {
        values.put(FLAGS, flags);
    }
}

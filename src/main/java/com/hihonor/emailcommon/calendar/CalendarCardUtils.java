/*
 * Turns a message's calendar attachment into meeting details stored on that message. The handle
 * methods check the attachment's MIME type against three calendar types and decide whether to
 * parse it. The attachment's content URI goes to CalendarParser, and saveCalendarInfo writes the
 * resulting packed string into the message's meetingInfo column along with an extra flag bit.
 * handleAttachment decides by counting the message's own calendar attachments, while
 * handleAttachmentWithCalendarFlag relies on the caller's flag instead.
 */
package com.hihonor.emailcommon.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.EmailContent.Message;

/**
 * This class encapsulates simple methods and constants used by email calendar to check the status
 * of messages and attachments. It is not meant to be a general purpose utils class.
 */

public class CalendarCardUtils {

    private static final String TAG = "CalendarCardUtils";

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private CalendarCardUtils() {
    }

    /**
     * parse uri type attachment and get meetingInfo string
     *
     * @param context
     * @param attachment
     * @return meetingInfoStr
     */
    private static String parseAttachment(Context context, Attachment attachment){
        // An attachment with no content URI yields an empty string, which saveCalendarInfo then
        // treats as nothing to write.
        String result = "";
        CalendarParser parser;
        if (TextUtils.isEmpty(attachment.contentUri)) {
            LogUtils.w(TAG, "uri is null");
            return result;
        }

        Uri uri = Uri.parse(attachment.getContentUri());
        parser = new CalendarParser();
        result = parser.parseCalendarUri(context, uri);
        return result;
    }

    private static ContentValues buildMeetingValues(String meetingInfoStr, Message message){
        ContentValues cv = new ContentValues();
        cv.put("meetingInfo", meetingInfoStr);
        // Keeps every existing flag bit and adds 0x200; for example flags 0x1 become 0x201, and a
        // message that already has the bit keeps the same value.
        int flags = message.flags | 0x200;
        cv.put("flags", flags);
        return cv;
    }

    private static boolean isCalendarMimeType(String mimeType){
        // Matching ignores case, so TEXT/CALENDAR counts; a null type never matches because
        // equalsIgnoreCase returns false for null.
        return "text/calendar".equalsIgnoreCase(mimeType)
                || "text/x-calendar".equalsIgnoreCase(mimeType)
                || "text/x-vcalendar".equalsIgnoreCase(mimeType);
    }

    private static boolean hasSingleCalendarAttachment(Context context, long messageId){
        int calendarCount = 0;
        Attachment[] attachments = Attachment.restoreAttachmentsWithMessageId(context, messageId);
        for (Attachment attachment : attachments) {
            String mimeType = attachment.mimeType;
            if (!TextUtils.isEmpty(mimeType) && isCalendarMimeType(mimeType)){
                calendarCount++;
            }
        }
        // Exactly one is required: zero calendar attachments, or two or more, both give false, so
        // a message carrying several invites is not turned into a card.
        return 1 == calendarCount;
    }

    private static void parseAttachmentToCard(Context context, Attachment attachment){
        LogUtils.d(TAG, "parseCalendarFileToCard");
        String meetingInfoStr = parseAttachment(context, attachment);
        // The attachment's messageKey links the parsed result back to its owning message.
        saveCalendarInfo(context, meetingInfoStr, attachment.messageKey);
    }

    /**
     * Handle connected attachment
     */
    public static void handleAttachment(Context context, Attachment attachment) {
        String errMsg = null;
        if (null == context || null == attachment) {
            errMsg = "context or attachment is null";
        } else if (isCalendarMimeType(attachment.mimeType)){
            // The count covers all stored attachments of the whole message, so this attachment's
            // own type check is not enough on its own.
            if (hasSingleCalendarAttachment(context, attachment.messageKey)) {
                parseAttachmentToCard(context, attachment);
                return;
            }
            errMsg = "attachment mimeType is " + attachment.mimeType;
        } else {
            errMsg = "attachment mimeType is " + attachment.mimeType;
        }
        LogUtils.w(TAG, errMsg);
    }

    /**
     * Handle connected attachment
     */
    public static void handleAttachmentWithCalendarFlag(Context context,
            Attachment attachment, boolean hasMultipleCalendars) {
        String errMsg;
        // Unlike handleAttachment, no database count is made and the caller's hasMultipleCalendars
        // flag stands in for it; a null context or attachment is logged under the same flag
        // message.
        if (null != context && null != attachment && !hasMultipleCalendars){
            if (isCalendarMimeType(attachment.mimeType)) {
                parseAttachmentToCard(context, attachment);
                return;
            }
            errMsg = "attachment mimeType is " + attachment.mimeType;
        } else {
            errMsg = "hasMultipleCalendars " + hasMultipleCalendars;
        }
        LogUtils.w(TAG, errMsg);
    }

    /**
     * save meetings info to DB
     *
     * @param context
     * @param meetingInfoStr
     * @param messageId
     */
    public static void saveCalendarInfo(Context context, String meetingInfoStr, long messageId){
        String errMsg;
        // A zero messageId passes this check; only negative ids are rejected.
        if (null == context || TextUtils.isEmpty(meetingInfoStr) || 0 > messageId) {
            errMsg = "context is null or meetingInfo is not empty";
        } else {
            Message msg = Message.restoreMessageWithId(context, messageId);
            if (null != msg) {
                // Existing meeting info is never overwritten, so parsing the same attachment twice
                // updates the message only once.
                if (TextUtils.isEmpty(msg.meetingInfo)){
                    msg.update(context, buildMeetingValues(meetingInfoStr, msg));
                } else {
                    errMsg = "meetingInfo is existed";
                    LogUtils.w(TAG, errMsg);
                }
                return;
            }
            errMsg = "can not find message by id " + messageId;
        }
        LogUtils.w(TAG, errMsg);
    }
}

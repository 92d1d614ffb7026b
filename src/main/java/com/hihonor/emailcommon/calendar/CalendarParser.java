/*
 * Reads an iCalendar file from a content URI and flattens its first VEVENT into a PackedString of
 * meeting fields. parseCalendarUri reads the stream into text. parseEventData then parses it with
 * VCalParser and starts the packed output with VERSION set to 1. addEventProperties adds dates,
 * organizer, attendees, UID, title and location through the helper methods, and title and location
 * pass through readTextProperty and decodeValue to undo transfer encoding or line folding.
 * Failures are logged and turned into an empty string rather than thrown to the caller.
 */
package com.hihonor.emailcommon.calendar;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.codec.DecoderUtil;

/**
 * parse calendar info with uri and save into meetingInfo
 */
public class CalendarParser {

    private static final String TAG = "CalendarParser";

    /**
     * Add some properties to meeting info.
     * @param component VEVENT data
     * @param meetingInfo PackedString to store properties
     */
    private void addEventProperties(
            VCalParser.Component component,
            PackedString.Builder meetingInfo) {

        // Dates go first; a bad date is caught inside addDateFields, so the organizer and
        // remaining fields are still added.
        addDateFields(component, meetingInfo);

        addOrganizerAndAttendees(component, meetingInfo);

        // Go ahead and copy most other fields
        Optional<VCalParser.Property> prop = component.getProperty("UID");
        if (prop.isPresent()) {
            // UID is copied raw, without the decoding applied to the title and location below.
            meetingInfo.put("UID", prop.get().getValue());
        }

        prop = component.getProperty("SUMMARY");
        if (prop.isPresent()) {
            meetingInfo.put("TITLE", readTextProperty(prop.get()));
        }

        prop = component.getProperty("LOCATION");
        if (prop.isPresent()) {
            meetingInfo.put("LOC", readTextProperty(prop.get()));
        }
    }

    private void addOrganizerAndAttendees(
            VCalParser.Component component,
            PackedString.Builder meetingInfo) {

        // Organizer and Attendees
        Optional<VCalParser.Property> prop = component.getProperty("ORGANIZER");
        if (prop.isPresent()) {
            // Stored as the string form of the Address built from the organizer's value and its CN
            // parameter.
            meetingInfo.put("ORGMAIL",
                    parseAttendee(prop.get()).toString());
        }

        List<VCalParser.Property> propList = component.getProperties("ATTENDEE");
        // No ATTENDEE lines means no ATTENDEE key at all, rather than an empty value.
        if (null == propList || 0 >= propList.size()) {
            return;
        }

        int count = propList.size();
        Address[] addresses = new Address[count];
        for (int i = 0; i < count; i++) {
            addresses[i] = parseAttendee(propList.get(i));
        }
        meetingInfo.put("ATTENDEE",
                Address.toString(addresses));
    }

    private void addDateFields(
            VCalParser.Component component,
            PackedString.Builder meetingInfo) {

        // One try covers both dates, so an unparsable DTSTART also leaves DTEND unset.
        try {
            Optional<VCalParser.Property> prop = component.getProperty("DTSTART");
            if (prop.isPresent()) {
                String startValue = prop.get().getValue();
                String start = Utility.formatDateTime(parseIcsTime(startValue));
                meetingInfo.put("DTSTART", start);
                // A start value of at most eight characters has no time part, and that alone marks
                // the event as all-day.
                if (startValue.length() <= 8) {
                    meetingInfo.put("ALLDAY", "1");
                }
            }

            prop = component.getProperty("DTEND");
            if (prop.isPresent()) {
                String end = Utility.formatDateTime(parseIcsTime(prop.get().getValue()));
                meetingInfo.put("DTEND", end);
            }
        } catch (ParseException ce) {
            LogUtils.e(TAG, "time parse error");
        }
    }

    private String decodeValue(String value, String encoding, String charset) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        // The raw value is returned when no charset is known or when the charset equals the
        // encoding name; since readTextProperty defaults charset to UTF-8, an empty charset here
        // can only come from a CHARSET parameter whose value is empty.
        if (TextUtils.isEmpty(charset) || charset.equalsIgnoreCase(encoding)) {
            return value;
        }
        try {
            if ("QUOTED-PRINTABLE".equalsIgnoreCase(encoding)) {
                byte[] buffer = DecoderUtil.decodeBaseQuotedPrintable(value);
                return new String(buffer, charset);
            } else if ("BASE64".equalsIgnoreCase(encoding)) {
                byte[] buffer = DecoderUtil.decodeBase64(value);
                return new String(buffer, charset);
            } else {
                // With no transfer encoding, escaped \n sequences become real newlines first, then
                // folded lines are unfolded by removing each CRLF followed by a space or tab.
                value = value.replace("\\n", "\n");
                value = value.replaceAll("\r\n ", "");
                value = value.replaceAll("\r\n\t", "");
                return value;
            }
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG,
                    "unsupported encoding " + encoding + " target " + charset);
            // On an unsupported charset the still-encoded value is returned rather than nothing.
            return value;
        }
    }

    private long parseIcsTime(String timeString) throws ParseException {
        // A date-time without a Z gets one appended, so such times are parsed as UTC; date-only
        // values have no T and are passed on unchanged.
        if (timeString.indexOf("T") > 0 && !timeString.contains("Z")) {
            timeString += "Z";
        }
        return Utility.parseDateTimeToMillis(timeString);
    }

    private Address parseAttendee(VCalParser.Property prop) {
        List<VCalParser.Parameter> paramList = prop.getParameters("CN");
        String cn = (paramList != null && !paramList.isEmpty())
                ? paramList.get(0).value : null;
        // Lower-casing comes first so any case of the mailto: prefix is stripped, and the stored
        // address ends up lower case.
        String mail = prop.getValue().toLowerCase(Locale.ENGLISH)
                .replace("mailto:", "")
                .trim();
        return new Address(mail, cn);
    }

    private String firstParamValue(List<VCalParser.Parameter> params, String defVal) {
        if (params != null && params.size() > 0){
            return params.get(0).value;
        }
        return defVal;
    }

    private String readTextProperty(VCalParser.Property prop) {
        // With no parameters, encoding is empty and charset is UTF-8, so decodeValue takes its
        // unfolding branch.
        String encoding = firstParamValue(prop.getParameters("ENCODING"), "");
        String charset = firstParamValue(prop.getParameters("CHARSET"), "UTF-8");
        return decodeValue(prop.getValue(), encoding, charset);
    }

    /**
     * parse calendar event data
     *
     * @param eventData VEVENT data
     */
    private String parseEventData(String eventData)
            throws VCalParser.FormatException{
        if (TextUtils.isEmpty(eventData)) {
            LogUtils.w(TAG, "data is empty");
            return "";
        }
        VCalParser vcal = VCalParser.parse(eventData);
        List<VCalParser.Component> components = vcal.getComponents();
        if (null == components || components.isEmpty()) {
            LogUtils.w(TAG, "cannot parse the calendar");
            return "";
        }
        PackedString.Builder builder = new PackedString.Builder();
        // VERSION is always written, so the result is non-empty even when the calendar holds no
        // VEVENT.
        builder.put("VERSION", "1");
        for (VCalParser.Component component : components) {
            if ("VEVENT".equals(component.getName())) {
                addEventProperties(component, builder);
                // Only the first VEVENT is used; later events in the same file are ignored.
                break;
            }
        }
        return builder.toString();
    }

    private String readStreamContent(Context context, Uri uri) throws IOException{
        String icsFileContent = "";
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        try{
            inputStream = context.getContentResolver().openInputStream(uri);
            if (null == inputStream) {
                LogUtils.w(TAG, "cannot read the file");
                return icsFileContent;
            }
            baos = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until read reports end of stream with a negative count.
            byte[] buff = new byte[1024];
            int len;
            while ((len = inputStream.read(buff)) >= 0) {
                baos.write(buff, 0, len);
            }
            // Bytes become text with the platform default charset; CHARSET parameters only matter
            // later, for quoted-printable or Base64 values in decodeValue.
            icsFileContent = baos.toString();
        } catch (SecurityException se){
            // A permission failure is logged and yields the empty string instead of propagating.
            LogUtils.e(TAG, "Permission Denial");
        } finally {
            // Both streams are closed here whether reading succeeded, failed or returned early.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(baos);
        }
        return icsFileContent;
    }

    /**
     * parse file with uri and write result to string
     *
     * @param context
     * @param uri
     * @return string
     */
    public String parseCalendarUri(Context context, Uri uri){
        // Every failure path returns an empty string, and saveCalendarInfo treats that as nothing
        // to save.
        String errMsg = "calendar parse error";
        if (null == context || null == uri){
            errMsg = "context or uri is null";
            LogUtils.w(TAG, errMsg);
            return "";
        }
        try{
            String calStr = readStreamContent(context, uri);
            return parseEventData(calStr);
        } catch (IOException ioe) {
            errMsg = "read failed";
        } catch (VCalParser.FormatException e) {
            // keep the default error message
        }
        // A VCalParser format error reaches here with the default message and returns the same
        // empty result as a read failure.
        LogUtils.e(TAG, errMsg);
        return "";
    }

}

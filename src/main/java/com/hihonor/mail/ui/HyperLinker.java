package com.hihonor.mail.ui;

import android.util.Patterns;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds web addresses, email addresses, phone numbers and dates in the text of a message body
 * and turns them into links.
 */
public class HyperLinker {
    /** The text between two tags of an HTML body. */
    public static final Pattern NODE_CONTENT_PATTERN = Pattern.compile("(?<=>)[^<>]+(?=<)");
    public static final Pattern WEB_URL_PATTERN = Patterns.WEB_URL;
    /** A phone number: an optional +, then digits with spaces, dots, dashes or brackets between them. */
    public static final Pattern PHONE_PATTERN = Pattern.compile(
            "(\\+?\\(?\\d{1,4}\\)?[\\s.-]?)?(\\d[\\s.-]?){6,19}\\d");
    /** Text that looks like a number but is not one to call: dates, times, decimals, versions. */
    public static final Pattern NOT_PHONE_PATTERN = Pattern.compile(
            "\\d{4}[-/.]\\d{1,2}[-/.]\\d{1,2}|\\d{1,2}:\\d{2}|\\d+\\.\\d+\\.\\d+|\\d+\\.\\d{1,2}\\b");
    /** Digit runs that Linkify should not take for phone numbers (dates and times). */
    public static final Pattern PHONE_EXCLUSION_PATTERN = Pattern.compile(
            "\\d{4}[-/.]\\d{1,2}[-/.]\\d{1,2}|\\d{1,2}:\\d{2}(:\\d{2})?");
    private static final Pattern EMAIL_PATTERN = Patterns.EMAIL_ADDRESS;
    private static final Pattern DATE_PATTERN = Pattern.compile("\\b(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})\\b");

    private HyperLinker() {
    }

    /** Links the web addresses, email addresses and phone numbers of the text. */
    public static String linkifyBody(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        Matcher web = WEB_URL_PATTERN.matcher(text);
        int last = 0;
        while (web.find()) {
            String url = web.group();
            // The domain of an email address is left to the email pass.
            if (web.start() > 0 && text.charAt(web.start() - 1) == '@') {
                continue;
            }
            out.append(linkifyEmailsAndPhones(text.substring(last, web.start())));
            String href = url.contains("://") ? url : "http://" + url;
            out.append("<a href=\"").append(href).append("\">").append(url).append("</a>");
            last = web.end();
        }
        out.append(linkifyEmailsAndPhones(text.substring(last)));
        return out.toString();
    }

    private static String linkifyEmailsAndPhones(String text) {
        StringBuffer out = new StringBuffer();
        Matcher email = EMAIL_PATTERN.matcher(text);
        int last = 0;
        while (email.find()) {
            out.append(linkifyPhones(text.substring(last, email.start())));
            out.append("<a href=\"mailto:").append(email.group()).append("\">").append(email.group()).append("</a>");
            last = email.end();
        }
        out.append(linkifyPhones(text.substring(last)));
        return out.toString();
    }

    private static String linkifyPhones(String text) {
        StringBuffer out = new StringBuffer();
        Matcher phone = PHONE_PATTERN.matcher(text);
        while (phone.find()) {
            String number = phone.group();
            String replacement = NOT_PHONE_PATTERN.matcher(number).find() ? number
                    : "<a href=\"tel:" + number.replaceAll("[\\s.()-]", "") + "\">" + number + "</a>";
            phone.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        phone.appendTail(out);
        return out.toString();
    }

    /** Links the dates (year-month-day) of the text to that day in the calendar. */
    public static String linkifyDate(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuffer out = new StringBuffer();
        Matcher date = DATE_PATTERN.matcher(text);
        while (date.find()) {
            int month = Integer.parseInt(date.group(2));
            int day = Integer.parseInt(date.group(3));
            if (month < 1 || month > 12 || day < 1 || day > 31) {
                date.appendReplacement(out, Matcher.quoteReplacement(date.group()));
                continue;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Integer.parseInt(date.group(1)), month - 1, day);
            if (calendar.get(Calendar.DAY_OF_MONTH) != day) {
                date.appendReplacement(out, Matcher.quoteReplacement(date.group()));
                continue;
            }
            date.appendReplacement(out, Matcher.quoteReplacement("<a href=\"content://com.android.calendar/time/"
                    + calendar.getTimeInMillis() + "\">" + date.group() + "</a>"));
        }
        date.appendTail(out);
        return out.toString();
    }
}

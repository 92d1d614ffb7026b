/*
 * String helpers for quoted mail text: adding, testing and removing a single leading marker
 * character (code 2), locating quote markup in HTML, turning newlines into <br> and normalising
 * <blockquote> opening tags.
 */
package com.hihonor.emailcommon.utility;

import android.text.TextUtils;

import java.util.regex.Pattern;

public final class QuotedTextOperations {
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("\\r?\\n");

    public static String addQuoteMarker(String str) {
        if (hasQuoteMarker(str)) {
            return str;
        }
        return Character.toString((char) 2) + str;
    }

    public static int indexAfterQuoteHeader(String str) {
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        int index = str.indexOf("<div style=\"line-height:1.5\">");
        // 29 is the length of the div tag searched for, so the result points just past it: a tag
        // found at 10 gives 39.
        return index < 0 ? -1 : index + 29;
    }

    public static int indexOfBlockquote(String str, int i) {
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        return str.indexOf("<blockquote>", i);
    }

    public static boolean hasQuoteMarker(String str) {
        if (str == null) {
            return false;
        }
        return str.startsWith(Character.toString((char) 2));
    }

    public static String removeQuoteMarker(String str) {
        if (hasQuoteMarker(str)) {
            return str.substring(1);
        }
        return str;
    }

    public static String convertNewlinesToBr(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Both \r\n and \n become <br>, while a lone \r is kept. Null or empty input gives "",
        // unlike stripBlockquoteAttributes, which returns its input unchanged.
        return NEWLINE_PATTERN.matcher(str).replaceAll("<br>");
    }

    public static String stripBlockquoteAttributes(String str) {
        // Case-insensitive and lazy, so each opening tag up to its first '>' collapses to a bare
        // <blockquote>, and closing tags are untouched.
        return TextUtils.isEmpty(str)
                ? str
                : str.replaceAll("(?i)<blockquote[\\s\\S]*?>", "<blockquote>");
    }
}

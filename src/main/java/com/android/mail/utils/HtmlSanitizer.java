package com.android.mail.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Makes HTML from outside (shared notes, pasted or quoted mail) safe to show and send: scripts
 * and embedded content go, and so do event handler attributes and script urls. The formatting
 * markup stays.
 */
public class HtmlSanitizer {
    /** Elements removed with their content. */
    private static final Pattern DANGEROUS_BLOCKS = Pattern.compile(
            "<(script|iframe|object|embed|applet|frameset|frame|form|noscript)\\b[^>]*>.*?</\\1\\s*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /** Leftover single or unclosed tags of the same elements, and meta/link/base tags. */
    private static final Pattern DANGEROUS_TAGS = Pattern.compile(
            "</?(script|iframe|object|embed|applet|frameset|frame|form|noscript|meta|link|base)\\b[^>]*>",
            Pattern.CASE_INSENSITIVE);
    /** on... event handler attributes, quoted or not. */
    private static final Pattern EVENT_ATTRIBUTES = Pattern.compile(
            "[\\s/]+on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", Pattern.CASE_INSENSITIVE);
    /** Attribute values that run script. */
    private static final Pattern SCRIPT_URLS = Pattern.compile(
            "(href|src|action|background|formaction)\\s*=\\s*"
                    + "(\"\\s*(?:javascript|vbscript|livescript):[^\"]*\""
                    + "|'\\s*(?:javascript|vbscript|livescript):[^']*'"
                    + "|(?:javascript|vbscript|livescript):[^\\s>]*)",
            Pattern.CASE_INSENSITIVE);

    private HtmlSanitizer() {
    }

    public static String sanitizeHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        String result = html;
        String previous;
        do {
            previous = result;
            result = DANGEROUS_BLOCKS.matcher(result).replaceAll("");
            result = DANGEROUS_TAGS.matcher(result).replaceAll("");
            result = EVENT_ATTRIBUTES.matcher(result).replaceAll("");
        } while (!result.equals(previous));
        return SCRIPT_URLS.matcher(result).replaceAll("$1=\"#\"");
    }
}

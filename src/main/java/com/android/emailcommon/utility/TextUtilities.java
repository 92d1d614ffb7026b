package com.android.emailcommon.utility;

import android.text.Html;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for message bodies: HTML to plain text, plain text to HTML, and snippets.
 */
public final class TextUtilities {
    /** The longest snippet kept for a message. */
    public static final int MAX_SNIPPET_LENGTH = 200;

    /** Elements whose content is never shown as text. */
    private static final Pattern NON_TEXT_ELEMENTS = Pattern.compile(
            "<(head|style|script|title)\\b[^>]*>.*?</\\1\\s*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern BODY_CONTENT = Pattern.compile(
            "<body\\b[^>]*>(.*?)(</body\\s*>|$)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern WHITESPACE = Pattern.compile("[\\s\\u00a0\\ufffc]+");

    private TextUtilities() {
    }

    /** The visible text of an HTML fragment or document, with paragraph breaks as newlines. */
    public static String htmlToText(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        String visible = NON_TEXT_ELEMENTS.matcher(html).replaceAll("");
        return Html.fromHtml(visible, Html.FROM_HTML_MODE_LEGACY).toString()
                .replace('\ufffc', ' ').trim();
    }

    /** A one-line preview of plain text: whitespace runs become one space, at most 200 chars. */
    public static String makeSnippetFromPlainText(String text) {
        String snippet = trimSnippet(text);
        if (snippet != null && snippet.length() > MAX_SNIPPET_LENGTH) {
            snippet = snippet.substring(0, MAX_SNIPPET_LENGTH);
        }
        return snippet;
    }

    /** A one-line preview of HTML. */
    public static String makeSnippetFromHtmlText(String html) {
        return makeSnippetFromPlainText(htmlToText(html));
    }

    /** Whitespace runs become one space, and the ends are trimmed; null stays null. */
    public static String trimSnippet(String snippet) {
        if (snippet == null) {
            return null;
        }
        return WHITESPACE.matcher(snippet).replaceAll(" ").trim();
    }

    /** The content of an HTML document's body, ready to embed in another body. */
    public static String processHtml(String html) {
        if (html == null) {
            return "";
        }
        Matcher matcher = BODY_CONTENT.matcher(html);
        String content = matcher.find() ? matcher.group(1) : html;
        return NON_TEXT_ELEMENTS.matcher(content).replaceAll("").trim();
    }

    /** Plain text as HTML: special characters escaped and line breaks as br. */
    public static String textToHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\r':
                    if (i + 1 < length && text.charAt(i + 1) == '\n') {
                        i++;
                    }
                    sb.append("<br>");
                    break;
                case '\n':
                    sb.append("<br>");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Cuts the quoted earlier message off an HTML reply: everything from the quote header line
     * as the app writes it, the header text between its dashes ("-------- Original message
     * --------"), or from the first blockquote, whichever comes first.
     *
     * @param html the reply body
     * @param quoteHeader the text the app puts before a quoted message; may be null
     */
    public static String stripQuotedText(String html, String quoteHeader) {
        if (html == null) {
            return null;
        }
        Matcher blockquote = Pattern.compile("<blockquote", Pattern.CASE_INSENSITIVE).matcher(html);
        int cut = blockquote.find() ? blockquote.start() : -1;
        if (!TextUtils.isEmpty(quoteHeader)) {
            int header = html.indexOf("-------- " + quoteHeader + " --------");
            if (header >= 0 && (cut < 0 || header < cut)) {
                cut = header;
            }
        }
        return cut < 0 ? html : html.substring(0, cut);
    }
}

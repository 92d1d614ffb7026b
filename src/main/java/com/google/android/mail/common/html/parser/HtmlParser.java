/*
 * Tokenizes an HTML string in one left-to-right pass. parse gathers ordinary characters as pending
 * text; at a '<' that opens markup it flushes that text and hands off to readMarkup. readMarkup
 * skips comments and declarations and reads a tag name with its attributes through readAttribute;
 * for no-text elements such as script, readRawContent takes everything up to the matching end tag.
 * Text and attribute values go through decode, which resolves character references with the
 * ENTITIES table. Input, cursor and output live in instance fields that each parse call resets, so
 * one instance handles one parse at a time.
 */
package com.google.android.mail.common.html.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A forgiving HTML tokenizer: turns markup into start tags, end tags and text. Comments,
 * doctypes and processing instructions are dropped; the content of script and style is kept as
 * one text node; malformed markup is read as text.
 */
public class HtmlParser {
    private static final Map<String, Integer> ENTITIES = new HashMap<String, Integer>();

    static {
        String[] names = {"amp", "lt", "gt", "quot", "apos", "nbsp", "copy", "reg", "trade",
                "hellip", "mdash", "ndash", "lsquo", "rsquo", "ldquo", "rdquo", "bull", "middot",
                "laquo", "raquo", "euro", "pound", "yen", "cent", "sect", "deg", "times",
                "divide"};
        // The codes pair with the names by index, so both arrays must keep the same length and
        // order.
        int[] codes = {'&', '<', '>', '"', '\'', 0xA0, 0xA9, 0xAE, 0x2122, 0x2026, 0x2014,
                0x2013, 0x2018, 0x2019, 0x201C, 0x201D, 0x2022, 0xB7, 0xAB, 0xBB, 0x20AC, 0xA3,
                0xA5, 0xA2, 0xA7, 0xB0, 0xD7, 0xF7};
        for (int i = 0; i < names.length; i++) {
            ENTITIES.put(names[i], codes[i]);
        }
    }

    /**
     * Input, cursor and output of the current parse, reset when it starts.
     */
    private String mHtml;
    private int mPos;
    private List<HtmlDocument.Node> mNodes;

    /** Parses the markup into a document. */
    public HtmlDocument parse(String html) {
        mHtml = html == null ? "" : html;
        mPos = 0;
        mNodes = new ArrayList<HtmlDocument.Node>();
        StringBuilder text = new StringBuilder();
        while (mPos < mHtml.length()) {
            char c = mHtml.charAt(mPos);
            // A '<' not followed by a letter, '/', '!' or '?' stays text, e.g. "a < b" or a
            // trailing '<'.
            if (c == '<' && startsMarkup()) {
                flushText(text);
                readMarkup();
            } else {
                text.append(c);
                mPos++;
            }
        }
        flushText(text);
        return new HtmlDocument(mNodes);
    }

    /** True when the '<' at the position opens a tag, an end tag, a comment or a declaration. */
    private boolean startsMarkup() {
        if (mPos + 1 >= mHtml.length()) {
            return false;
        }
        char next = mHtml.charAt(mPos + 1);
        return Character.isLetter(next) || next == '/' || next == '!' || next == '?';
    }

    private void flushText(StringBuilder text) {
        if (text.length() > 0) {
            mNodes.add(new HtmlDocument.Text(decode(text.toString())));
            text.setLength(0);
        }
    }

    private void readMarkup() {
        if (mHtml.startsWith("<!--", mPos)) {
            int end = mHtml.indexOf("-->", mPos + 4);
            // An unterminated comment swallows the rest of the input.
            mPos = end < 0 ? mHtml.length() : end + 3;
            return;
        }
        // Safe because startsMarkup guaranteed a character after the '<'.
        char second = mHtml.charAt(mPos + 1);
        if (second == '!' || second == '?') {
            int end = mHtml.indexOf('>', mPos);
            mPos = end < 0 ? mHtml.length() : end + 1;
            return;
        }
        boolean endTag = second == '/';
        int p = mPos + (endTag ? 2 : 1);
        int nameStart = p;
        while (p < mHtml.length() && isNameChar(mHtml.charAt(p))) {
            p++;
        }
        // Only an end tag can reach here, since startsMarkup required a letter after a plain '<'.
        if (p == nameStart) {
            // "</ >" and the like: not a tag, skip it.
            int end = mHtml.indexOf('>', mPos);
            mPos = end < 0 ? mHtml.length() : end + 1;
            return;
        }
        HTML.Element element = HTML4.getElement(mHtml.substring(nameStart, p));
        List<HtmlDocument.TagAttribute> attributes = new ArrayList<HtmlDocument.TagAttribute>();
        boolean selfTerminating = false;
        while (p < mHtml.length() && mHtml.charAt(p) != '>') {
            char c = mHtml.charAt(p);
            if (Character.isWhitespace(c)) {
                p++;
            } else if (c == '/') {
                selfTerminating = true;
                p++;
            } else {
                // A '/' counts only when no attribute follows it: <br/> is self-terminating, <a /
                // href=x> is not.
                selfTerminating = false;
                p = readAttribute(p, attributes);
            }
        }
        // An unclosed tag at the end of the input leaves the cursor at the end.
        mPos = Math.min(p + 1, mHtml.length());
        if (endTag) {
            // Attributes of an end tag are read but dropped.
            mNodes.add(new HtmlDocument.EndTag(element));
            return;
        }
        mNodes.add(new HtmlDocument.Tag(element, attributes, selfTerminating));
        // Skipped for <script/>, which has no content.
        if (element.hasNoText() && !selfTerminating) {
            readRawContent(element);
        }
    }

    /** Reads name[=value] from p; returns the position after it. */
    private int readAttribute(int p, List<HtmlDocument.TagAttribute> attributes) {
        int start = p;
        while (p < mHtml.length() && !Character.isWhitespace(mHtml.charAt(p))
                && "=>/".indexOf(mHtml.charAt(p)) < 0) {
            p++;
        }
        if (p == start) {
            // Only '=' reaches here, e.g. in <a =x>; skipping one character keeps the loop moving.
            return p + 1;
        }
        String name = mHtml.substring(start, p);
        while (p < mHtml.length() && Character.isWhitespace(mHtml.charAt(p))) {
            p++;
        }
        String value = "";
        if (p < mHtml.length() && mHtml.charAt(p) == '=') {
            p++;
            while (p < mHtml.length() && Character.isWhitespace(mHtml.charAt(p))) {
                p++;
            }
            // Quoted values may hold spaces and '>'; an unterminated quote runs to the end of the
            // input.
            if (p < mHtml.length() && (mHtml.charAt(p) == '"' || mHtml.charAt(p) == '\'')) {
                char quote = mHtml.charAt(p);
                int end = mHtml.indexOf(quote, p + 1);
                end = end < 0 ? mHtml.length() : end;
                value = mHtml.substring(p + 1, end);
                p = Math.min(end + 1, mHtml.length());
            } else {
                // Unquoted values end at whitespace or '>', so href=a/b keeps its slash.
                int valueStart = p;
                while (p < mHtml.length() && !Character.isWhitespace(mHtml.charAt(p))
                        && mHtml.charAt(p) != '>') {
                    p++;
                }
                value = mHtml.substring(valueStart, p);
            }
        }
        attributes.add(new HtmlDocument.TagAttribute(new HTML.Attribute(name, 0), decode(value)));
        return p;
    }

    /** The content of script, style and the like runs to its end tag and is kept undecoded. */
    private void readRawContent(HTML.Element element) {
        // Matched case-insensitively, so </SCRIPT> also ends a script. Without an end tag the rest
        // of the input becomes raw text; the end tag itself is read by the next pass of parse.
        String endTag = "</" + element.getName();
        int end = mPos;
        while (end < mHtml.length()
                && !mHtml.regionMatches(true, end, endTag, 0, endTag.length())) {
            end++;
        }
        // Empty content, as in <style></style>, adds no node.
        if (end > mPos) {
            mNodes.add(new HtmlDocument.Text(mHtml.substring(mPos, end)));
        }
        mPos = end;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == ':';
    }

    /** Decodes character references: named, decimal and hexadecimal. */
    static String decode(String s) {
        int amp = s.indexOf('&');
        if (amp < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (amp >= 0) {
            sb.append(s, i, amp);
            int semi = s.indexOf(';', amp);
            // A reference needs a ';' within ten characters of the '&': "&amp;" has it at distance
            // 4. Longer or unterminated references are left as they are.
            int code = semi < 0 || semi - amp > 10 ? -1 : codeOf(s.substring(amp + 1, semi));
            // Zero, unknown names and values beyond the Unicode range fail; the '&' is then copied
            // and scanning resumes after it, so "a&lt;b&x" becomes "a<b&x".
            if (code > 0 && code <= Character.MAX_CODE_POINT) {
                sb.appendCodePoint(code);
                i = semi + 1;
            } else {
                sb.append('&');
                i = amp + 1;
            }
            amp = s.indexOf('&', i);
        }
        sb.append(s, i, s.length());
        return sb.toString();
    }

    private static int codeOf(String reference) {
        try {
            // Hex and decimal forms: "#x41" and "#65" both give 65. Numbers too large for an int
            // throw and yield -1.
            if (reference.startsWith("#x") || reference.startsWith("#X")) {
                return Integer.parseInt(reference.substring(2), 16);
            }
            if (reference.startsWith("#")) {
                return Integer.parseInt(reference.substring(1));
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        // Named lookup is case-sensitive, so "AMP" is not found.
        Integer code = ENTITIES.get(reference);
        return code == null ? -1 : code;
    }
}

package com.android.email.mail.internet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailHtmlUtil {
    /**
     * Matches a single <, > or &, a run of two or more spaces, or a line break with an optional
     * leading \r. Single spaces never match and are copied as they are.
     */
    private static final Pattern HTML_SPECIAL_PATTERN =
            Pattern.compile("[<>&]| {2,}|\r?\n");

    // Utility class. Do not construct
    private EmailHtmlUtil() {
    }

    /**
     * Escape the HTML special characters such as <, >, etc, handle whitespaces, and turn linebreaks
     * into <br>s
     */
    public static String escapeForHtml(String s) {
        Matcher m = HTML_SPECIAL_PATTERN.matcher(s);
        // With no match the input string itself is returned and no builder is made.
        if (!m.find()) {
            return s;
        } else {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            do {
                int start = m.start();
                sb.append(s.substring(i, start));
                i = m.end();
                // Only the first character of the match picks the case, so \r\n gives one <br>,
                // not two.
                int c = s.codePointAt(start);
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
                    case '\r':
                    case '\n':
                        sb.append("<br>");
                        break;
                    case ' ':
                        // Convert a whitespace run of length > 1 into a series of &nbsp;'s, except
                        // for one normal space at the end.
                        int spaces = i - start;
                        // Three spaces give spaces = 3, so the output is "&nbsp;&nbsp; ".
                        for (int j = 1; j < spaces; j++) {
                            sb.append("&nbsp;");
                        }
                        sb.append(" ");
                        break;
                }
            } while (m.find());
            sb.append(s.substring(i));
            return sb.toString();
        }
    }
}

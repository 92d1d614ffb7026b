package com.hihonor.emailcommon.calendar;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds an iCalendar (RFC 5545) document in memory: one "NAME:value" line per call, text values
 * escaped, long lines folded at 75 bytes, CRLF line ends.
 */
public class SimpleIcsWriter {
    private static final int MAX_LINE_BYTES = 75;

    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    /** Writes BEGIN:name. */
    public void writeBeginTag(String name) {
        writeTag("BEGIN", name);
    }

    /** Writes END:name. */
    public void writeEndTag(String name) {
        writeTag("END", name);
    }

    /**
     * Writes one property. The free-text properties (SUMMARY, DESCRIPTION, LOCATION, COMMENT)
     * have their backslashes, commas, semicolons and line breaks escaped.
     */
    public void writeTag(String name, String value) {
        if (value == null) {
            return;
        }
        if ("SUMMARY".equals(name) || "DESCRIPTION".equals(name) || "LOCATION".equals(name)
                || "COMMENT".equals(name)) {
            value = escapeText(value);
        }
        writeLine(name + ":" + value);
    }

    private static String escapeText(String text) {
        return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
    }

    /** Writes the line, folding it so that no physical line passes 75 bytes. */
    private void writeLine(String line) {
        int lineBytes = 0;
        for (int i = 0; i < line.length(); ) {
            int codePoint = line.codePointAt(i);
            byte[] bytes = new String(Character.toChars(codePoint))
                    .getBytes(StandardCharsets.UTF_8);
            if (lineBytes + bytes.length > MAX_LINE_BYTES) {
                mBuffer.write('\r');
                mBuffer.write('\n');
                mBuffer.write(' ');
                lineBytes = 1;
            }
            mBuffer.write(bytes, 0, bytes.length);
            lineBytes += bytes.length;
            i += Character.charCount(codePoint);
        }
        mBuffer.write('\r');
        mBuffer.write('\n');
    }

    /** The document so far, as UTF-8 bytes. */
    public byte[] getBytes() {
        return mBuffer.toByteArray();
    }

    @Override
    public String toString() {
        return new String(getBytes(), StandardCharsets.UTF_8);
    }
}

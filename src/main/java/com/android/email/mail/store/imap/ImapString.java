/*
 * Stores a response string as the raw bytes that were read. It offers text, stream, number and
 * date views of those bytes, plus case-insensitive comparisons.
 */
package com.android.email.mail.store.imap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A string element of a response: an atom, a quoted string or a literal. Compared by text,
 * ignoring case.
 */
public class ImapString extends ImapElement {
    /**
     * EMPTY is the shared value that ImapList getters return for a missing or wrong-kind element.
     */
    public static final ImapString EMPTY = new ImapString(new byte[0]);

    private final byte[] data;

    ImapString(byte[] data) {
        this.data = data;
    }

    @Override
    public final boolean isList() {
        return false;
    }

    @Override
    public final boolean isString() {
        return true;
    }

    public final boolean isEmpty() {
        return data.length == 0;
    }

    /**
     * The bytes are decoded as UTF-8 on every call; nothing is cached.
     */
    public String getString() {
        return new String(data, StandardCharsets.UTF_8);
    }

    public InputStream getAsStream() {
        return new ByteArrayInputStream(data);
    }

    /**
     * A null key never matches.
     */
    public final boolean is(String s) {
        return s != null && getString().equalsIgnoreCase(s);
    }

    public final boolean startsWith(String prefix) {
        String s = getString();
        return s.length() >= prefix.length() && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Any text that is not an int gives 0: "NIL", an empty string, or a number above 2147483647.
     */
    public final int getNumberOrZero() {
        try {
            return Integer.parseInt(getString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An INTERNALDATE such as "17-Dec-2026 04:08:33 +0000", or null when it doesn't parse. */
    public final Date getDateOrNull() {
        try {
            // A new formatter is built on each call, so no parsing state is shared between
            // threads. Locale.US lets month names such as "Dec" parse whatever the device locale
            // is.
            return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.US).parse(getString().trim());
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}

package com.android.emailcommon.internet;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The header fields of a MIME entity, in order, with case-insensitive names.
 */
public class MimeHeader {
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    public static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    public static final String HEADER_CONTENT_ID = "Content-ID";

    /** Where a store keeps its own data about a part (for example the IMAP part number). */
    public static final String HEADER_ANDROID_ATTACHMENT_STORE_DATA =
            "X-Android-Attachment-StoreData";

    private static final class Field {
        final String name;
        final String value;

        Field(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    private final ArrayList<Field> mFields = new ArrayList<Field>();

    public void clear() {
        mFields.clear();
    }

    public String getFirstHeader(String name) {
        String[] values = getHeader(name);
        return values == null ? null : values[0];
    }

    public void addHeader(String name, String value) {
        mFields.add(new Field(name, value));
    }

    /** Replaces every field of that name with one field holding the value. */
    public void setHeader(String name, String value) {
        if (name == null || value == null) {
            return;
        }
        removeHeader(name);
        addHeader(name, value);
    }

    /** All values of the named field, or null when it is absent. */
    public String[] getHeader(String name) {
        ArrayList<String> values = new ArrayList<String>();
        for (Field field : mFields) {
            if (field.name.equalsIgnoreCase(name)) {
                values.add(field.value);
            }
        }
        return values.isEmpty() ? null : values.toArray(new String[values.size()]);
    }

    public void removeHeader(String name) {
        for (int i = mFields.size() - 1; i >= 0; i--) {
            if (mFields.get(i).name.equalsIgnoreCase(name)) {
                mFields.remove(i);
            }
        }
    }

    /** Writes "Name: value" lines ending in CRLF; the app's own X-Android-* fields are left out. */
    public void writeTo(OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Field field : mFields) {
            if (field.name.toLowerCase(Locale.ENGLISH).startsWith("x-android-")) {
                continue;
            }
            sb.append(field.name).append(": ").append(field.value).append("\r\n");
        }
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}

package com.android.exchange.adapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a WBXML document for Exchange ActiveSync. Tags are (code page << 6) | token, as in
 * {@link Tags}; a start tag is written when its first content arrives, so a tag ended without
 * content is written as an empty element.
 */
public class Serializer {
    private static final int NOT_PENDING = -1;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int[] tagStack = new int[32];
    private int depth;
    private int pendingTag = NOT_PENDING;
    private int page;

    public Serializer() {
        out.write(0x03); // WBXML 1.3
        out.write(0x01); // unknown public identifier
        out.write(106);  // UTF-8
        out.write(0);    // empty string table
    }

    private void writePending(boolean hasContent) {
        if (pendingTag == NOT_PENDING) {
            return;
        }
        final int newPage = pendingTag >> 6;
        if (newPage != page) {
            page = newPage;
            out.write(0x00);
            out.write(page);
        }
        out.write((pendingTag & 0x3F) | (hasContent ? 0x40 : 0));
        pendingTag = NOT_PENDING;
    }

    public Serializer start(int tag) {
        writePending(true);
        if (depth == tagStack.length) {
            final int[] grown = new int[depth * 2];
            System.arraycopy(tagStack, 0, grown, 0, depth);
            tagStack = grown;
        }
        tagStack[depth++] = tag;
        pendingTag = tag;
        return this;
    }

    public Serializer end() throws IOException {
        if (depth == 0) {
            throw new IOException("end() without start()");
        }
        depth--;
        if (pendingTag != NOT_PENDING) {
            writePending(false);
        } else {
            out.write(0x01);
        }
        return this;
    }

    /** Writes an element with the given text; a null value gives an empty element. */
    public Serializer data(int tag, String value) throws IOException {
        start(tag);
        if (value != null) {
            text(value);
        }
        return end();
    }

    /** Writes an empty element. */
    public Serializer tag(int tag) throws IOException {
        start(tag);
        return end();
    }

    public Serializer text(String value) {
        writePending(true);
        out.write(0x03);
        final byte[] b = value.getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
        out.write(0);
        return this;
    }

    /** Writes length bytes of the stream as opaque data. */
    public Serializer opaque(InputStream is, int length) throws IOException {
        writePending(true);
        out.write(0xC3);
        writeMbInt(length);
        final byte[] buffer = new byte[8192];
        int left = length;
        while (left > 0) {
            final int n = is.read(buffer, 0, Math.min(buffer.length, left));
            if (n < 0) {
                throw new IOException("Opaque data ended " + left + " bytes early");
            }
            out.write(buffer, 0, n);
            left -= n;
        }
        return this;
    }

    /** Checks that every start was ended. */
    public void done() throws IOException {
        if (depth != 0) {
            throw new IOException("Unbalanced tags: " + depth + " still open");
        }
    }

    private void writeMbInt(int value) {
        final byte[] buf = new byte[5];
        int idx = 0;
        do {
            buf[idx++] = (byte) (value & 0x7F);
            value >>>= 7;
        } while (value != 0);
        while (idx > 1) {
            out.write(buf[--idx] | 0x80);
        }
        out.write(buf[0]);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "Serializer[" + out.size() + " bytes, depth " + depth + "]";
    }
}

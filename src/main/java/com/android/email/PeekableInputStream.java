package com.android.email;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * A wrapper around an {@link InputStream} that allows {@link #peek()}ing at
 * the next (single) byte.
 */
public class PeekableInputStream extends InputStream {
    private final InputStream wrapped;
    private boolean peeked;
    private int peekedByte;

    public PeekableInputStream(InputStream in) {
        wrapped = in;
    }

    /**
     * Look at the next byte of data. Returns the byte of data, or -1 if the
     * end of the stream is reached.
     */
    public int peek() throws IOException {
        // An end-of-stream result (-1) is cached as well. The next read returns -1 without calling
        // the wrapped stream again.
        if (!peeked) {
            peekedByte = read();
            peeked = true;
        }
        return peekedByte;
    }

    @Override
    public int read() throws IOException {
        if (!peeked) {
            return wrapped.read();
        } else {
            peeked = false;
            return peekedByte;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (!peeked) {
            return wrapped.read(buffer, offset, length);
        } else {
            // The peeked byte fills buffer[offset] and the wrapped stream fills the remaining
            // length - 1 slots. At end of stream the call still reports 1 byte. Example: 3 more
            // bytes available returns 4.
            peeked = false;
            if (peekedByte == -1) {
                return -1;
            }
            buffer[offset] = (byte) peekedByte;
            int result = wrapped.read(buffer, offset + 1, length - 1);
            if (result == -1) {
                return 1;
            }
            return result + 1;
        }
    }


    /** Human friendly description of the stream */
    @Override
    public String toString() {
        return String.format(Locale.ROOT,
                "PeekableInputStream(in=%s, peeked=%b, peekedByte=%d)",
                wrapped.toString(), peeked, peekedByte);
    }
}

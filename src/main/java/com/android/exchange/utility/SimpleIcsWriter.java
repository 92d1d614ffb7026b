package com.android.exchange.utility;

import com.android.emailcommon.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Collects the contents of an ICS document in an internal buffer.
 */
public class SimpleIcsWriter {
    /**
     * Buffer holding the document.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * Returns the contents of the internal buffer.
     */
    public byte[] getBytes() {
        try {
            // Flushing a ByteArrayOutputStream does nothing. It is kept so getBytes works the same
            // as with any stream.
            buffer.flush();
        } catch (IOException ioe) {
            // flushing an in-memory buffer has nothing to report
        }
        // Returns a copy, so later writes do not change an array already handed out.
        return buffer.toByteArray();
    }

    @Override
    public String toString() {
        // Each call copies the whole buffer. Decoding is done by Utility.bytesToString.
        return Utility.bytesToString(getBytes());
    }
}

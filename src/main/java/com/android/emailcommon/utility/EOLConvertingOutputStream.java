/*
 * Rewrites line endings as the bytes pass through. It remembers only the last byte written.
 */
package com.android.emailcommon.utility;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes every line ending (LF, CR or CRLF) as CRLF, as SMTP and MIME require.
 */
public class EOLConvertingOutputStream extends FilterOutputStream {
    private int mLastChar;

    public EOLConvertingOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int oneByte) throws IOException {
        // A lone LF gets a CR written before it, and any byte after a lone CR gets the missing LF
        // first, so "a\rb" becomes "a\r\nb".
        if (oneByte == '\n' && mLastChar != '\r') {
            super.write('\r');
        } else if (oneByte != '\n' && mLastChar == '\r') {
            super.write('\n');
        }
        super.write(oneByte);
        mLastChar = oneByte;
    }

    @Override
    public void flush() throws IOException {
        // A trailing CR has no following byte yet, so flush completes it to CRLF.
        if (mLastChar == '\r') {
            super.write('\n');
            mLastChar = '\n';
        }
        super.flush();
    }
}

/*
 * Wraps another stream and lets callers read at most a fixed number of bytes from it. Once that
 * many have been consumed, every read returns -1 even if the source has more. Bulk reads also
 * report progress to an optional listener as a percentage.
 */
package com.android.email;

import com.android.emailcommon.mail.Folder.MessageRetrievalListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
* Use setRetrievalListener to receive progress updates.
 */
public class FixedLengthInputStream extends InputStream {
    private final InputStream mIn;
    private final int mLength;
    private MessageRetrievalListener mListener;
    /**
     * Progress is reported only after it rises 5 points above this value, so starting at 10 the
     * first report comes at 15.
     */
    private int mPreviousPercent = 10;
    /**
     * Bytes consumed so far; bulk reads are capped at the bytes left, so it never passes mLength.
     */
    private int mPos;

    public FixedLengthInputStream(InputStream in, int length) {
        mIn = in;
        mLength = length;
    }

    public int getLength() {
        return mLength;
    }

    @Override
    public int available() {
        return mLength - mPos;
    }

    public void setRetrievalListener(MessageRetrievalListener listener) {
        mListener = listener;
    }

    @Override
    public int read() throws IOException {
        // Single-byte reads advance the position but never notify the listener.
        if (mPos < mLength) {
            mPos++;
            return mIn.read();
        } else {
            return -1;
        }
    }

    @Override
    public int read(byte b[]) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte b[], int offset, int length) throws IOException {
        if (mPos < mLength) {
            final int bytesLeft = mLength - mPos;
            // don't try to read more than we have available.
            final int bytesToRead = bytesLeft < length ? bytesLeft : length;
            final int result = mIn.read(b, offset, bytesToRead);
            if (result != -1) {
                mPos += result;
            } else {
                return -1;
            }
            if (mListener != null) {
                // Scales progress from 10 to 90: 10 + 80 * mPos / mLength, so mLength 1000 and
                // mPos 500 give 50.
                int calc = (int) (10.0f + (mPos * 0.8f * 100.0f / mLength));
                if (calc - mPreviousPercent >= 5) {
                    mPreviousPercent = calc;
                    mListener.loadAttachmentProgress(calc);
                }
            }
            return result;
        } else {
            return -1;
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "FixedLengthInputStream(in=%s, length=%d)",
                mIn.toString(), mLength);
    }
}

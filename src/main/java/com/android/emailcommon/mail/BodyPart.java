package com.android.emailcommon.mail;

/**
 * A part that sits inside a {@link Multipart}.
 */
public abstract class BodyPart implements Part {
    protected Multipart mParent;

    public Multipart getParent() {
        return mParent;
    }
}

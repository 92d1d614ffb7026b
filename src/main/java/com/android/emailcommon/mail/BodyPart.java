package com.android.emailcommon.mail;

/**
 * A part that sits inside a {@link Multipart}.
 */
public abstract class BodyPart implements Part {
}

package com.android.emailcommon.mail;

import java.util.ArrayList;

/**
 * What {@link Folder#fetch} should download for each message: whole kinds ({@link Item}) or
 * particular parts.
 */
public class FetchProfile extends ArrayList<Fetchable> {
    private static final long serialVersionUID = 1L;

    public enum Item implements Fetchable {
        /** The flags of the message. */
        FLAGS,
        /** The headers: from, to, subject, date and the like. */
        ENVELOPE,
        /** The MIME structure without the content. */
        STRUCTURE,
        /** The start of the text, enough for a preview. */
        BODY_SANE,
        /** The whole message. */
        BODY
    }

    /** Returns the first part in the profile, or null when it asks for none. */
    public Part getFirstPart() {
        for (Fetchable f : this) {
            if (f instanceof Part) {
                return (Part) f;
            }
        }
        return null;
    }
}

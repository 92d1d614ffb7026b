/*
 * Holds a body's child parts in insertion order: addBodyPart appends, getBodyPart reads by
 * zero-based index and getCount gives the size; nothing here sets mContentType.
 */
package com.android.emailcommon.mail;

import java.util.ArrayList;

/**
 * A body made of several {@link BodyPart}s.
 */
public abstract class Multipart implements Body {
    protected ArrayList<BodyPart> mParts = new ArrayList<BodyPart>();

    protected String mContentType;

    public void addBodyPart(BodyPart part) {
        mParts.add(part);
    }

    public BodyPart getBodyPart(int index) {
        return mParts.get(index);
    }

    public String getContentType() {
        return mContentType;
    }

    public int getCount() {
        return mParts.size();
    }
}

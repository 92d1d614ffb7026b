package com.android.emailcommon.mail;

import java.util.Date;
import java.util.HashSet;

/**
 * A message as a store sees it: a top-level {@link Part} with envelope fields, a server uid, the
 * folder it came from and its flags. It is also a {@link Body}, so it can sit inside another part
 * (message/rfc822).
 */
public abstract class Message implements Part, Body {
    public enum RecipientType {
        TO, CC, BCC
    }

    protected String mUid;

    private HashSet<Flag> mFlags = null;

    protected Date mInternalDate;

    protected Folder mFolder;

    private boolean mAllowIllegal;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public abstract String getSubject() throws MessagingException;

    public abstract void setSubject(String subject) throws MessagingException;

    public Date getInternalDate() {
        return mInternalDate;
    }

    public void setInternalDate(Date internalDate) {
        mInternalDate = internalDate;
    }

    public abstract Date getSentDate() throws MessagingException;

    public abstract Address[] getRecipients(RecipientType type) throws MessagingException;

    public abstract void setRecipients(RecipientType type, Address[] addresses)
            throws MessagingException;

    public abstract Address[] getFrom() throws MessagingException;

    public abstract void setFrom(Address from) throws MessagingException;

    public abstract Address[] getReplyTo() throws MessagingException;

    public abstract String getMessageId() throws MessagingException;

    public boolean isMimeType(String mimeType) throws MessagingException {
        return getContentType().startsWith(mimeType);
    }

    private HashSet<Flag> getFlagSet() {
        if (mFlags == null) {
            mFlags = new HashSet<Flag>();
        }
        return mFlags;
    }

    public Flag[] getFlags() {
        return getFlagSet().toArray(new Flag[0]);
    }

    /** Sets or clears a flag on this copy; stores override it to tell the server too. */
    public void setFlag(Flag flag, boolean set) throws MessagingException {
        if (set) {
            getFlagSet().add(flag);
        } else {
            getFlagSet().remove(flag);
        }
    }

    public boolean isSet(Flag flag) {
        return getFlagSet().contains(flag);
    }

    public void setAllowIllegal(boolean allowIllegal) {
        mAllowIllegal = allowIllegal;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ':' + mUid;
    }
}

/*
 * Keeps one MIME part's header fields in a MimeHeader and its Body, and serializes them with
 * writeTo as headers, a CRLF and the body. The getters read the first value of a field and fill in
 * defaults. Setting a Multipart body copies that multipart's Content-Type, boundary included, into
 * the header, so the boundary in the header matches the one the multipart writes. MimeMessage's
 * parser creates empty instances, fills their headers through addHeader and then sets their body.
 */
package com.android.emailcommon.internet;

import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.BodyPart;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One part of a MIME multipart: its own headers and body.
 */
public class MimeBodyPart extends BodyPart {
    /**
     * Fields stay in the order they were added; every getter here reads the first field of a name,
     * compared case-insensitively.
     */
    protected final MimeHeader mHeader = new MimeHeader();

    protected Body mBody;

    /**
     * Only setSize changes this, so it stays 0 until a store records a size; nothing computes it
     * from the body.
     */
    protected int mSize;

    public MimeBodyPart() throws MessagingException {
        this(null);
    }

    public MimeBodyPart(Body body) throws MessagingException {
        this(body, null);
    }

    /**
     * The given type is set before setBody, so a Multipart body then replaces it with the
     * multipart's own Content-Type.
     */
    public MimeBodyPart(Body body, String mimeType) throws MessagingException {
        if (mimeType != null) {
            setHeader(MimeHeader.HEADER_CONTENT_TYPE, mimeType);
        }
        setBody(body);
    }

    @Override
    public void addHeader(String name, String value) throws MessagingException {
        mHeader.addHeader(name, value);
    }

    @Override
    public void setHeader(String name, String value) throws MessagingException {
        mHeader.setHeader(name, value);
    }

    @Override
    public String[] getHeader(String name) throws MessagingException {
        return mHeader.getHeader(name);
    }

    @Override
    public Body getBody() throws MessagingException {
        return mBody;
    }

    /** Sets the body; a multipart body also sets this part's Content-Type to its own. */
    @Override
    public void setBody(Body body) throws MessagingException {
        mBody = body;
        if (body instanceof Multipart) {
            setHeader(MimeHeader.HEADER_CONTENT_TYPE, ((Multipart) body).getContentType());
        }
    }

    @Override
    public String getContentType() throws MessagingException {
        String contentType = mHeader.getFirstHeader(MimeHeader.HEADER_CONTENT_TYPE);
        // With no Content-Type field this falls back to text/plain, so getMimeType and isMimeType
        // always get a non-null string to work on.
        return contentType == null ? "text/plain" : contentType;
    }

    @Override
    public String getDisposition() throws MessagingException {
        return mHeader.getFirstHeader(MimeHeader.HEADER_CONTENT_DISPOSITION);
    }

    /** The Content-ID without its angle brackets, or null. */
    @Override
    public String getContentId() throws MessagingException {
        return stripContentId(mHeader.getFirstHeader(MimeHeader.HEADER_CONTENT_ID));
    }

    static String stripContentId(String contentId) {
        if (contentId == null) {
            return null;
        }
        // Each bracket is removed on its own: " <abc@host> " trims to "<abc@host>" and becomes
        // "abc@host", while "<abc" becomes "abc".
        return contentId.trim().replaceAll("^<|>$", "");
    }

    @Override
    public String getMimeType() throws MessagingException {
        return MimeUtility.getHeaderParameter(getContentType(), null);
    }

    @Override
    public boolean isMimeType(String mimeType) throws MessagingException {
        // The comparison ignores case, so a part of type "TEXT/HTML" matches "text/html".
        return getMimeType().equalsIgnoreCase(mimeType);
    }

    /** The size the server gave for this part (its encoded size), as a store recorded it. */
    public void setSize(int size) {
        mSize = size;
    }

    @Override
    public int getSize() throws MessagingException {
        return mSize;
    }

    /** Writes the headers, a blank line and the body. */
    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        mHeader.writeTo(out);
        // The blank line is written even when there is no body, so the header block is always
        // closed.
        out.write("\r\n".getBytes("US-ASCII"));
        if (mBody != null) {
            mBody.writeTo(out);
        }
    }
}

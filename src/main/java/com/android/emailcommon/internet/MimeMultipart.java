package com.android.emailcommon.internet;

import com.android.emailcommon.mail.BodyPart;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A multipart body (mixed, alternative, related, signed...) with its boundary.
 */
public class MimeMultipart extends Multipart {
    protected String mPreamble;

    protected String mBoundary;

    protected String mSubType;

    /** A new multipart/mixed with a fresh boundary. */
    public MimeMultipart() throws MessagingException {
        mBoundary = "=_" + UUID.randomUUID().toString().replace("-", "");
        setSubType("mixed");
    }

    /** A multipart read from a message: the subtype and boundary come from its Content-Type. */
    public MimeMultipart(String contentType) throws MessagingException {
        mContentType = contentType;
        String mimeType = MimeUtility.getHeaderParameter(contentType, null);
        mSubType = mimeType.substring(mimeType.indexOf('/') + 1);
        mBoundary = MimeUtility.getHeaderParameter(contentType, "boundary");
        if (mBoundary == null) {
            throw new MessagingException("MultiPart does not contain boundary: " + contentType);
        }
    }

    public void setPreamble(String preamble) {
        mPreamble = preamble;
    }

    /** Sets the subtype ("mixed", "alternative"...) and so the Content-Type. */
    public void setSubType(String subType) throws MessagingException {
        mSubType = subType;
        mContentType = String.format("multipart/%s; boundary=\"%s\"", subType, mBoundary);
    }

    /** The subtype, such as "alternative". */
    public String getSubTypeForTest() {
        return mSubType;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        if (mPreamble != null) {
            out.write((mPreamble + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (BodyPart bodyPart : mParts) {
            out.write(("--" + mBoundary + "\r\n").getBytes(StandardCharsets.US_ASCII));
            bodyPart.writeTo(out);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        out.write(("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    /** The whole multipart as written by {@link #writeTo}. */
    @Override
    public InputStream getInputStream() throws MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new MessagingException("Unable to write multipart", e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }
}

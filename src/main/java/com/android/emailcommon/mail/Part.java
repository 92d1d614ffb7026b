/*
 * Declares what every MIME entity offers: header access, content type, disposition and id, size, a
 * replaceable Body and writing itself to a stream; Message implements it for the top-level entity.
 */
package com.android.emailcommon.mail;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A MIME entity: headers and a {@link Body}.
 */
public interface Part extends Fetchable {
    void addHeader(String name, String value) throws MessagingException;

    void setHeader(String name, String value) throws MessagingException;

    Body getBody() throws MessagingException;

    String getContentType() throws MessagingException;

    String getDisposition() throws MessagingException;

    String getContentId() throws MessagingException;

    String[] getHeader(String name) throws MessagingException;

    int getSize() throws MessagingException;

    boolean isMimeType(String mimeType) throws MessagingException;

    String getMimeType() throws MessagingException;

    void setBody(Body body) throws MessagingException;

    /**
     * Can fail on the stream itself (IOException) or while producing the content
     * (MessagingException).
     */
    void writeTo(OutputStream out) throws IOException, MessagingException;
}

package com.android.mail.ui;

/**
 * The minimal view of a message needed to render it: id, body text and whether that body is HTML.
 */
public interface HtmlMessage {

    /**
     * @return The unique id for this message.
     */
    long getId();

    /**
     * @return The message body.
     */
    String getBody();

    /**
     * @return Whether the message body is HTML.
     */
    boolean isHtml();

}

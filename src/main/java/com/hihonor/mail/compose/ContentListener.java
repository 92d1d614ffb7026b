package com.hihonor.mail.compose;

/**
 * A listener for keeping track of HTML content.
 */
public interface ContentListener {
    /**
     * Notification for content changes.
     */
    void onContentChanged();
}

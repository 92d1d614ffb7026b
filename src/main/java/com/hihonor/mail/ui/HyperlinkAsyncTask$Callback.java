package com.hihonor.mail.ui;

/**
 * Receives the linkified HTML on the UI thread.
 */
public interface HyperlinkAsyncTask$Callback {
    void onBodyReady(String body);
}

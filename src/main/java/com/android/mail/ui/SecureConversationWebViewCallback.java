package com.android.mail.ui;

import com.hihonor.mail.ui.MessageWebViewListener;

/**
 * Links a conversation's web view touch and long-press listener to the controller showing it.
 */
public class SecureConversationWebViewCallback implements MessageWebViewListener.MessageWebViewListenerCallback {
    private final SecureConversationViewController controller;

    public SecureConversationWebViewCallback(SecureConversationViewController controller) {
        this.controller = controller;
    }
}

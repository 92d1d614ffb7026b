package com.android.mail.ui;

import android.webkit.JavascriptInterface;

import com.android.baseutils.LogUtils;

/**
 * The html body pushes to the app via a JavaScript bridge.
 */
public class MailJsBridge {

    private static final String TAG = "MailJsBridge";

    /**
     * Protected so subclasses can reach the controller.
     */
    protected SecureConversationViewController mCallback;

    public MailJsBridge(SecureConversationViewController callback) {
        mCallback = callback;
    }

    /**
     * Called when the content is ready.
     */
    @JavascriptInterface
    public void onContentReady() {
        // The page's script calls these methods; each one needs @JavascriptInterface to be
        // callable from the WebView.
        LogUtils.d(TAG, "onContentReady->enter");
    }

    /**
     * Called when the web content geometry changes.
     */
    @JavascriptInterface
    public void onWebContentGeometryChange(final String[] topStrings, final String[] bottomStrings) {
        // The geometry arrays are not logged.
        LogUtils.d(TAG, "onWebContentGeometryChange-> overlayTopStrs=, overlayBottomStrs");
    }

    /**
     * @param messageId The message to get the sender.
     * @return Always an empty string.
     */
    @JavascriptInterface
    public String getMessageSender(final String messageId) {
        LogUtils.d(TAG, "getMessageSender->enter, return empty string");
        // The script always gets an empty string here.
        return "";
    }

    /**
     * @param messageId The message to get the body.
     * @return Always an empty string.
     */
    @JavascriptInterface
    public String getMessageBody(final String messageId) {
        LogUtils.d(TAG, "getMessageBody->enter, return empty string");
        // The script always gets an empty string here.
        return "";
    }

    @JavascriptInterface
    public String getTempMessageBodies() {
        LogUtils.d(TAG, "getTempMessageBodies->enter, return empty string");
        // The script always gets an empty string here.
        return "";
    }

    @JavascriptInterface
    public void onInlineAttachmentsParsed(final String attachNames[], final String attachids[]) {
        LogUtils.d(TAG, "onInlineAttachmentsParsed->enter");
    }

    @JavascriptInterface
    public void onMessageTransform(final String pristineHtml, final String transformedHtml) {
        LogUtils.d(TAG, "onMessageTransform->enter");
    }
}

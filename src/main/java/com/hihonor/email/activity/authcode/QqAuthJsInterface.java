package com.hihonor.email.activity.authcode;

import android.webkit.JavascriptInterface;

/**
 * js interface for QqMail website
 *
 */
public class QqAuthJsInterface extends AuthcodeJsInterface {
    /**
     * Kept with its narrower type so QQ-only callbacks can be reached. The same object is also
     * handed to the base class.
     */
    private QqAuthJsInterface$Callback mCallback;

    private static final String TAG = "QqAuthJsInterface";

    public QqAuthJsInterface(QqAuthJsInterface$Callback callback) {
        super(callback);
        mCallback = callback;
    }

    /**
     * interface to be called by javascript
     * used when the account is less than 14 days old, to show a tip
     */
    @JavascriptInterface
    public void leaveWhenAccountLessThan14Days() {
        mCallback.onAccountLessThan14Days();
    }

    /**
     * interface to be called by javascript
     * used when the account is under security protection, to show a tip
     */
    @JavascriptInterface
    public void leaveWhenAccountSecurityProtects() {
        mCallback.onAccountSecurityProtects();
    }

    /**
     * interface to be called by javascript
     */
    @JavascriptInterface
    public void setInterval(int id) {
        // Called from the WebView's JavaScript thread, not the main thread. The id is later passed
        // back to the page's clearInterval and checkGenerateAuthCodeStatus calls.
        mCallback.setRefreshInterval(id);
    }
}

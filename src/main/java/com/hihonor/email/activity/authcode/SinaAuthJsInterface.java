package com.hihonor.email.activity.authcode;

import android.webkit.JavascriptInterface;

/**
 * js interface for SinaMail website
 *
 */
public class SinaAuthJsInterface extends AuthcodeJsInterface {
    /**
     * Kept with its narrower type so Sina-only callbacks can be reached. The same object is also
     * handed to the base class.
     */
    private SinaAuthJsInterface$Callback mCallback;

    private static final String TAG = "SinaAuthJsInterface";

    public SinaAuthJsInterface(SinaAuthJsInterface$Callback callback) {
        super(callback);
        mCallback = callback;
    }

    /**
     * interface to be called by javascript
     */

    @JavascriptInterface
    public void setMsgVerifyContent(String content) {
        // Runs on the WebView's JavaScript thread. The content is forwarded unchanged.
        mCallback.onMsgVerifyContent(content);
    }

    /**
     * interface to be called by javascript
     */

    @JavascriptInterface
    public void setMsgVerifyNumber(String number) {
        mCallback.onMsgVerifyNumber(number);
    }
}

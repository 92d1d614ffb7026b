/*
 * Bridges JavaScript running in a web page to native code. Each annotated method forwards straight
 * to the Callback given at construction, with no checks or conversions. notifyJs alone stays on
 * the native side and only logs the message it receives.
 */
package com.hihonor.email.activity.authcode;

import android.webkit.JavascriptInterface;

import com.android.baseutils.LogUtils;

public abstract class AuthcodeJsInterface {
    private static final String TAG = "AuthcodeJsInterface";

    /**
     * Required: every bridged method except notifyJs dereferences it without a null check.
     */
    private AuthcodeJsInterface.Callback mCallback;

    public AuthcodeJsInterface(AuthcodeJsInterface.Callback callback) {
        mCallback = callback;
    }

    /**
     * Only methods annotated with JavascriptInterface are exposed to page script, and a WebView
     * invokes them on a background thread rather than the UI thread.
     */
    @JavascriptInterface
    public void setEmailAddress(String emailAddress) {
        mCallback.setEmailAddress(emailAddress);
    }

    @JavascriptInterface
    public String getEmailAddress() {
        return mCallback.getEmailAddress();
    }

    @JavascriptInterface
    public void setAuthCode(String authCode) {
        mCallback.setAuthCode(authCode);
    }

    @JavascriptInterface
    public String getRequiredProtocol() {
        return mCallback.getRequiredProtocol();
    }

    /**
     * The singular JavaScript method name maps to the plural setEnabledProtocols on Callback.
     */
    @JavascriptInterface
    public void setEnabledProtocol(String protocol) {
        mCallback.setEnabledProtocols(protocol);
    }

    @JavascriptInterface
    public void updateHeader(int height) {
        mCallback.updateHeader(height);
    }

    @JavascriptInterface
    public void updateBottom(int height) {
        mCallback.updateBottom(height);
    }

    @JavascriptInterface
    public void showPopup(float x, float y, float height) {
        mCallback.showPopup(x, y, height);
    }

    @JavascriptInterface
    public void showBackDialog() {
        mCallback.showBackDialog();
    }

    @JavascriptInterface
    public void showStartServiceDialog() {
        mCallback.showStartServiceDialog();
    }

    @JavascriptInterface
    public void notifyJs(String content) {
        LogUtils.i(TAG, content);
    }

    public interface Callback {
        void setEnabledProtocols(String protocols);

        String getEmailAddress();

        void setEmailAddress(String emailAddress);

        String getRequiredProtocol();

        void showPopup(float x, float y, float height);

        void updateBottom(int height);

        void setAuthCode(String authCode);

        void showStartServiceDialog();

        void updateHeader(int height);

        void showBackDialog();
    }
}

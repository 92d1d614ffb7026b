/*
 * Receives the verification message content and number that SinaAuthJsInterface passes on from
 * page script.
 */
package com.hihonor.email.activity.authcode;

/**
 * Callback for webview Activity
 *
 */
public interface SinaAuthJsInterface$Callback extends AuthcodeJsInterface.Callback {
    void onMsgVerifyContent(String content);

    void onMsgVerifyNumber(String number);
}

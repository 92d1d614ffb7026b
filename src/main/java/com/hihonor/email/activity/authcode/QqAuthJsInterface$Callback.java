package com.hihonor.email.activity.authcode;

/**
 * Callback for webview Activity
 *
 */
public interface QqAuthJsInterface$Callback extends AuthcodeJsInterface.Callback{
    /**
     * to show a tip
     */
    void onAccountLessThan14Days();

    /**
     * Id of a page timer, stored so it can be cleared when the settings page loads.
     */
    void setRefreshInterval(int id);

    void onAccountSecurityProtects();
}

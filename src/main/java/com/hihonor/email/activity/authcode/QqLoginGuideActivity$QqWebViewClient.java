/*
 * Drives the QQ auth-code pages for its QqLoginGuideActivity, reading that activity's URL fields
 * and interval id and calling its webView and presenter. Home-page loads are redirected to the
 * settings page, finished pages get a script from assets picked by their URL, an expired page
 * resets the flow, and each auth-code resource load asks the page for the generation status.
 */
package com.hihonor.email.activity.authcode;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.baseutils.LogUtils;

class QqLoginGuideActivity$QqWebViewClient extends WebViewClient {
    /**
     * Every check below reads the activity's fields at call time, so the URLs must be set before
     * this client handles any page.
     */
    final QqLoginGuideActivity activity;

    QqLoginGuideActivity$QqWebViewClient(QqLoginGuideActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        activity.showBadNetworkDialog();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.d(" QqLoginGuideActivity", "shouldOverrideUrlLoading " + url);
        // Home-page URLs, other than twice-login ones, go to settings with the query kept: a URL
        // ending "?k=v" becomes settingsUrl + "?k=v#setting", and one with no '?' becomes
        // settingsUrl + "#setting".
        if (url.startsWith(activity.homeUrl) && !url.startsWith(activity.twiceLoginUrl)) {
            //jump to setting page.
            int queryIndex = url.indexOf("?");
            url = activity.settingsUrl + (queryIndex >= 0 ? url.substring(queryIndex) : "")  + "#setting"; //goto setting page
            view.loadUrl(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtils.d(" QqLoginGuideActivity", "onPageFinished " + url);
        if (url.equals(activity.loginUrl)) {
            activity.webView.loadUrl("javascript:" +
                    activity.presenter.readJsFromAssets("qq/checkQqMailPage.js"));
        } else if (url.endsWith("#setting")) {
            // Zero means the page has reported no interval; otherwise the page's refresh timer is
            // cleared before the settings script runs.
            if (activity.refreshIntervalId != 0) {
                activity.webView.loadUrl("javascript:clearInterval(" + activity.refreshIntervalId + ")");
            }
            activity.webView.loadUrl("javascript:" +
                    activity.presenter.readJsFromAssets("qq/qq_setting.js"));
        } else if (url.endsWith("?err=expired")) {
            LogUtils.w(" QqLoginGuideActivity", "the page is expired");
            activity.resetToStart();
        } else {
            LogUtils.d(" QqLoginGuideActivity", "onPageFinished other");
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtils.d(" QqLoginGuideActivity", "onPageStarted " + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        LogUtils.d(" QqLoginGuideActivity", "onLoadResource " + url);
        super.onLoadResource(view, url);
        // Every resource load under authCodeUrl calls the page's checkGenerateAuthCodeStatus with
        // the current interval id.
        if (url.startsWith(activity.authCodeUrl)) {
            LogUtils.i(" QqLoginGuideActivity", "checkGenerateAuthCodeStatus");
            activity.webView.loadUrl("javascript:checkGenerateAuthCodeStatus(" +
                    activity.refreshIntervalId + ")");
        }
    }

}

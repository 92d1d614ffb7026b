/*
 * Drives the sign-in WebView of MsaLoginActivity, reading and changing the activity's
 * package-private fields directly. When a page finishes loading, its URI is compared with the
 * app's redirect URI by scheme, authority and path. On a match, the URI is passed to
 * liveAuthClient.handleRedirect and the WebView is shut down. When a page starts with an "error"
 * query parameter that means access was denied, the activity is closed.
 */
package com.android.email.oauth20.microsoft;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.baseutils.LogUtils;
import com.android.email.oauth20.OAuth2Utils;
import com.hihonor.email.oauth.live.Oauth;
import com.hihonor.emailcommon.utility.SecureUriUtils;

class AuthorizationWebViewClient extends WebViewClient {

    final MsaLoginActivity activity;

    AuthorizationWebViewClient(MsaLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtils.d("msalive->MsaLoginActivity", "onPageFinished %s", url);
        boolean equals;
        // Every finished page hides the reminder and shows the WebView, even when the URL turns
        // out to be null.
        activity.reminderLayout.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
        if (url == null) {
            LogUtils.w("msalive->MsaLoginActivity", "onPageFinished -> url is null");
            return;
        }
        Uri uri = Uri.parse(url);
        Uri redirectUri = Oauth.getRedirectUri(activity);
        // The comparison ignores query and fragment, so a redirect that carries the authorization
        // code in its query still matches.
        int compareResult = UriComparator.INSTANCE.compare(uri, redirectUri);
        if (compareResult == 0) {
            equals = true;
        } else {
            equals = false;
        }
        LogUtils.i("msalive->MsaLoginActivity", "onPageFinished: " + equals);
        if (!equals) {
            return;
        }
        // The redirect page was reached: hand the result over and shut the web view down
        activity.showState(2);
        activity.liveAuthClient.handleRedirect(uri);
        activity.webView.setVisibility(View.GONE);
        // Detaching both clients and turning off JavaScript stops further callbacks and scripts
        // once the result has been taken.
        activity.webView.setWebChromeClient(null);
        activity.webView.setWebViewClient(null);
        activity.webView.getSettings().setJavaScriptEnabled(false);
        activity.webView.clearCache(true);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        String msg;
        LogUtils.i("msalive->MsaLoginActivity", "onPageStarted");
        if (url == null) {
            msg = "onPageStarted -> url is null";
        } else {
            Uri uri = Uri.parse(url);
            // An opaque URI, such as one with a "mailto:" scheme, has no hierarchical query, and
            // Android's Uri throws on query lookups for it, so it is only logged.
            if (uri.isOpaque()) {
                msg = "the scheme-specific part of an opaque URI cannot start with a '/'.";
            } else {
                boolean hasCancel = OAuth2Utils.isAccessDenied(SecureUriUtils.getQueryParameter(uri, "error"));
                if (hasCancel) {
                    LogUtils.i("msalive->MsaLoginActivity", "finish : access denied.");
                    activity.finish();
                }
                // super runs even when finish was just requested.
                super.onPageStarted(view, url, favicon);
                return;
            }
        }
        LogUtils.w("msalive->MsaLoginActivity", msg);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Load errors are only logged; the page and the activity stay as they are.
        LogUtils.e("msalive->MsaLoginActivity", "onReceivedError: " + errorCode + " description: " + description);
    }
}

// Stand-in for the ADAL sign-in library's AuthenticationActivity: shows the authority's sign-in
// page in a web view and, when the page sends the web view to the request's redirect URI, hands
// that URI (with its code or error) back as the activity's result. Back cancels the sign-in.
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AuthenticationActivity extends Activity {
    static final String EXTRA_URL = "com.microsoft.aad.adal:RequestUrl";
    static final String EXTRA_REDIRECT = "com.microsoft.aad.adal:RedirectUri";

    private String redirectUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        redirectUri = getIntent().getStringExtra(EXTRA_REDIRECT);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return catchRedirect(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!catchRedirect(url)) {
                    super.onPageStarted(view, url, favicon);
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /** Ends the page with the redirect URI as result once the web view is sent there. */
    private boolean catchRedirect(String url) {
        if (url == null || redirectUri == null || !url.startsWith(redirectUri)) {
            return false;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.parse(url)));
        finish();
        return true;
    }
}

/*
 * Shows the Microsoft sign-in page in a WebView that onCreate builds and loads with the authorize
 * URL of a LiveAuthClient made by MsaLoginPresenter. AuthorizationWebViewClient reads the
 * package-private liveAuthClient and webView fields to pass the redirect on and to close the view.
 * On destroy, the WebView is detached and destroyed and all cookies are cleared, so the next
 * sign-in starts without the old session's cookies.
 */
package com.android.email.oauth20.microsoft;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.oauth20.LoginBaseActivity;
import com.android.email.oauth20.LoginBasePresenter;
import com.hihonor.email.R;
import com.hihonor.email.oauth.live.LiveAuthClient;

public class MsaLoginActivity extends LoginBaseActivity {

    private MsaLoginPresenter presenter;

    /**
     * Package-private so that AuthorizationWebViewClient can pass the redirect URI to it.
     */
    LiveAuthClient liveAuthClient;

    WebView webView;

    /**
     * removeAllCookies is given no callback, so removal finishes in the background after this
     * returns.
     */
    private void clearCookies() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        CookieSyncManager.getInstance().sync();
    }

    private String getAuthorizationUrl() {
        return liveAuthClient.getAuthorizeUrl();
    }

    @Override
    public String getEmailAddress() {
        return presenter.getEmailAddress();
    }

    @Override
    public void showAuthMessage(boolean refresh, String message) {
        reminderLayout.setVisibility(View.VISIBLE);
        super.showAuthMessage(refresh, message);
    }

    @Override
    public void onAccountSetupNeeded() {
        showAuthMessage(false, getResources().getString(R.string.auth2_authorized_problem_info));
    }

    @Override
    protected LoginBasePresenter createPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("msalive->MsaLoginActivity", "onCreate");
        // The presenter must exist before liveAuthClient, which it creates.
        presenter = new MsaLoginPresenter(EmailApplication.getInstance(), this);
        showState(1);
        liveAuthClient = presenter.createAuthClient(this);
        webView = new WebView(this);
        // The client is set before loadUrl, so callbacks for the first page already reach it.
        webView.setWebViewClient(new AuthorizationWebViewClient(this));
        webView.setBackgroundColor(getColor(R.color.magic_color_bg));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Mode 2 is WebSettings.LOAD_NO_CACHE: pages are always fetched from the network.
        settings.setCacheMode(2);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        RelativeLayout webContainer = findViewById(R.id.web_container);
        webContainer.addView(webView);
        LogUtils.authAccessNetwork("onCreate");
        webView.loadUrl(getAuthorizationUrl());
        // -1 is MATCH_PARENT, so the WebView fills the container in both directions.
        webView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
    }

    @Override
    protected void onDestroy() {
        LogUtils.i("msalive->MsaLoginActivity", "onDestroy");
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        super.onDestroy();
        clearCookies();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the home (Up) item is handled here; it closes the activity.
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}

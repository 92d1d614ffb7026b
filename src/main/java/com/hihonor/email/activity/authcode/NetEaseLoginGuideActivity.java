/*
 * Runs NetEase mail sign-in inside the activity's WebView and hands the resulting session to
 * NetEaseAuthActivity. onCreate picks the start page from the address's domain, loads it and
 * installs a client whose navigation callbacks go through handleUrl. handleUrl opens configured
 * URL prefixes in the external browser, drops hosts outside the domain or the start page's host,
 * and records the last sid seen. Until a finished page's URL contains that sid, the client injects
 * the login-page script from assets; once it does, it reads that URL's cookies, pulls the P_INFO
 * entry through extractPInfo, launches NetEaseAuthActivity once and finishes.
 */
package com.hihonor.email.activity.authcode;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.baseutils.LogUtils;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.email.R;
import com.hihonor.email.activity.authcode.netease.NetEaseAuthActivity;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * netease account auth code login guide infos
 *
 */
public class NetEaseLoginGuideActivity extends BaseAuthcodeLoginGuideActivity {
    /**
     * Session id that handleUrl takes from navigated URLs; onPageFinished hands off only once a
     * finished page's URL contains it, and each later match overwrites it.
     */
    String sid;

    /**
     * Set just before NetEaseAuthActivity is launched, so any page-finished callback that still
     * arrives takes the script-injection branch instead of launching a second time.
     */
    boolean authFinished = false;

    /**
     * Used both by handleUrl's host check and by extractPInfo's "@" + domain suffix match, so both
     * follow the rewrite to "163.com".
     */
    private String domain;

    private String baseUrl;

    private String overrideUrl;

    /**
     * Prefixes cut from overrideUrl at each ';'; a URL that starts with any of them opens in the
     * external browser instead of the WebView.
     */
    private String[] overrideUrls;

    /**
     * A null context or address is logged and nothing starts; the address travels in the "email"
     * extra, and a missing target activity is only logged.
     */
    public static void start(Context context, String emailAddress) {
        if (context == null || emailAddress == null) {
            LogUtils.w("NetEaseLoginGuideActivity", "startNeteaseAuthCodeLoginGuide->invalid param");
            return;
        }
        Intent intent = new Intent(context, NetEaseLoginGuideActivity.class);
        intent.putExtra("email", emailAddress);
        IntentExEx.addHwFlags(intent, 16);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("NetEaseLoginGuideActivity", "getQqAuthCodeLogin ActivityNotFoundException ");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.i("NetEaseLoginGuideActivity", "onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        domain = HnUtils.getEmailDomain(email);
        overrideUrl = HnUtils.getStringSafely(this, R.string.netease_override_url);
        overrideUrls = overrideUrl.split(";");

        // Only 126.com and 163.com have their own start page. Any other domain falls back to 163,
        // and domain is rewritten so URL filtering and P_INFO matching use "163.com".
        // The sign-in setting may point the start pages elsewhere (netease_web_126, netease_web_163).
        com.android.email.oauth20.gmail.Configuration config =
                com.android.email.oauth20.gmail.Configuration.getInstance(this);
        if ("126.com".equals(domain)) {
            baseUrl = config.getSetting("netease_web_126", HnUtils.getStringSafely(this, R.string.base_url_126));
        } else if ("163.com".equals(domain)) {
            baseUrl = config.getSetting("netease_web_163", HnUtils.getStringSafely(this, R.string.base_url_163));
        } else {
            LogUtils.w("NetEaseLoginGuideActivity", "match error domain: " + domain);
            baseUrl = config.getSetting("netease_web_163", HnUtils.getStringSafely(this, R.string.base_url_163));
            domain = "163.com";
        }

        LogUtils.authAccessNetwork("onCreate");
        webView.loadUrl(baseUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showBadNetworkDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // For example, with sid null the script is injected; with sid "ab1" and a finished
                // URL ".../main?sid=ab1", the cookie hand-off below runs instead.
                if (TextUtils.isEmpty(sid) || !url.contains(sid) || authFinished) {
                    webView.loadUrl("javascript:"
                            + presenter.readJsFromAssets("netease/netEaseLoginPage.js"));
                    return;
                }
                // CookieManager returns every cookie for the URL as one "name=value; name2=value2"
                // string, or null when there are none.
                String cookie = CookieManager.getInstance().getCookie(url);
                String pInfo = extractPInfo(cookie);
                authFinished = true;
                NetEaseAuthActivity.launch(NetEaseLoginGuideActivity.this, sid, cookie, pInfo);
                finish();
            }
        });
    }

    /**
     * Returning true stops the WebView from loading the URL itself. An empty URL returns false.
     * Browser prefixes are checked first, and URLs whose host is not the domain, one of its
     * subdomains or the start page's host are dropped. Otherwise sid
     * is taken from the last match and the URL is loaded here, e.g. "...?sid=ab1&x=2" gives "ab1".
     * A sid with no following '&' is not captured.
     */
    final boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (int i = 0; i < overrideUrls.length; i++) {
            if (url.startsWith(overrideUrls[i])) {
                startBrowser(url);
                return true;
            }
        }

        String host = Uri.parse(url).getHost();
        if (host == null || !(host.equals(domain) || host.endsWith("." + domain)
                || host.equals(Uri.parse(baseUrl).getHost()))) {
            return true;
        }
        Pattern pattern = Pattern.compile("sid=(.+?)&");
        Matcher matcher = pattern.matcher(url);

        while (matcher.find()) {
            sid = matcher.group(1);
        }
        webView.loadUrl(url);
        return true;
    }

    final String extractPInfo(String cookies) {
        if (TextUtils.isEmpty(cookies)) {
            LogUtils.w("NetEaseLoginGuideActivity", "cookie is null");
            return "";
        }
        // Strips all whitespace, including the space after each ';', so the parts begin directly
        // with the cookie names.
        cookies = cookies.replaceAll("\\s*", "");
        String[] vies = cookies.split(";");
        for (String vie : vies) {
            if (!vie.contains("P_INFO")) {
                LogUtils.w("NetEaseLoginGuideActivity", "not contain p info");
                continue;
            }
            // The bar is escaped because String.split takes a regular expression, where a bare '|'
            // means alternation.
            String[] ps = vie.replace("P_INFO=", "").split("\\|");
            String sign = "@" + domain;
            for (String p : ps) {
                if (p.endsWith(sign)) {
                    return p;
                }
            }

        }
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean useCompactLayout() {
        return true;
    }

    @Override
    public void initWebView() {
        super.initWebView();
    }

    @Override
    public void initWebSettings() {
        super.initWebSettings();
        // Reports a desktop Chrome on macOS user agent in place of the WebView default.
        webSettings.setUserAgentString("Mozilla/5.0 (Macintosh: Intrl Mac OS X 10_12_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/57.0.2987.133 Safari/537.36"); //$NON-NLS-1$
        // DOM storage is off by default in WebView; this turns on localStorage and sessionStorage
        // for the loaded pages.
        webSettings.setDomStorageEnabled(true);
    }
}

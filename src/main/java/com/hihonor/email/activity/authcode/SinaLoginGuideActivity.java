/*
 * Guides the user through getting a Sina mail authorization code inside a WebView and then logging
 * in with it. initWebView loads the configured base URL, exposes a SinaAuthJsInterface built with
 * this activity as its callback, and routes every navigation through its own rules; each newly
 * finished URL gets checkSinaMailPage.js run once. The callback methods store the SMS number, SMS
 * content and auth code, and post header, bottom-bar and dialog changes to the main thread. The
 * login button then starts presenter.login on a worker thread, with IMAP and SMTP hosts picked
 * from the address, and can save the code to a notepad.
 */
package com.hihonor.email.activity.authcode;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.baseutils.LogUtils;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This class is guide activity of sina auth code login.
 */
public class SinaLoginGuideActivity extends BaseAuthcodeLoginGuideActivity
        implements SinaAuthJsInterface$Callback {
    private static final String TAG = "SinaLoginGuideActivity";

    private static final String SMS_PREFIX = "smsto:";

    /**
     * True while the dialog built in showStartServiceDialog is on screen; cleared by either of its
     * buttons and checked so it is not shown twice.
     */
    boolean startServiceDialogShown;

    /**
     * Built once in showStartServiceDialog, reused on later calls and dismissed in onDestroy.
     */
    AlertDialog authDialog;

    /**
     * Desktop sign-in page that replaces any navigation to mobileUrl, and one of the bases for
     * isTrustedHost.
     */
    String pcUrl;

    /**
     * Prefix of mobile pages; navigations starting with it are redirected to pcUrl.
     */
    String mobileUrl;

    /**
     * Raw semicolon-separated list of URL prefixes, split into overrideUrls in onCreate.
     */
    private String overrideUrlConfig;

    /**
     * Number and body for the verification SMS, supplied through onMsgVerifyNumber and
     * onMsgVerifyContent and sent by onSendSmsClicked.
     */
    private String smsNumber;

    private String smsContent;

    /**
     * First page loaded by initWebView and a base host for isTrustedHost.
     */
    private String baseUrl;

    /**
     * Prefix of URLs that shouldOverrideUrlLoading refuses to load, in the WebView or the browser.
     */
    String forbiddenUrl;

    /**
     * Prefixes that send a URL to the external browser, matched with startsWith in isOverrideUrl.
     */
    private String[] overrideUrls;

    /**
     * URLs whose page has already finished loading, so the check script runs once per distinct
     * URL.
     */
    private ArrayList<String> visitedUrls;

    public SinaLoginGuideActivity() {
        startServiceDialogShown = false;
    }

    /**
     * Linear prefix match against every configured override prefix, returning true on the first
     * hit; needs onCreate to have filled overrideUrls.
     */
    final boolean isOverrideUrl(final String url) {
        for (int i = 0; i < overrideUrls.length; i++) {
            if (url.startsWith(overrideUrls[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts a URL when its lowercased host equals, or is a subdomain of, the parent domain of
     * baseUrl, pcUrl or mobileUrl. A configured host a.example.com yields example.com, which
     * matches example.com and b.example.com but not badexample.com, because the suffix check
     * includes the leading dot. A configured host with no dot is used whole. URLs without a host,
     * such as javascript: ones, are rejected.
     */
    private boolean isTrustedHost(final String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ENGLISH);
        for (String trusted : new String[] {baseUrl, pcUrl, mobileUrl}) {
            // Configured URLs that are null or have no host are skipped rather than matched.
            String trustedHost = trusted == null ? null : Uri.parse(trusted).getHost();
            if (trustedHost == null) {
                continue;
            }
            // The site's parent domain: the sign-in also runs on its other hosts, e.g. login.sina.com.cn.
            trustedHost = trustedHost.toLowerCase(Locale.ENGLISH).substring(trustedHost.indexOf('.') + 1);
            if (host.equals(trustedHost) || host.endsWith("." + trustedHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Has a side effect: the first call for a URL records it and returns false, and later calls
     * for the same URL return true. A null URL is never recorded and always returns false.
     */
    final boolean isPageVisited(final String url) {
        if (url == null) {
            return false;
        }
        for (String visitedUrl : visitedUrls) {
            if (url.equals(visitedUrl)) {
                return true;
            }
        }
        visitedUrls.add(url);
        return false;
    }

    final boolean isVipEmail(final String targetEmail) {
        return targetEmail != null && targetEmail.contains("@vip.sina.com");
    }

    private void onSendSmsClicked(View view) {
        sendSms(SMS_PREFIX + smsNumber, smsContent);
    }

    /**
     * Login starts before the notepad save, and the save happens only when the check box is ticked
     * and an auth code has already been set.
     */
    private void onNextClicked(View view) {
        loginInBackground();
        if (isCheckBoxChecked()) {
            showAuthCodeNotepad();
        }
    }

    private void loginInBackground() {
        updateWaitingPage(true);
        final SinaLoginGuideActivity activity = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (activity.isVipEmail(email)) {
                    presenter.login(email, loginHint, protocol, "imap.vip.sina.com",
                            "smtp.vip.sina.com");
                } else {
                    presenter.login(email, loginHint, protocol, "imap.sina.com",
                            "smtp.sina.com");
                }
            }
        }).start();
    }

    /**
     * Builds the note as the formatted content line holding the auth code, a line separator and
     * the description, then hands it with the title to the presenter.
     */
    private void showAuthCodeNotepad() {
        final String none = null;
        // none is just null, so this is a plain null check that returns early when no auth code
        // has arrived yet.
        if (loginHint == none) {
            LogUtils.w(TAG, "auth code is null.");
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(String.format(Locale.ENGLISH,
                getResources().getString(R.string.sina_login_notepad_content), loginHint));
        sb.append(System.lineSeparator());
        sb.append(getResources().getString(R.string.sina_login_notepad_description));
        String title = getResources().getString(R.string.sina_login_notepad_title);
        presenter.saveAuthcodeToNotepad(title, sb.toString());
    }

    /**
     * Static entry point that opens this activity with the address in the email extra. Null
     * arguments log a warning and do nothing, and a missing activity is logged instead of thrown.
     */
    public static void startSinaLoginGuide(final Context context, final String targetEmail) {
        if (context == null || targetEmail == null) {
            LogUtils.w(TAG, "startSinaLoginGuideActivity->invalid param.");
            return;
        }
        Intent intent = new Intent(context, SinaLoginGuideActivity.class);
        intent.putExtra("email", targetEmail);
        IntentExEx.addHwFlags(intent, 16);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "startSinaLoginGuideActivity->ActivityNotFoundException");
        }
    }

    /**
     * Does nothing; the reported protocol string is ignored and protocol keeps its own value.
     */
    @Override
    public void setEnabledProtocols(final String proto) {
    }

    @Override
    public String getEmailAddress() {
        return email;
    }

    @Override
    public void setEmailAddress(final String targetEmail) {
        email = targetEmail;
    }

    @Override
    public String getRequiredProtocol() {
        return protocol;
    }

    /**
     * Schedules both popups through the base class; the sent-message popup is placed with the
     * given coordinates and width.
     */
    @Override
    public void showPopup(float x, float y, float width) {
        showSendMsgPopupDelayed();
        showSentMsgPopupDelayed(x, y, width,
                context.getResources().getString(R.string.sent_message_for_sina));
    }

    /**
     * The work is posted to the main handler, so it runs on the UI thread whatever thread calls
     * this, and is skipped if the activity is finishing or destroyed by then. Type 0 hides the
     * bottom frame and send button, 1 shows them, and both then hide the login button and note.
     * Type 2 shows the login guide and returns before that shared step, as does any other value.
     */
    @Override
    public void updateBottom(final int type) {
        LogUtils.d(TAG, "updateBottom->type " + type);
        final SinaLoginGuideActivity activity = this;
        HnUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    LogUtils.w(TAG, "updateBottom->the activity might be destroyed, "
                            + "direct return");
                    return;
                }
                switch(type) {
                    case 0 :
                        bottomFrame.setVisibility(View.GONE);
                        sendMessageButton.setVisibility(View.GONE);
                        break;
                    case 1 :
                        bottomFrame.setVisibility(View.VISIBLE);
                        sendMessageButton.setVisibility(View.VISIBLE);
                        break;
                    case 2 :
                        showLoginGuide(R.string.login_and_save_hint);
                        return;
                    default :
                        LogUtils.d(TAG, "updateBottom other unknown situation");
                        return;
                }
                // Common part for visible and gone
                loginButton.setVisibility(View.GONE);
                noteView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stored in loginHint, which loginInBackground passes to presenter.login and
     * showAuthCodeNotepad writes into the note.
     */
    @Override
    public void setAuthCode(final String authCode) {
        loginHint = authCode;
    }

    /**
     * Posted to the main thread and skipped for a dying activity. Returns if the dialog is already
     * up, shows the existing dialog again if one was built, and otherwise builds a title-less
     * dialog.
     */
    @Override
    public void showStartServiceDialog() {
        final SinaLoginGuideActivity activity = this;
        HnUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    LogUtils.w(TAG, "showStartServiceDialog->the activity might be destroyed,"
                            + " direct return");
                    return;
                }
                if (startServiceDialogShown) {
                    return;
                }
                if (authDialog != null) {
                    authDialog.show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
                // Not allow to cancel the dialog
                builder.setCancelable(false);
                // The two buttons are the only way out, and each clears startServiceDialogShown.
                builder.setMessage(
                        activity.getResources().getString(R.string.get_authcode_dialog_tip))
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            onPositiveClicked(dialog, which);
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                            onNegativeClicked(dialog, which);
                        });
                authDialog = builder.create();
                authDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                authDialog.show();
                startServiceDialogShown = true;
            }

            // Confirming runs startSinaProtocol.js from the assets in the current WebView page.
            private void onPositiveClicked(DialogInterface dialog, int which) {
                startServiceDialogShown = false;
                dialog.dismiss();
                webView.loadUrl("javascript:" + presenter.readJsFromAssets(
                        "startSinaProtocol.js"));
            }

            // Declining clears the flag and ends the whole guide, not just the dialog.
            private void onNegativeClicked(DialogInterface dialog, int which) {
                startServiceDialogShown = false;
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onMsgVerifyContent(String contentString) {
        smsContent = contentString;
    }

    /**
     * Posted to the main thread and skipped for a dying activity. Status 0 sets step 2 naming the
     * OK button, 1 sets step 3 naming the send and sent-message labels, 2 sets step 4 naming the
     * login-and-save label, and 4 sets the verification-code variant of step 3. Status 3 and any
     * other value only log.
     */
    @Override
    public void updateHeader(final int status) {
        LogUtils.d(TAG, "updateHeader->type " + status);
        final SinaLoginGuideActivity activity = this;
        HnUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    LogUtils.w(TAG, "updateHeader->the activity might be destroyed,"
                            + " direct return");
                    return;
                }
                switch(status) {
                    case 0 :
                        promptTags.setText(activity.context.getResources().getString(
                                R.string.authcode_login_web_step_2,
                                2,
                                activity.context.getResources().getString(R.string.ok)));
                        break;
                    case 1 :
                        promptTags.setText(activity.context.getResources().getString(
                                R.string.authcode_login_web_step_3,
                                3,
                                activity.context.getResources().getString(R.string.send_message),
                                activity.context.getResources().getString(
                                        R.string.sent_message_for_sina)));
                        break;
                    case 2 :
                        promptTags.setText(activity.context.getResources().getString(
                                R.string.authcode_login_web_step_4,
                                4,
                                activity.context.getResources().getString(
                                        R.string.sina_login_and_save)));
                        break;
                    case 4 :
                        promptTags.setText(activity.context.getResources().getString(
                                R.string.authcode_login_web_step_3_for_verification_code,
                                3));
                        break;
                    default :
                        LogUtils.d(TAG, "updateHeader other unknown situation");
                        break;
                }
            }
        });
    }

    @Override
    public void showBackDialog() {
        showBackAlertDialog();
    }

    /**
     * After the base setup, shows step 1, wires the send button to the SMS and wires the login
     * button to onNextClicked.
     */
    @Override
    protected void initActivity() {
        super.initActivity();
        promptTags.setText(context.getResources().getString(R.string.authcode_login_web_step_1,
                1,
                context.getResources().getString(R.string.email_login_sina)));
        sendMessageButton.setOnClickListener(view -> {
            onSendSmsClicked(view);
        });
        loginButton.setOnClickListener(view -> {
            onNextClicked(view);
        });
    }

    /**
     * The sent-message popup is dropped because its position came from coordinates passed to
     * showPopup, which no longer fit the new layout. The page's checkDialog function is then
     * called after 300 ms.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (sentMsgPopup != null) {
            sentMsgPopup.dismiss();
            sentMsgPopup = null;
        }
        webView.loadUrl("javascript:setTimeout(checkDialog, 300)");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The URL resources are read before super.onCreate, so they are already set for any setup
        // the base class does there. The navigation rules in initWebView read them too.
        baseUrl = HnUtils.getStringSafely(this, R.string.sina_login_base_url);
        mobileUrl = HnUtils.getStringSafely(this, R.string.sina_login_mobile_url);
        pcUrl = HnUtils.getStringSafely(this, R.string.sina_login_pc_url);
        forbiddenUrl = HnUtils.getStringSafely(this, R.string.sina_forbidden_url);
        overrideUrlConfig = HnUtils.getStringSafely(this, R.string.sina_override_url);
        overrideUrls = overrideUrlConfig.split(";");
        super.onCreate(savedInstanceState);
        // isPageVisited relies on this list being set before the first page finishes.
        visitedUrls = new ArrayList<String>();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the start-service dialog together with the activity so it does not outlive the
        // window.
        dismissDialog(authDialog);
    }

    @Override
    protected void initWebView() {
        // Loads baseUrl, exposes this activity to page scripts as window.authcode through
        // SinaAuthJsInterface, and installs the navigation and page-finished handlers.
        LogUtils.d(TAG, "initWebview");
        super.initWebView();
        LogUtils.authAccessNetwork("initWebview");
        webView.loadUrl(baseUrl);
        webView.requestFocusFromTouch();
        webView.addJavascriptInterface(new SinaAuthJsInterface(this), "authcode");
        final SinaLoginGuideActivity activity = this;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.startsWith(activity.mobileUrl)) {
                    LogUtils.i(TAG, "replace the mobile version by PC version");
                    view.loadUrl(activity.pcUrl);
                } else if (url.startsWith(activity.forbiddenUrl)) {
                    LogUtils.i(TAG, "Not to load the url");
                    return true;
                } else if (activity.isOverrideUrl(url)) {
                    LogUtils.i(TAG, "load in browser");
                    activity.startBrowser(url);
                } else if (activity.isTrustedHost(url)) {
                    view.loadUrl(url);
                } else {
                    activity.startBrowser(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (activity.isPageVisited(url)) {
                    return;
                }
                view.loadUrl("javascript:" + presenter.readJsFromAssets(
                        "checkSinaMailPage.js"));
            }
        });
    }

    @Override
    protected void initWebSettings() {
        // Adds to the base settings: HTTP resources inside HTTPS pages are blocked, and DOM
        // storage (localStorage and sessionStorage) is enabled.
        LogUtils.d(TAG, "initWebviewSettings");
        super.initWebSettings();
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setDomStorageEnabled(true);
    }

    @Override
    public void onMsgVerifyNumber(String phoneNumber) {
        smsNumber = phoneNumber;
    }

}

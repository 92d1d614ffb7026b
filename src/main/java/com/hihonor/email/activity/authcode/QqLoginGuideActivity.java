/*
 * Guides a QQ mail user through generating an authorization code in a WebView and then signs in
 * with it. onCreate reads the page URLs, then sets up the views, settings and WebView, which loads
 * the login page, exposes QqAuthJsInterface to page scripts as "authcode", and installs
 * QqWebViewClient. Bridge methods annotated @JavascriptInterface run off the UI thread, so every
 * callback that touches views posts to the main handler and first checks that the activity is
 * still alive. The three alert dialogs share the dialogShowing flag, so only one newly built
 * dialog is up at a time. The login button runs presenter.login on a new thread with the QQ IMAP
 * and SMTP hosts.
 */
package com.hihonor.email.activity.authcode;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.Locale;

/**
 * QQ account auth code login guide infos
 *
 */
public class QqLoginGuideActivity extends BaseAuthcodeLoginGuideActivity implements QqAuthJsInterface$Callback {
    /**
     * Set when a dialog is first built and shown, cleared by that dialog's buttons; while set,
     * further dialog requests return without showing anything.
     */
    boolean dialogShowing = false;

    /**
     * Written by setRefreshInterval from the bridge thread and read by the web client on the UI
     * thread, hence volatile; 0 means no interval, which resetToStart restores.
     */
    volatile int refreshIntervalId;

    /**
     * These five URLs come from string resources in onCreate and are read by QqWebViewClient to
     * choose what to do with each page.
     */
    String loginUrl;

    String homeUrl;

    String twiceLoginUrl;

    String settingsUrl;

    String authCodeUrl;

    /**
     * Each dialog is built on its first request, reused after that, and dismissed in onDestroy.
     */
    AlertDialog tipDialog;

    AlertDialog lessThan14DaysDialog;

    AlertDialog securityDialog;

    /**
     * Starts sign-in, then, only when the check box is ticked, saves the code held in loginHint
     * under the QQ mail label.
     */
    private void onGetAuthCodeClick(View view) {
        beginAuthCodeGeneration();
        if (isCheckBoxChecked()) {
            saveAuthCode(context.getResources().getString(R.string.email_qq), loginHint);
        }
    }

    private void beginAuthCodeGeneration() {
        // The waiting page is shown on the UI thread before the blocking login call moves onto its
        // own thread.
        updateWaitingPage(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                presenter.login(email, loginHint, protocol, "imap.qq.com", "smtp.qq.com");
            }
        }).start();
    }

    /**
     * Used when a page ends in "?err=expired": reloads the login page, hides the bottom frame,
     * restores the step-1 prompt, and forgets the page's interval id.
     */
    final void resetToStart() {
        webView.loadUrl(loginUrl);

        bottomFrame.setVisibility(View.GONE);
        promptTags.setText(context.getResources().getString(R.string.authcode_login_web_step_1,
                1, context.getResources().getString(R.string.email_qq)));
        refreshIntervalId = 0;
    }

    @Override
    public void setEnabledProtocols(String protocols) {
        this.protocol = protocols;
    }

    @Override
    public String getEmailAddress() {
        return email;
    }

    @Override
    public void setEmailAddress(String emailAddress) {
        // Null, empty or '@'-less addresses are logged and ignored, so the previous address stays.
        if (TextUtils.isEmpty(emailAddress) || !emailAddress.contains("@")) {
            LogUtils.w(" QqLoginGuideActivity", "invalid email address");
            return;
        }
        this.email = emailAddress;
    }

    @Override
    public void onAccountLessThan14Days() {
        HnUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    LogUtils.w(" QqLoginGuideActivity", "leaveWhenAccountLessThan14Days->the activity might be destroyed, direct return");
                    return;
                }
                if (dialogShowing) {
                    return;
                }
                if (lessThan14DaysDialog != null) {
                    lessThan14DaysDialog.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    String msg = getResources().getString(R.string.qq_login_less_than_14);
                    // The string resource's format placeholder receives 14.
                    msg = String.format(Locale.getDefault(), msg, 14);
                    builder.setMessage(msg)
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                dialogShowing = false;
                                dialog.dismiss();
                                finish();
                            });
                    lessThan14DaysDialog = builder.create();
                    lessThan14DaysDialog.requestWindowFeature(1);
                    lessThan14DaysDialog.show();
                    dialogShowing = true;
                }
            }
        });
    }

    @Override
    public String getRequiredProtocol() {
        return protocol;
    }

    @Override
    public void showPopup(float x, float y, float xOffset) {
        LogUtils.w(" QqLoginGuideActivity", "do not show popupwindow");
    }

    /**
     * Only type 2 is handled, showing the bottom frame with the save-auth-code guide; any other
     * type is logged.
     */
    @Override
    public void updateBottom(int type) {
        HnUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    LogUtils.w(" QqLoginGuideActivity", "updateBottom->the activity might be destroyed, direct return");
                    return;
                }
                if (type == 2) {
                    bottomFrame.setVisibility(View.VISIBLE);
                    showLoginGuide(R.string.login_web_save_authcode_common);
                } else {
                    LogUtils.d(" QqLoginGuideActivity", "updateBottom other unknown situation");
                }

            }
        });
    }

    @Override
    public void setAuthCode(String code) {
        // The code is kept in loginHint, which both presenter.login and saveAuthCode receive.
        this.loginHint = code;
    }

    /**
     * OK runs the page's clickGenerateAuthLink function; Cancel closes the activity.
     */
    @Override
    public void showStartServiceDialog() {
        HnUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    LogUtils.w(" QqLoginGuideActivity", "showStartServiceDialog->the activity might be destroyed, direct return");
                    return;
                }
                if (dialogShowing) {
                    return;
                }
                if (tipDialog != null) {
                    tipDialog.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setMessage(getResources().getString(R.string.get_authcode_dialog_tip))
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                dialogShowing = false;
                                dialog.dismiss();
                                webView.loadUrl("javascript:clickGenerateAuthLink()");
                            })
                            .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                                dialogShowing = false;
                                dialog.dismiss();
                                finish();
                            });
                    tipDialog = builder.create();
                    tipDialog.requestWindowFeature(1);
                    tipDialog.show();
                    dialogShowing = true;
                }
            }
        });
    }

    @Override
    public void setRefreshInterval(int id) {
        refreshIntervalId = id;
    }

    @Override
    public void updateHeader(int type) {
        // Type 1 sets the step-2 verification prompt and type 2 the step-3 code-generated prompt;
        // other types only log.
        LogUtils.i(" QqLoginGuideActivity", "updateHeader type " + type);
        HnUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    LogUtils.w(" QqLoginGuideActivity", "updateHeader->the activity might be destroyed, direct return");
                    return;
                }
                Resources resources = context.getResources();
                if (type == 1) { //sending message for verification
                    promptTags.setText(resources.getString(R.string.authcode_login_web_step_verification, 2));
                } else if (type == 2) {
                    promptTags.setText(resources.getString(R.string.authcode_login_web_step_generated, 3));
                } else {
                    LogUtils.i(" QqLoginGuideActivity", "updateHeader other unknown situation");
                }
            }
        });
    }

    @Override
    public void showBackDialog() {
        showBackAlertDialog();
    }

    /**
     * The send-message button is hidden and the login button is wired to generate the code and
     * sign in.
     */
    @Override
    protected void initActivity() {
        super.initActivity();

        promptTags.setText(context.getResources().getString(R.string.authcode_login_web_step_1,
                1, context.getResources().getString(R.string.email_qq)));
        sendMessageButton.setVisibility(View.GONE);
        loginButton.setOnClickListener(view -> onGetAuthCodeClick(view));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The page's onConfigurationChanged function runs 300 ms later through setTimeout, not
        // immediately.
        webView.loadUrl("javascript:setTimeout(onConfigurationChanged, 300)");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.i(" QqLoginGuideActivity", "onCreate");
        loginUrl = HnUtils.getStringSafely(this, R.string.qq_base_url);
        homeUrl = HnUtils.getStringSafely(this, R.string.qq_home_url);
        twiceLoginUrl = HnUtils.getStringSafely(this, R.string.qq_twice_login_url);
        settingsUrl = HnUtils.getStringSafely(this, R.string.qq_home_settings_url);
        authCodeUrl = HnUtils.getStringSafely(this, R.string.qq_get_auth_code_url);

        // The URLs are read before this point because initWebView loads loginUrl at once and the
        // client reads the rest.
        initActivity();
        initWebSettings();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog(tipDialog);
        dismissDialog(lessThan14DaysDialog);
        dismissDialog(securityDialog);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button shows the back dialog but still falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            showBackAlertDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        LogUtils.authAccessNetwork("initWebview");
        webView.loadUrl(loginUrl);
        // "authcode" is the global name under which page scripts reach the bridge methods.
        webView.addJavascriptInterface(new QqAuthJsInterface(this), "authcode");
        webView.setWebViewClient(new QqLoginGuideActivity$QqWebViewClient(this));
    }

    @Override
    protected void initWebSettings() {
        super.initWebSettings();
        // Reports a desktop Chrome on macOS user agent; DOM storage is enabled for the page
        // scripts.
        webSettings.setUserAgentString("Mozilla/5.0 (Macintosh: Intrl Mac OS X 10_12_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/57.0.2987.133 Safari/537.36"); //$NON-NLS-1$
        webSettings.setDomStorageEnabled(true);
    }

    @Override
    public void onAccountSecurityProtects() {
        HnUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    LogUtils.w(" QqLoginGuideActivity", "leaveWhenAccountSecurityProtects->activity might be destroyed, direct return");
                    return;
                }
                if (dialogShowing) {
                    return;
                }
                if (securityDialog != null) {
                    securityDialog.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.qq_login_with_security_center)
                            .setPositiveButton(R.string.ok, (dialog, which) -> {
                                dialogShowing = false;
                                dialog.dismiss();
                                finish();
                            });
                    securityDialog = builder.create();
                    securityDialog.requestWindowFeature(1);
                    securityDialog.show();
                    dialogShowing = true;
                }
            }
        });
    }
}

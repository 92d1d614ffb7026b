/*
 * Adds a WebView-based login guide on top of the authcode base. onCreate inflates either the
 * compact or the full layout, reads the email extra, and sets up the toolbar, views, orientation
 * lock and keyboard workaround before configuring the WebView and its settings. In the compact
 * layout the full-layout view fields are never looked up, and the popup, waiting-page and guide
 * methods return early. Callers drive the page through showSendMsgPopupDelayed,
 * showSentMsgPopupDelayed, updateWaitingPage and showLoginGuide. The two tip popups are held in
 * fields, replaced on each show and dismissed together. Cookies, cache and history are wiped both
 * when the WebView is set up and when the activity is destroyed.
 */
package com.hihonor.email.activity.authcode;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.HnMultiWindowHelper;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.Utils;
import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.darkmode.DarkThemeUtils;
import com.hihonor.email.R;
import com.hihonor.email.activity.AndroidBug5497Workaround;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.FoldableScreenHelper;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.Locale;

/**
 * Base activity of the authcode login guide.
 */
public class BaseAuthcodeLoginGuideActivity extends BaseAuthcodeActivity implements
        AndroidBug5497Workaround.OnKeyboardVisibilityListener {
    private static final String TAG = "BaseAuthcodeLoginGuideActivity";
    /**
     * Intent extra key whose value is stored in email and used for the domain report.
     */
    private static final String EMAIL_PARAM = "email";

    protected View bottomFrame;
    protected WebView webView;

    protected WebSettings webSettings;

    protected HwTextView noteView;
    protected HwButton loginButton;

    protected HwButton sendMessageButton;
    protected RelativeLayout header;
    protected RelativeLayout waitingPage;
    protected HwTextView promptTags;
    protected String email;
    protected String loginHint;
    /**
     * Set to "imap" in onCreate.
     */
    protected String protocol;
    /**
     * sendMsgPopup is anchored to sendMessageButton and sentMsgPopup to header. Each is recreated
     * on every show.
     */
    protected HwPopupWindow sendMsgPopup;
    protected HwPopupWindow sentMsgPopup;
    private View checkboxLayout;
    private HwCheckBox saveNoteCheckBox;
    private AndroidBug5497Workaround keyboardWorkaround;

    /**
     * Routes page console output to the debug log. Returning true marks the message as handled.
     * Being a static field initialised in a static context, it holds no reference to any activity
     * and is shared by every WebView set up here.
     */
    private static WebChromeClient consoleChromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LogUtils.d(TAG, "JS: %s (%s:%d)", consoleMessage.message(),
                    consoleMessage.sourceId(), consoleMessage.lineNumber());
            return true;
        }
    };

    final void dismissPopup(HwPopupWindow popupWindow) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Returning true selects authcode_login_guide and turns initViews, the popup methods,
     * updateWaitingPage and showLoginGuide into no-ops.
     */
    protected boolean useCompactLayout() {
        return false; // subclasses can override
    }

    private int getLayoutRes() {
        return useCompactLayout() ? R.layout.authcode_login_guide : R.layout.authcode_login_guide_activity;
    }

    /**
     * Looks a string up in the given language regardless of the device locale; for example, "en"
     * returns the English text of resId. It returns "" on null input, null resources or a failed
     * lookup.
     */
    protected static String getStringByLanguage(Context context, int resId, String language) {
        if (context == null || language == null) {
            return "";
        }

        // A copy is modified so that the activity's own configuration stays unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        Resources resources = context.createConfigurationContext(configuration).getResources();
        if (resources == null) {
            return "";
        }

        String result = "";
        try {
            result = resources.getString(resId);
        } catch (Resources.NotFoundException e) {
            LogUtils.e(TAG, "getStringByLanguage->exception : %s", e.getClass().getName());
        } catch (Exception e) {
            LogUtils.e(TAG, "getStringByLanguage->Unknown exception : %s", e.getClass().getName());
        }
        return result;
    }

    private void initCheckBox() {
        checkboxLayout = findViewById(R.id.checkbox_layout);
        saveNoteCheckBox = findViewById(R.id.checkbox);

        HwTextView textView = findViewById(R.id.check_text);
        textView.setText(R.string.save_auth_code_to_notes);

        // Tapping anywhere in the row flips the checkbox. The checkbox's own state is what
        // isCheckBoxChecked reports.
        checkboxLayout.setOnClickListener(this::toggleCheckBox);
    }

    private void setupPopup(HwPopupWindow popup, String text, int backgroundRes, boolean isClickDismiss) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_tip, null);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setContentView(contentView);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setOutsideTouchable(true);

        HwTextView tipView = contentView.findViewById(R.id.tip);
        tipView.setText(text);
        tipView.setBackgroundResource(backgroundRes);
        // The flag only chooses which popup field a tap on the tip dismisses: true for
        // sendMsgPopup, false for sentMsgPopup. The field is read at tap time, not when the
        // listener is set.
        tipView.setOnClickListener(isClickDismiss ? v -> dismissPopup(sendMsgPopup)
                : v -> dismissPopup(sentMsgPopup));
    }

    private void initViews() {
        if (useCompactLayout()) {
            return;
        }

        header = findViewById(R.id.header);
        promptTags = findViewById(R.id.prompt_tags);
        bottomFrame = findViewById(R.id.bottom_frame);
        sendMessageButton = findViewById(R.id.send_message);
        noteView = findViewById(R.id.note);
        waitingPage = findViewById(R.id.waiting_page);
        loginButton = findViewById(R.id.login);

        // Only Chinese or English is used; any other device language gets English text.
        Locale currentLocale = HnUtils.isChineseLanguage() ? Locale.CHINA : Locale.ENGLISH;
        loginButton.setText(getStringByLanguage(context, R.string.log_in_action, currentLocale.getLanguage()));

        initCheckBox();
    }

    /**
     * Whether current mode is landscape
     */
    private boolean isLandscapeMode(Configuration newConfig) {
        // In split mode the primary split counts as landscape
        if (HnMultiWindowHelper.isInSplitFormMode(this)) {
            return HnMultiWindowHelper.isInPrimarySplit(this);
        }
        return newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Determines if portrait mode should be forced. */
    private boolean shouldForcePortrait() {
        // On foldables other than vertical inward-fold devices, portrait is forced unless
        // getDisplayMode returns 1. On other devices it is forced unless the screen is large.
        if (FoldableScreenHelper.isFoldable() && !FoldableScreenHelper.isVerticalInwardFoldDevice()) {
            return FoldableScreenHelper.getDisplayMode() != 1;
        }
        return !Utils.isLargeScreen();
    }

    private void toggleCheckBox(View view) {
        saveNoteCheckBox.setChecked(!saveNoteCheckBox.isChecked());
    }

    /**
     * send popup window
     */
    private void showSendMsgPopup() {
        try {
            // Any previous popup is dismissed before the field is replaced, so at most one send
            // tip is showing.
            dismissPopup(sendMsgPopup);
            sendMsgPopup = new HwPopupWindow(context);
            String msgText = context.getResources().getString(R.string.authcode_login_web_popup_tip_1, 1);
            setupPopup(sendMsgPopup, msgText, R.drawable.tip_bg_down_arrow, true);

            // Calculate popup position
            sendMsgPopup.getContentView().measure(0, 0);
            // The offset is the button height (100 px if the button is not laid out yet) plus the
            // popup height plus a margin. Negated, it lifts the popup above the button. For
            // example, a 120 px button, an 80 px popup and a 16 px margin give 216, placing the
            // popup's bottom 16 px above the button's top.
            int yOffsetOfPopup = (sendMessageButton.getHeight() > 0 ? sendMessageButton.getHeight() : 100) +
                    sendMsgPopup.getContentView().getMeasuredHeight() +
                    context.getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_vertical_middle);
            int xOffsetOfPopup =
                    context.getResources().getDimensionPixelSize(R.dimen.magic_dimens_max_start);

            sendMsgPopup.showAsDropDown(sendMessageButton, -xOffsetOfPopup, -yOffsetOfPopup, Gravity.TOP);
        } catch (WindowManager.BadTokenException e) {
            LogUtils.e(TAG, "showSendMsgPopupWindow->Exception: ", e);
        } catch (Exception e) {
            LogUtils.e(TAG, "showSendMsgPopupWindow->Unknown Exception: ", e);
        }
    }

    /**
     * posx and posy are the button's right and bottom edges in web page units, and width is the
     * page width in the same units.
     */
    private void showSentMsgPopup(String sentMsgTo, float width, float posx, float posy) {
        try {
            dismissPopup(sentMsgPopup);
            sentMsgPopup = new HwPopupWindow(context);
            String msgText = context.getResources().getString(R.string.authcode_login_web_popup_tip_2, 2, sentMsgTo);
            setupPopup(sentMsgPopup, msgText, R.drawable.tip_bg_right_arrow, false);

            // Calculate popup position
            sentMsgPopup.getContentView().measure(0, 0);
            int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
            int popupWidth = sentMsgPopup.getContentView().getMeasuredWidth() -
                    context.getResources().getDimensionPixelSize(R.dimen.magic_dimens_max_start);
            // For example, a 1080 px display and a 360-unit page give a rate of 3. A button right
            // edge at 300 then lies (360-300)*3 = 180 px from the right edge, and the popup width
            // is added so the popup ends left of the button.
            float rate = displayWidth / width;
            float xOffsetOfPopup = popupWidth + (width - posx) * rate;
            float yOffsetOfPopup = posy * rate +
                    context.getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_vertical_middle);

            LogUtils.d(TAG, "showSentMsgPopupWindow->screenWidth: %s, webPageWidth: %s, scale: %s, btnRight: %s, " +
                            "popupWidth: %s, rightOffset: %s, btnBottom: %s, topOffset: %s",
                    displayWidth, width, rate, posx, popupWidth, xOffsetOfPopup, posy, yOffsetOfPopup);

            // With END gravity, the negative x offset shifts the popup left from the header's end
            // edge. The y offset moves it down to just below the button's scaled bottom edge.
            sentMsgPopup.showAsDropDown(header, -Math.round(xOffsetOfPopup),
                    Math.round(yOffsetOfPopup), Gravity.TOP | Gravity.END);
        } catch (WindowManager.BadTokenException e) {
            LogUtils.e(TAG, "showSentMsgPopupWindow->Exception: ", e);
        } catch (Exception e) {
            LogUtils.e(TAG, "showSentMsgPopupWindow->Unknown Exception: ", e);
        }
    }

    private void updateKeyboardWorkaround(boolean isLandscape, boolean isResizeEnabled) {
        if (keyboardWorkaround != null) {
            // Landscape mode turns on delayed resizing. The second flag enables or disables
            // resizing as a whole.
            keyboardWorkaround.setResizeDelayed(isLandscape);
            keyboardWorkaround.setResizeEnabled(isResizeEnabled);
        }
    }

    protected void showSendMsgPopupDelayed() {
        if (useCompactLayout()) {
            return;
        }
        // Posting defers the popup until the button's queue runs, which is usually after layout
        // when its height is known.
        sendMessageButton.post(this::showSendMsgPopup);
    }

    protected void showSentMsgPopupDelayed(float btnRight, float btnBottom,
            float webPageWidth, String sentMsgTo) {
        if (useCompactLayout()) {
            return;
        }
        // Note the reordering: webPageWidth becomes width, btnRight becomes posx and btnBottom
        // becomes posy.
        header.post(() -> showSentMsgPopup(sentMsgTo, webPageWidth, btnRight, btnBottom));
    }

    public void updateWaitingPage(boolean isWaiting) {
        if (useCompactLayout()) {
            return;
        }

        LogUtils.i(TAG, "updateWaitingPage " + isWaiting);
        // The runnable runs on the main thread and skips all work if the activity is finishing or
        // destroyed.
        HnUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    LogUtils.w(TAG, "updateWaitingPageVisibility->the activity might be destroyed, direct return");
                    return;
                }

                if (isWaiting) {
                    waitingPage.setVisibility(View.VISIBLE);
                    header.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                    // bottomFrame is not restored when waiting ends; only showLoginGuide makes it
                    // visible again.
                    bottomFrame.setVisibility(View.GONE);
                } else {
                    waitingPage.setVisibility(View.GONE);
                    header.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void dismissPopups() {
        dismissPopup(sendMsgPopup);
        dismissPopup(sentMsgPopup);
    }

    /**
     * initialize activity
     */
    protected void initActivity() {
        // Views are looked up here, so this must run after setContentView, which onCreate calls
        // first.
        initToolbar();
        initViews();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Set orientation if needed
        if (shouldForcePortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Setup keyboard workaround
        keyboardWorkaround = AndroidBug5497Workaround.attach(this);
        keyboardWorkaround.setKeyboardVisibilityListener(this);

        updateKeyboardWorkaround(isLandscapeMode(getResources().getConfiguration()), true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateKeyboardWorkaround(isLandscapeMode(newConfig), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActivity and initWebView, because both look up views
        // from it.
        setContentView(getLayoutRes());

        context = this;
        presenter = new AuthcodePresenter(this, this);

        // Get email parameter
        Intent intent = getIntent();
        email = intent.getStringExtra(EMAIL_PARAM);
        protocol = "imap"; // Default protocol

        initActivity();
        initWebView();
        initWebSettings();

        // Records the domain of the address passed in the email extra.
        EmailBigDataReport.reportEnterAuthCodeDomain(HnUtils.getEmailDomain(email));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear webview cookie
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().removeSessionCookies(null);
        // The WebView is cleared, detached from its clients' JavaScript and destroyed after the
        // cookie wipe. The field is then set to null, so no WebView method may be called after
        // this.
        webView.clearCache(true);
        webView.clearHistory();
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.destroy();
        webView = null;

        dismissPopups();
        if (keyboardWorkaround != null) {
            keyboardWorkaround.disable();
        }
    }

    protected void initWebView() {
        webView = findViewById(R.id.webview);

        // clear webview cookie
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().removeSessionCookies(null);
        // Third-party cookies are accepted for this WebView only, after the existing cookies have
        // been cleared.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webView.clearCache(true);
        webView.clearHistory();
        // The page starts at 100 percent scale. Wide viewport and overview mode in initWebSettings
        // then fit it to the screen width.
        webView.setInitialScale(100);
        WebView.setWebContentsDebuggingEnabled(false);
        webView.setWebChromeClient(consoleChromeClient);
        // These named JavaScript bridges are removed from the WebView in case they are present.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        DarkThemeUtils.a(this, webView);
        NotchAdapterUtils.adaptNotchScreen(this, webView);
        NotchAdapterUtils.adaptNavigationBar(this, webView);
    }

    protected void initWebSettings() {
        webSettings = webView.getSettings();
        // JavaScript is enabled for the login pages, while file and content URL access stay off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setTextZoom(100);
        // Every request goes to the network, which matches the cache clearing done when the
        // WebView is set up.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSavePassword(false);
    }

    protected boolean isCheckBoxChecked() {
        // Returns false when the checkbox was never looked up, as in the compact layout.
        return saveNoteCheckBox != null && saveNoteCheckBox.isChecked();
    }

    @Override
    public void onKeyboardShown() {
        // Override in subclasses if needed
    }

    @Override
    public void onKeyboardHidden() {
        // Override in subclasses if needed
    }

    /**
     * resId is resolved in Chinese or English according to the device language, the same way as
     * the login button text.
     */
    protected void showLoginGuide(int resId) {
        if (useCompactLayout()) {
            return;
        }

        // Any tip popup is removed before the guide replaces the send button.
        dismissPopups();
        bottomFrame.setVisibility(View.VISIBLE);

        sendMessageButton.setVisibility(View.GONE);

        noteView.setVisibility(View.VISIBLE);
        Locale currentLocale = HnUtils.isChineseLanguage() ? Locale.CHINA : Locale.ENGLISH;

        noteView.setText(getStringByLanguage(context, resId, currentLocale.getLanguage()));

        loginButton.setVisibility(View.VISIBLE);

        // The save-to-notes row is shown only when the presenter reports notepad permission and
        // the notepad package is enabled. Otherwise it is hidden.
        if (presenter.hasNotepadPermission() && HnUtils.isPackageEnabled(HnUtils.getNotepadPackage())) {
            checkboxLayout.setVisibility(View.VISIBLE);
        } else {
            checkboxLayout.setVisibility(View.GONE);
        }
    }
}

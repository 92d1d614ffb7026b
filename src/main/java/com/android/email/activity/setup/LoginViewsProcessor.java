/*
 * Drives the sign-in form of account setup: it binds the address, password, user and domain fields
 * and the login, manual-setup and auth-code buttons, then keeps their visibility and enabled state
 * in step with what is typed. setupLogin sets the modes, binds the views and initialises them, in
 * that order. After that, every text change in the watched inputs runs updateSubmitState, which
 * recomputes OAuth and auth-code state and the buttons. Clicks are sent to the hosting activity
 * through Callback, after the activity has been told the current auth-code, OAuth and provider
 * flags. Exchange, honorE and edit modes each change which fields appear.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.android.email.oauth20.OAuth2Utils;
import com.android.emailcommon.VendorPolicyLoader;
import com.android.mail.utils.HnMultiWindowHelper;
import com.android.mail.utils.Utils;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.email.utils.SetupUtil;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailmdm.MdmPolicyManager;
import com.hihonor.mail.ui.widget.EmailAutoCompleteTextView;
import com.hihonor.mail.utils.DoubleClickUtil;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwcolumnlayout.widget.HwColumnRelativeLayout;
import com.hihonor.uikit.hwedittext.widget.HwEditText;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hnlistcardlayout.widget.HnListCardLayout;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * One instance serves as the text watcher for several inputs and the click listener for several
 * buttons. Until setupLogin has run, the view fields are null.
 */
public class LoginViewsProcessor implements TextWatcher, View.OnClickListener {

    private static final String TAG = "LoginViewsProcessor";
    Activity activity;
    EmailAutoCompleteTextView emailInput;
    HwImageButton clearEmailButton;
    private HnListCardLayout passwordContainer;
    private HwEditText passwordInput;
    private HwButton loginButton;
    private HwButton manualSetupButton;
    private LinearLayout manualSetupLayout;
    private boolean exchangeMode;
    private HwEditText userNameInput;
    private HwEditText domainInput;
    private HnListCardLayout accountUserContainer;
    private HwButton getAuthCodeButton;
    private HwButton manualGetAuthCodeButton;
    private HwButton autoGetAuthCodeButton;
    private HwColumnRelativeLayout autoGetAuthCodeLayout;
    /**
     * Set by the login and manual-setup clicks just before onNextClicked, so the activity can read
     * it through isManualSetupRequested.
     */
    private boolean manualSetupRequested = false;
    private HwTextView authCodeNoteView;

    /**
     * Built through the HnCustUtils factory; the code calls it without a null check except in
     * setupExchangeFields.
     */
    private HnCustAccountSetupBasics custSetupBasics =
            (HnCustAccountSetupBasics) HnCustUtils.createObj(HnCustAccountSetupBasics.class);

    /**
     * Whether the password letters were visible before a restore, read from the saved state in
     * initView.
     */
    private boolean isRestored = false;

    /**
     * Decided in handleCmccAutoMail and checked again when the posted handler message runs.
     */
    boolean cmccAutoMail = false;

    private boolean honorEMode;

    /**
     * True if the address signs in through OAuth.
     */
    private boolean oauthAccount = false;

    /**
     * True while the authorization-code layout is shown. It is reported to the activity on every
     * click and makes password entry unnecessary for enabling login.
     */
    private boolean authCodeMode = false;

    private String atDomain = "";

    private boolean editMode = false;
    private boolean manualAuthCode;


    public LoginViewsProcessor(Activity activity) {
        this.activity = activity;
    }

    private void setExchangeMode(boolean exchangeMode) {
        this.exchangeMode = exchangeMode;
    }

    private void setHonorEMode(boolean honorEMode) {
        this.honorEMode = honorEMode;
    }

    /**
     * The listeners are attached before the initial text is set, so setText on the address field
     * already runs updateSubmitState once.
     */
    private void initView(View v, Bundle savedInstanceState) {
        setupDropDown();
        manualSetupButton.setOnClickListener(this::onClick);
        loginButton.setOnClickListener(this::onClick);
        manualGetAuthCodeButton.setOnClickListener(this::onClick);
        autoGetAuthCodeButton.setOnClickListener(this::onClick);

        setupEmailListeners();
        passwordInput.addTextChangedListener(this);
        setupExchangeFields();

        // restore the letter showed
        isRestored = HnUtils.isPasswordLetterShown(savedInstanceState);
        SetupUtil.initPasswordView(v, passwordInput, true, isRestored);
        HnUtils.savePasswordLetterState(savedInstanceState, false);

        String initialEmail = getInitialEmail();
        if (!TextUtils.isEmpty(initialEmail)) {
            emailInput.requestFocus();
            // The customised path fills the address field itself; the default path below sets the
            // text and, for an auth-code domain, the note and hint.
            if (custSetupBasics.getCustEmailConfig()) {
                custSetupBasics.setBaseView(v);
                custSetupBasics.modifyCustUserNameView(activity, emailInput, initialEmail);
            } else {
                emailInput.setText(initialEmail);
                if (HnUtils.isNetEaseAddress(initialEmail)
                        || initialEmail.contains("sina.com")
                        || initialEmail.contains("qq.com")) {
                    applyDomainHint(initialEmail);
                } else {
                    LogUtils.i(TAG, "Not QQ, Sina or NetEase mail.");
                }
            }
            //Put the cursor at the begin of edit box.
            emailInput.setSelection(0);
            HnUtils.showSoftInput(activity, emailInput);
        }

        // Outside edit mode the address field takes focus and the keyboard even when there is no
        // initial address.
        if (!editMode) {
            emailInput.requestFocus();
            emailInput.setSelection(0);
            HnUtils.showSoftInput(activity, emailInput);
        }

        //to show special UI for EU demo version.
        custSetupBasics.custForEUDemoVersion(activity, v, exchangeMode);

        // Runs last, so the automail start is posted only after the form is set up.
        handleCmccAutoMail(initialEmail);


    }

    /**
     * Shows the layout for logging in with an authorization code.
     */
    private void showAuthCodeLayout() {
        authCodeMode = true;
        passwordContainer.setVisibility(View.GONE);
        manualSetupLayout.setVisibility(View.GONE);
        manualGetAuthCodeButton.setVisibility(View.VISIBLE);
        autoGetAuthCodeLayout.setVisibility(View.GONE);
        loginButton.setText(R.string.authcode_login);
        loginButton.setEnabled(true);
        //Show the guide note.
        String authCodeNote = String.format(Locale.ENGLISH,
                activity.getResources().getString(R.string.account_setup_basics_authcode_note),
                activity.getResources().getString(R.string.email_qq));
        authCodeNoteView.setText(authCodeNote);
        authCodeNoteView.setVisibility(View.VISIBLE);
    }

    /**
     * Both buttons are disabled first. Clearing the password with setText then runs the text
     * watcher, and updateSubmitState sets their real enabled state again from the current input.
     */
    private void showPasswordLayout() {
        authCodeMode = false;
        passwordContainer.setVisibility(View.VISIBLE);
        manualSetupLayout.setVisibility(View.VISIBLE);
        manualSetupButton.setEnabled(false);
        loginButton.setText(R.string.log_in_action);
        loginButton.setEnabled(false);
        autoGetAuthCodeLayout.setVisibility(View.VISIBLE);
        manualGetAuthCodeButton.setVisibility(View.GONE);
        passwordInput.setText("");
        passwordInput.setHint(AccountSettingsUtils.createHintSpannable(activity,
                R.string.authcode_or_password_or_dependent_password));
    }

    private void applyDomainHint(String emailAddress) {
        String authCodeNote = "";
        int resId = R.string.authcode_or_password;
        if (HnUtils.isNetEaseAddress(emailAddress)) {
            authCodeNote = String.format(
                    Locale.ENGLISH,
                    activity.getResources().getString(R.string.account_setup_basics_authcode_note),
                    activity.getResources().getString(R.string.email_login_netease));
            getAuthCodeButton.setText(R.string.authcode_login);
        } else if (emailAddress.contains("sina.com")) {
            authCodeNote = String.format(
                    Locale.ENGLISH,
                    activity.getResources().getString(R.string.account_setup_basics_authcode_note),
                    activity.getResources().getString(R.string.email_login_sina));
            getAuthCodeButton.setText(R.string.authcode_login);
        } else if (emailAddress.contains("qq.com")) {
            authCodeNote = String.format(Locale.ENGLISH,
                    activity.getResources().getString(R.string.account_setup_basics_authcode_note),
                    activity.getResources().getString(R.string.email_qq));
        } else {
            resId = R.string.account_setup_basics_password_label;
        }
        if (!TextUtils.isEmpty(authCodeNote)) {
            authCodeNoteView.setText(authCodeNote);
            showAuthCodeButton(emailAddress);
            passwordInput.setHint(AccountSettingsUtils.createHintSpannable(activity, resId));
        }
        passwordInput.setHint(AccountSettingsUtils.createHintSpannable(activity, resId));

    }

    /**
     * Only runs in exchange mode. The alternate vendor title wins over both the honorE title and
     * the default one.
     */
    private void setupExchangeFields() {
        if (!exchangeMode) {
            return;
        }

        final boolean alternateStrings =
                VendorPolicyLoader.getInstance(activity).isAlternateTitle();

        final int titleResId = honorEMode ? R.string.login_honorE_actionbar_title :
                R.string.account_setup_basics_exchange_title;
        activity.setTitle(alternateStrings
                ? R.string.account_setup_basics_exchange_title_alternate : titleResId);
        if (custSetupBasics != null) {
            custSetupBasics.setHintdomainUsername(activity, domainInput, userNameInput);
        }

        accountUserContainer.setVisibility(View.VISIBLE);

        // The user field gets the shared watcher too, so typing there also reruns
        // updateSubmitState, which matters for the honorE pattern check.
        userNameInput.addTextChangedListener(this);
    }

    private void updateAuthCodeVisibility(boolean isValidAddressType, String address) {
        if (!isValidAddressType) {
            getAuthCodeButton.setVisibility(View.GONE);
            authCodeNoteView.setVisibility(View.GONE);
            authCodeMode = false;
            // The password row is still hidden when the address is an OAuth one, even though the
            // auth-code mode was just cleared.
            passwordContainer.setVisibility(isAuthOrOAuthMode() ? View.GONE : View.VISIBLE);
            manualSetupLayout.setVisibility(View.VISIBLE);
            manualGetAuthCodeButton.setVisibility(View.GONE);
            loginButton.setText(R.string.log_in_action);
            manualAuthCode = false;
            autoGetAuthCodeLayout.setVisibility(View.GONE);
            return;
        }
        String emailAddress = address.substring(address.indexOf("@"));
        applyDomainHint(emailAddress);
        if (HnUtils.isNetEaseAddress(emailAddress)
                || emailAddress.contains("sina.com")
                || emailAddress.contains("qq.com")) {
            manualAuthCode = false;
            autoGetAuthCodeLayout.setVisibility(View.GONE);
            // Remembered so that onAuthCodeRequested in edit mode can pick the provider from this
            // domain rather than from the setup data.
            atDomain = emailAddress;
        } else {
            manualAuthCode = false;
            autoGetAuthCodeLayout.setVisibility(View.GONE);
            atDomain = "";
            LogUtils.i(TAG, "Not QQ, Sina or NetEase mail.");
            getAuthCodeButton.setVisibility(View.GONE);
            authCodeNoteView.setVisibility(View.GONE);
            authCodeMode = false;
            passwordContainer.setVisibility(isAuthOrOAuthMode() ? View.GONE : View.VISIBLE);
            manualSetupLayout.setVisibility(View.VISIBLE);
            manualGetAuthCodeButton.setVisibility(View.GONE);
            loginButton.setText(R.string.log_in_action);
        }
    }

    /**
     * set width,height,background for account domain auto complete popup.
     */
    private void setupDropDown() {
        if (Utils.shouldUseLandscapeTwoPane(activity)) {
            emailInput.setDropDownHorizontalOffset(Utils.getActivityWindowWidth(activity) / 2
                    - emailInput.getDropDownHorizontalOffset());
            emailInput.setDropDownVerticalOffset(-(int) (50
                    * activity.getResources().getDisplayMetrics().density));
            emailInput.setDropDownWidth(Utils.getActivityWindowWidth(activity) / 2);
            emailInput
                    .setDropDownBackgroundResource(R.drawable.address_popup_background);
        }
        if (HnMultiWindowHelper.isInSecondarySplit(activity)) {
            emailInput.setDropDownHeight(
                    (int) (80 * activity.getResources().getDisplayMetrics().density));
        }
    }

    /**
     * Special handling for CMCC AutoMail.
     * If it is enabled in the settings and the address is "@139.com",
     * start the AutoMail app.
     *
     * @param initialEmail is the account e-mail address
     */
    private void handleCmccAutoMail(String initialEmail) {
        // The setting defaults to 0, so the feature is off unless it is set to 1. The match below
        // is an exact string compare, so a full address never triggers it; only that bare type key
        // does.
        cmccAutoMail = HnUtility.getSettingInt(activity, "start_cmcc_automail", 0) == 1;
        if (cmccAutoMail && "@139.com".equals(initialEmail)) {
            // The handler is created with no Looper argument, so it uses the calling thread's
            // queue, and the start happens after initView returns.
            StartCMCCAutoMailHandler startCMCCHandler =
                    new StartCMCCAutoMailHandler();
            startCMCCHandler.sendEmptyMessage(0);
            /**
             * Set the soft keyboard's behaviour
             */
            setAdjustResizeMode(activity);
        }
    }

    /**
     * Get the supported address suffixes.
     *
     * @return the suffixes, or an empty string if there is no setup data
     */
    private String getAccountTypeSuffix() {
        if (exchangeMode) {
            // If the account is exchange, use the exchange suffixes.
            return activity.getString(R.string.account_setup_account_type_exchange_support_suffixes);
        }
        Optional<SetupDataFragment> setupData = getSetupData();
        if (setupData.isPresent()) {
            return setupData.get().getSuffixes();
        }
        return "";
    }

    /**
     * Empty when the activity is null, is not a SetupDataContainer, or has no fragment yet.
     */
    private Optional<SetupDataFragment> getSetupData() {
        if (activity == null || !(activity instanceof SetupDataFragment.SetupDataContainer)) {
            return Optional.empty();
        }
        return Optional
                .ofNullable(((SetupDataFragment.SetupDataContainer) activity).getSetupDataFragment());
    }

    /**
     * Uses the initial address, or in edit mode the domain saved by updateAuthCodeVisibility. For
     * the NetEase and Sina cases one provider flag is set before continuing to the next step. Any
     * other domain opens the help URL in a browser, reports the link and returns without
     * onNextClicked.
     */
    private void onAuthCodeRequested(Callback callback) {
        String emailAddress = getInitialEmail();
        if (editMode) {
            emailAddress = atDomain;
        }
        if (HnUtils.isNetEaseAddress(emailAddress)) {
            callback.setNeteaseAuthCode(true);
        } else if (emailAddress.contains("sina.com")) {
            callback.setSinaAuthCode(true);
        } else {
            Intent intent = new Intent();
            intent.setData(Uri.parse(HnUtils.
                    getStringSafely(activity, R.string.help_service_default_url)));
            intent.setAction(Intent.ACTION_VIEW);
            Utils.safeStartActivity(activity, intent);
            SetupUtil.reportLoginHelpLink(emailAddress);
            return;
        }
        callback.onNextClicked();
    }

    /**
     * Either kind of login works without a typed password, and both the password row and the login
     * button's enabled state depend on this.
     */
    private boolean isAuthOrOAuthMode() {
        return oauthAccount || authCodeMode;
    }

    /**
     * set the Soft Keyboard behaviour
     * @param activity the activity whose soft keyboard is hidden
     */
    private void setAdjustResizeMode(Activity activity) {
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    /**
     * Must run before initView, which uses the views bound here. It also reads exchangeMode and
     * honorEMode, so setupLogin sets those first.
     */
    private void bindViews(View view, boolean isEditModel) {
        emailInput = UiUtilities.findChildView(view, R.id.account_email);
        clearEmailButton = UiUtilities.findChildView(view, R.id.clear_text);
        passwordContainer = UiUtilities.findChildView(view, R.id.layout_password_container);
        passwordInput = UiUtilities.findChildView(view, R.id.account_password);
        manualSetupButton = UiUtilities.findChildView(view, R.id.manual_setup);
        manualSetupLayout = UiUtilities.findChildView(view, R.id.manual_setup_layout);
        loginButton = UiUtilities.findChildView(view, R.id.login);

        passwordInput.setDisableCopy();
        userNameInput = UiUtilities.findChildView(view, R.id.account_user);
        domainInput = UiUtilities.findChildView(view, R.id.account_domain);
        accountUserContainer = UiUtilities.findChildView(view, R.id.layout_account_user);

        getAuthCodeButton = UiUtilities.findChildView(view, R.id.get_authorization_code);
        authCodeNoteView = UiUtilities.findChildView(view, R.id.authorization_code_note);
        manualGetAuthCodeButton = UiUtilities.findChildView(view, R.id.manual_get_auth_code);
        autoGetAuthCodeButton = UiUtilities.findChildView(view, R.id.auto_get_auth_code);
        autoGetAuthCodeLayout = UiUtilities.findChildView(view, R.id.auto_get_auth_code_layout);

        editMode = isEditModel;
        //Set email suffix
        String supportSuffixes = getAccountTypeSuffix();
        // Suffix completion is offered only when adding a new account, not in edit mode.
        if (!editMode && !TextUtils.isEmpty(supportSuffixes)) {
            emailInput.setSupportSuffixes(supportSuffixes);
        }

        // honorE, to hide the email address and manual setup fields
        UiUtilities.findChildView(view, R.id.layout_account_email_address).
                setVisibility(honorEMode ? View.GONE : View.VISIBLE);
        // honorE always hides the manual-setup row; otherwise its current visibility is kept.
        manualSetupLayout.setVisibility(
                honorEMode ? View.GONE : manualSetupLayout.getVisibility());
        if (honorEMode) {
            userNameInput.setHint(R.string.login_honorE_account_hint);
            passwordInput.setHint(R.string.login_honorE_password_hint);
        }

    }

    /**
     * The get-code button routes to onClick, where its id leads to onAuthCodeRequested.
     */
    private void showAuthCodeButton(String emailAddress) {
        if (emailAddress.contains("qq.com")) {
            getAuthCodeButton.setVisibility(View.GONE);
        } else {
            getAuthCodeButton.setVisibility(View.VISIBLE);
            getAuthCodeButton.setOnClickListener(this);
        }
        authCodeNoteView.setVisibility(View.VISIBLE);
    }

    private void setupEmailListeners() {
        emailInput.addTextChangedListener(this);
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the field has focus and some text;
                // updateSubmitState applies the same rule when the text changes.
                int emailLen = emailInput.getText().toString().length();
                clearEmailButton.setVisibility((hasFocus && emailLen != 0) ? View.VISIBLE : View.GONE);
            }
        });
        clearEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear the EditText String
                emailInput.setText("");
            }
        });
    }

    /**
     * Hides the drop down list of the autocomplete.
     *
     */
    protected void dismissAddressDropDown() {
        emailInput.dismissDropDown();
    }

    /**
     * Validates input data and sets the "next" and "manual setup" buttons appropriately.
     */
    public void updateSubmitState() {
        String emailAddress = emailInput.getText().toString();
        if (TextUtils.isEmpty(emailAddress)) {
            clearEmailButton.setVisibility(View.GONE);
        } else {
            clearEmailButton.setVisibility(emailInput.hasFocus() ?
                    View.VISIBLE : View.GONE);
        }
        // A backslash anywhere rejects the address, and the validator sees the trimmed text.
        boolean hasValidEmailAddress = (!TextUtils.isEmpty(emailAddress))
                && (!emailAddress.contains("\\"))
                && AccountSettingsUtils.emailValidator.isValid(emailAddress.trim());
        if (editMode && !exchangeMode) {
            updateAuthCodeVisibility(hasValidEmailAddress, emailAddress);
        }
        if (exchangeMode) {
            // Exchange mode checks only isOffice365Account; in that case the user/domain row is
            // hidden.
            oauthAccount = OAuth2Utils.isOffice365Account(emailAddress);
            accountUserContainer.setVisibility(oauthAccount ? View.GONE : View.VISIBLE);
        } else {
            oauthAccount = OAuth2Utils.isOAuth20LoginSupported(emailAddress);
        }
        passwordContainer.setVisibility(isAuthOrOAuthMode() ? View.GONE : View.VISIBLE);
        if (honorEMode) {
            Editable emailEit = userNameInput.getText();
            // In honorE mode validity comes from the user field instead of the address. It must be
            // one letter and 8 digits, or two letters and 7 digits: "AB1234567" passes, "A1234567"
            // does not. This result also decides the manual-setup button below.
            String honorPatternStr = "^[a-z|A-Z]\\d{8}$|^[a-z|A-Z]{2}\\d{7}$";

            hasValidEmailAddress = Pattern.compile(honorPatternStr).matcher(emailEit).find();
            // && binds tighter than ||, so login is enabled either by a valid entry with a
            // non-empty password, or by auth-code or OAuth mode alone.
            loginButton.setEnabled(hasValidEmailAddress && !TextUtils.isEmpty(passwordInput.getText())
                    || isAuthOrOAuthMode());
        } else {
            loginButton.setEnabled(hasValidEmailAddress && !TextUtils.isEmpty(
                    passwordInput.getText()) || isAuthOrOAuthMode());
        }
        manualSetupButton.setEnabled(hasValidEmailAddress);
        if (OAuth2Utils.isGmailAccount(emailAddress)) {
            // The label is only changed here and not reset when the address changes to another
            // domain.
            loginButton.setText(R.string.sign_in_with_google);
        }
        AccountSettingsUtils.checkPasswordSpaces(activity, passwordInput);
        updateEmailInputOptions();
    }

    /**
     * Updates the IME action and the line mode of the email input.
     */
    private void updateEmailInputOptions() {
        int selectionStart = emailInput.getSelectionStart();
        emailInput.setImeOptions(isAuthOrOAuthMode()
                ? EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE
                : EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        emailInput.setSingleLine(isAuthOrOAuthMode());
        // In auth-code or OAuth mode the field is single-line with a Done action, because there is
        // no password field to move to next.
        emailInput.setSelection(selectionStart < 0 ? 0 : selectionStart);
    }

    // TextWatcher
    @Override
    public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
        // Do nothing
    }

    /**
     * Shared by every watched field: the password state is updated first, then the whole form is
     * recomputed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        SetupUtil.updatePasswordState(passwordInput);
        updateSubmitState();
    }

    /**
     * Does nothing before bindViews; otherwise each setText runs the watcher.
     */
    public void clearInputs() {
        if (emailInput != null && passwordInput != null) {
            emailInput.setText("");
            passwordInput.setText("");
        }
    }

    /**
     * The setup's address, else the domain of the provider tile picked in the grid (its type key,
     * such as "@163.com"), which the form starts with.
     */
    public String getInitialEmail() {
        // Example: with an empty address and type key "@163.com" the result is "@163.com". With a
        // type key "abc" the stored address is returned even if it is empty, and "" is returned
        // when there is no setup data.
        Optional<SetupDataFragment> setupData = getSetupData();
        if (setupData.isPresent()) {
            String typeKey = setupData.get().getEmailTypeKey();
            return TextUtils.isEmpty(setupData.get().getEmail()) && typeKey != null && typeKey.startsWith("@")
                    ? typeKey : setupData.get().getEmail();
        }
        return "";
    }

    public String getDomain() {
        return domainInput.getText().toString().trim();
    }

    /**
     * In honorE mode the address is built from the user field plus a fixed domain suffix, because
     * the address row is hidden.
     */
    public String getLoginAddress() {
        return honorEMode
                ? userNameInput.getText().toString().trim() + "@company.example"
                : emailInput.getText().toString().trim();
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public String getUserName() {
        return userNameInput.getText().toString().trim();
    }

    /**
     * The two auth-code toggle buttons skip the double-click guard so the user can switch quickly
     * between them. The MDM check uses the address the login would use and closes the activity if
     * that account is blocked.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId != R.id.auto_get_auth_code && viewId != R.id.manual_get_auth_code) {
            if (DoubleClickUtil.isDoubleClick(viewId)) {
                return;
            }
        }

        if (MdmPolicyManager.getInstance().isAccountAdditionDisabledFor(getLoginAddress())) {
            HnUtils.showShortToastFromRes(activity, R.string.mdm_prohibits_add_specfic_account);
            activity.finish();
            return;
        }
        if (!(activity instanceof Callback)) {
            return;
        }
        Callback callback = (Callback) activity;
        // The flags are reset on every click. onAuthCodeRequested may then set one provider flag
        // back to true before onNextClicked.
        callback.setAuthCodeMode(authCodeMode);
        callback.setSinaAuthCode(false);
        callback.setNeteaseAuthCode(false);
        switch (viewId) {
            case R.id.get_authorization_code:
                onAuthCodeRequested(callback);
                break;
            case R.id.manual_get_auth_code:
                // Switching to manual entry brings back the password layout and closes the
                // suggestion popup, which could cover it.
                manualAuthCode = true;
                showPasswordLayout();
                dismissAddressDropDown();
                break;
            case R.id.auto_get_auth_code:
                manualAuthCode = false;
                showAuthCodeLayout();
                break;
            case R.id.login:
                manualSetupRequested = false;
                // Login passes the OAuth state found by updateSubmitState; manual setup always
                // sends OAuth off.
                callback.setOAuthMode(oauthAccount);
                callback.onNextClicked();
                break;
            case R.id.manual_setup:
                manualSetupRequested = true;
                callback.setOAuthMode(false);
                callback.onNextClicked();
                EmailBigDataReport.reportEventCode(1069);
                break;
            default:
                callback.setOAuthMode(false);
                break;
        }
    }

    /**
     * The modes are set before bindViews and initView, because both read them to decide which
     * fields and titles appear.
     */
    public void setupLogin(boolean exchangeMode, View view, boolean isEditModel, Bundle savedInstanceState, boolean honorEMode) {
        setExchangeMode(exchangeMode);
        setHonorEMode(honorEMode);
        bindViews(view, isEditModel);
        initView(view, savedInstanceState);
    }

    /**
     * user clicked "manually" (i.e. configure things myself)
     *
     * @return true if "manually setup" clicked
     */
    public boolean isManualSetupRequested() {
        return manualSetupRequested;
    }


    /**
     * The string goes to the input's suffix list, not its text.
     */
    public void setEmailAddress(String email) {
        emailInput.setSupportSuffixes(email);
    }

    /**
     * Stores the flag that initView reads back as isRestored on the next creation; it is false
     * when the password view is not bound.
     */
    public void saveInstanceState(Bundle outState) {
        HnUtils.savePasswordLetterState(outState,
                (passwordInput != null) && HnUtils.isProtocolErrorCode(
                        passwordInput.getInputType()));
    }
    // Handler that starts CMCC AutoMail UI.

    /**
     * Start the CMCC AutoMail UI.
     */
    class StartCMCCAutoMailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The flag is checked again when the message runs. The activity is started only if the
            // package manager resolves it, and a failed start is logged instead of thrown.
            if (cmccAutoMail) {
                Intent activityIntent = new Intent(Intent.ACTION_MAIN);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName topActivity = new ComponentName("cn.richinfo.automail", "cn.richinfo.automail.ui.activity.TransparentActivity");
                activityIntent.setComponent(topActivity);
                try {
                    if (activity.getPackageManager().resolveActivity(
                            activityIntent, PackageManager.GET_RESOLVED_FILTER) != null) {
                        activity.startActivity(activityIntent);
                    }
                } catch (ActivityNotFoundException e) {
                    LogUtils.e("LoginViewsProcessor", "can not found cmcc automail's activity.", e);
                } catch (SecurityException e) {
                    LogUtils.e("LoginViewsProcessor", "can not start cmcc automail's activity, SecurityException.");
                }
            }
        }
    }

    /**
     * The hosting activity must implement this; onClick returns before any action when it does
     * not.
     */
    public interface Callback extends AccountSetupFragment.Callback {
        void setOAuthMode(boolean isOAuthMode);

        void setSinaAuthCode(boolean sinaAuth);

        void setNeteaseAuthCode(boolean netEaseAuth);

        void setAuthCodeMode(boolean auth);
    }
}

/*
 * Prompts for a new password, or for renewed OAuth2 sign-in, for an account whose login failed,
 * then starts the matching re-check. newInstance stores the setup data in a static field and the
 * account id in the arguments. onCreateDialog reads both, records the account as pending, chooses
 * OAuth2 or password mode and binds the layout. On confirm, password mode writes the typed
 * password into the account's host auth records and adds a settings-check fragment with its
 * progress dialog, while OAuth2 mode hands off to the OAuth2 login flow. Cancel posts a
 * login-failed notification. The pending account id and the retry flag are static and reached
 * through public static accessors, and every dismissal clears the pending id.
 */
package com.hihonor.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.email.NotificationController;
import com.android.email.activity.setup.AccountCheckSettingsFragment;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.activity.setup.CheckSettingsProgressDialogFragment;
import com.android.email.activity.setup.ScreenShotUtils;
import com.android.email.activity.setup.SetupDataFragment;
import com.android.email.oauth20.OAuth2Utils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.hihonor.email.R;
import com.hihonor.email.activity.authcode.NetEaseLoginGuideActivity;
import com.hihonor.email.activity.authcode.SinaLoginGuideActivity;
import com.hihonor.email.utils.SetupUtil;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

import java.util.Locale;

/**
 * 帐户登录失败时，重新输入密码或重新进行OAuth2认证的对话框
 */
public class ReLoginDialog extends DialogFragment implements DialogInterface.OnClickListener,
        TextWatcher {

    /**
     * 已弹出relogin dialog的帐户的ID，没有时为-1。
     */
    private static long sPendingAccountId = -1L;

    /**
     * Set to true in saveAccountCredentials; this class never sets it back to false itself.
     */
    private static boolean sRetryFlag = false;

    /**
     * Static, so it is shared by every dialog made through newInstance and the newest call wins.
     * After process re-creation it can be null while the arguments still hold an id. The dialog
     * then stays in password mode with no address, and bindViews sets no account-specific text.
     */
    private static SetupDataFragment sSetupData;

    private AlertDialog dialog;

    private String emailAddress;

    private HwEditText passwordEdit;

    private RelativeLayout passwordContainer;

    private HwTextView signInFailedView;

    private HwTextView oauth2FailedView;

    private HwTextView accountNameView;

    private HwTextView accountNameAuthView;

    /**
     * Passed unchanged to the OAuth2 login start when the user confirms in OAuth2 mode.
     */
    private String oauthData;

    /**
     * Decided in onCreateDialog from the setup data's domain. It switches the layout, the positive
     * button label, the positive button's enabled rule and the confirm action.
     */
    private boolean useOAuth2 = false;

    /**
     * Restored from the saved state, so the show-password choice survives re-creation.
     */
    private boolean passwordVisible = false;

    /**
     * Computed once per dialog creation from emailAddress. It controls the alternate account name
     * view, the failure text, the hint and the auth-code button.
     */
    private boolean isAuthCodeProvider = false;

    HwButton autoGetAuthCodeButton;

    /** 将新的重新登录对话框与指定的帐户元素关联起来 */
    public static ReLoginDialog newInstance(SetupDataFragment setupData) {
        // Only the account id goes into the arguments; the setup data lives in a static, so only
        // the id survives re-creation. getAccount must not be null here, or reading its id throws.
        // The dialog is not cancelable, so back presses and outside taps do not close it; only the
        // buttons do.
        final ReLoginDialog dialog = new ReLoginDialog();

        final Bundle arguments = new Bundle();
        sSetupData = setupData;
        arguments.putLong("accountId", setupData.getAccount().id);
        dialog.setArguments(arguments);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * @return 是否正在用新密码重试登录
     */
    public static boolean isRetryFlag() {
        return sRetryFlag;
    }

    //查看pending帐户的ID。
    //如果重新登录当前没有，则为-1。
    public static long getPendingAccountId() {
        return sPendingAccountId;
    }

    private void bindViews(Context context, String emailAddr, View passwordLayout) {
        passwordContainer = passwordLayout.findViewById(R.id.account_password_container);
        signInFailedView = passwordLayout.findViewById(R.id.sign_in_failed_message);
        oauth2FailedView = passwordLayout.findViewById(R.id.oauth2_sign_in_failed_message);
        accountNameView = passwordLayout.findViewById(R.id.account_name);
        accountNameAuthView = passwordLayout.findViewById(R.id.account_name_auth);
        autoGetAuthCodeButton = passwordLayout.findViewById(R.id.auto_get_auth_code);
        passwordEdit = passwordLayout.findViewById(R.id.account_new_password);
        passwordEdit.setDisableCopy();

        // The views are looked up before this check, so passwordEdit and the other views are set
        // even when setup data is missing. onResume and onSaveInstanceState rely on passwordEdit.
        if (sSetupData == null || sSetupData.getAccount() == null) {
            return;
        }

        // OAuth2 mode hides the password field, the plain account name and the failure line, and
        // shows only the revalidation message built with the address.
        if (useOAuth2) {
            String message = getActivity().getResources().getString(
                    R.string.oauth2_revalidation_message, emailAddr);
            oauth2FailedView.setText(message);
            oauth2FailedView.setVisibility(View.VISIBLE);
            accountNameView.setVisibility(View.GONE);
            passwordContainer.setVisibility(View.GONE);
            signInFailedView.setVisibility(View.GONE);
        } else {
            oauth2FailedView.setVisibility(View.GONE);
            passwordContainer.setVisibility(View.VISIBLE);

            String message;
            // For an auth-code provider the address goes to the alternate name view and the
            // auth-code title is inserted into the failure text. Otherwise the standard name view
            // shows the address and the plain login-again message is used.
            if (isAuthCodeProvider) {
                String authCodeTitle = getResources().getString(R.string.authcode_login);
                message =  this.getResources().getString(R.string.try_login_again, 1, 2, authCodeTitle);
                signInFailedView.setText(message);
                accountNameView.setVisibility(View.GONE);
                accountNameAuthView.setVisibility(View.VISIBLE);
                accountNameAuthView.setText(emailAddr);
            } else {
                accountNameView.setVisibility(View.VISIBLE);
                accountNameView.setText(emailAddr);
                accountNameAuthView.setVisibility(View.GONE);
                message = getResources().getString(R.string.login_again);
            }
            signInFailedView.setText(message);
            signInFailedView.setVisibility(View.VISIBLE);

            // Only password mode needs the hint and the auth-code button.
            setupPasswordHint(context);
        }
    }

    private void showCheckSettings(int mode) {
        // The checker and its progress dialog are committed in one transaction under one
        // back-stack entry, so popping the back stack removes both together.
        AccountCheckSettingsFragment checker = AccountCheckSettingsFragment.newInstance(mode);
        CheckSettingsProgressDialogFragment cp = CheckSettingsProgressDialogFragment.newInstance(mode);

        getFragmentManager()
                .beginTransaction()
                .add(checker, "AccountCheckSettingsFragment")
                .add(cp, "CheckProgressDialog")
                .addToBackStack("back")
                .commit();
    }

    /**
     * Matches on the lowercased address, using either the HnUtils provider check or a substring
     * test for one more domain. A null address counts as no provider.
     */
    private boolean isAuthCodeProvider() {
        if (emailAddress == null) {
            return false;
        }

        String addressLower = emailAddress.toLowerCase(Locale.ENGLISH);

        return HnUtils.isNetEaseAddress(addressLower) || addressLower.contains("sina.com");
    }

    /**
     * The two checks are independent, so an address matching both starts both guide activities and
     * one matching neither starts nothing. The clicked view is not used. emailAddress is non-null
     * here, because the button is shown only when isAuthCodeProvider returned true, and that
     * method returns false for a null address.
     */
    private void launchAuthCodeGuide(Context context, View view) {
        String addressLower = emailAddress.toLowerCase(Locale.ENGLISH);
        if (HnUtils.isNetEaseAddress(addressLower)) {
            LogUtils.i("ReLoginDialog", "get netease authcode process");
            NetEaseLoginGuideActivity.start(context, emailAddress);
        }

        if (addressLower.contains("sina.com")) {
            LogUtils.i("ReLoginDialog", "get sina authcode process");
            SinaLoginGuideActivity.startSinaLoginGuide(context, emailAddress);
        }
    }

    /**
     * Called on cancel and on every dismiss, so the pending id is back to -1 once the dialog has
     * closed.
     */
    public static void clearPendingAccountId() {
        sPendingAccountId = -1L;
    }

    /**
     * Raises the retry flag first. The receive host auth always gets the password. The send host
     * auth is attached and updated only when the receive protocol is imap or pop3, so for other
     * protocols account.hostAuthSend keeps whatever it held. No storage write happens in this
     * method; onClick hands the changed account to the setup data.
     */
    private void saveAccountCredentials(Account account, String password) {
        setRetryFlag(true);

        HostAuth hostAuthRecv = account.getHostAuthRecv(getActivity());
        HostAuth hostAuthSend = account.getHostAuthSend(getActivity());

        // 设置密码并保存更改到account
        account.hostAuthRecv = hostAuthRecv;
        account.hostAuthRecv.password = password;
        if (hostAuthRecv.protocol.equals("imap") || hostAuthRecv.protocol.equals("pop3")) {
            account.hostAuthSend = hostAuthSend;
            account.hostAuthSend.password = password;
        }
    }

    private void bindAuthCodeClick(Context context) {
        autoGetAuthCodeButton.setOnClickListener(view -> launchAuthCodeGuide(context, view));
    }

    /**
     * The hint defaults to the password label. Auth-code providers, and addresses containing one
     * further domain, get the auth-code-or-password label, but only auth-code providers get the
     * visible button and its click handler.
     */
    private void setupPasswordHint(Context context) {
        int passwordId = R.string.account_setup_basics_password_label;
        if (isAuthCodeProvider) {
            passwordId = R.string.authcode_or_password;
            autoGetAuthCodeButton.setVisibility(View.VISIBLE);
            bindAuthCodeClick(context);
        } else {
            autoGetAuthCodeButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(emailAddress)) {
                String emailLower = emailAddress.toLowerCase(Locale.ENGLISH);
                if (emailLower.contains("qq.com")) {
                    passwordId = R.string.authcode_or_password;
                }
            }
        }

        passwordEdit.setHint(AccountSettingsUtils.createHintSpannable(getActivity(), passwordId));
    }

    public static void setRetryFlag(boolean flag) {
        sRetryFlag = flag;
    }

    /**
     * OAuth2 mode always enables confirm because no text is needed. In password mode an empty
     * field disables the button, and non-empty text leaves it as it is; afterTextChanged enables
     * it once text appears. Requires dialog to be non-null, which holds only if onCreateDialog
     * returned a dialog.
     */
    private void updatePositiveButton() {
        View positiveButton;

        if (useOAuth2) {
            positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setEnabled(true);
        } else {
            if (passwordEdit.length() == 0) {
                positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setEnabled(false);
            }
        }
    }

    /**
     *  将正在修改密码的帐户标记为待定中。
     */
    public static void setPendingAccountId(long accountId) {
        sPendingAccountId = accountId;
    }

    public void afterTextChanged(Editable s) {
        // Keeps confirm enabled exactly while the field holds at least one character. It is
        // registered on passwordEdit in onCreateDialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.length() > 0);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * 取消时显示登录失败通知；确定时重新认证或用新密码检查帐户设置。
     */
    public void onClick(DialogInterface dialog, int which) {
        // Read from the arguments rather than from the static setup data, so it stays valid after
        // re-creation.
        final long accountId = getArguments().getLong("accountId");

        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                LogUtils.d("ReLoginDialog", "onClick->BUTTON_NEGATIVE");
                dialog.cancel();
                clearPendingAccountId();
                final NotificationController nc = NotificationController
                        .getInstance(getActivity());
                if (nc != null) {
                    nc.showLoginFailedNotification(accountId);
                }
                break;

            case DialogInterface.BUTTON_POSITIVE:
                // The account is reloaded from storage by id; if no account has that id, the click
                // does nothing further.
                final Account account = Account.restoreAccount(getActivity(), accountId);
                if (account == null) {
                    return;
                }

                LogUtils.d("ReLoginDialog", "appauth->onClick->BUTTON_POSITIVE");

                if (useOAuth2) {
                    final String protocol = account.getProtocol(getActivity());
                    // The OAuth2 flow takes over, and no settings check is started in this branch.
                    OAuth2Utils.startOauth2LoginWithHost(getActivity(), oauthData, protocol);
                } else {
                    saveAccountCredentials(account, passwordEdit.getText().toString());

                    //此处需要将account更新到setupdataFrament中
                    if (sSetupData != null) {
                        sSetupData.setAccount(account);
                    }
                    // The settings check starts only after the setup data has received the account
                    // with the new password.
                    showCheckSettings(3);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (null == inflater) {
            LogUtils.d("ReLoginDialog", "onCreateDialog-> null == inflateFactory");
            return null;
        }

        long accountId = getArguments().getLong("accountId");
        // An id of 0 is treated as missing, since getLong returns 0 when the key is absent. This
        // return and the one above yield no dialog and record no pending account.
        if (0L == accountId) {
            LogUtils.d("ReLoginDialog", "onCreateDialog-> 0L == accountId");
            return null;
        }

        // 记录正在重新登录的帐户
        setPendingAccountId(accountId);
        if (sSetupData != null && sSetupData.getAccount() != null) {
            emailAddress = sSetupData.getAccount().emailAddress;
            final String domain = sSetupData.getDomain();
            oauthData = sSetupData.getOAuthData();
            // OAuth2 mode is chosen by OAuth2Utils.isAddressEmpty on the domain; without setup
            // data the dialog stays in password mode.
            useOAuth2 = OAuth2Utils.isAddressEmpty(domain);
            LogUtils.i("ReLoginDialog", "appauth->mUseOAuth2Mechanism: " + useOAuth2);
        }
        // Has to run after emailAddress is set above, because it reads that field.
        isAuthCodeProvider = isAuthCodeProvider();

        final View passwordLayout = inflater.inflate(R.layout.password_text_edit_entry, null);
        if (passwordLayout != null) {
            bindViews(activity, emailAddress, passwordLayout);

            // The show-password state comes from the saved bundle. Once it is applied, the flag in
            // that same bundle is reset to false.
            passwordVisible = HnUtils.isPasswordLetterShown(savedInstanceState);
            SetupUtil.initPasswordVisibility(passwordLayout, passwordEdit, true,
                    passwordVisible);
            if (passwordVisible) {
                HnUtils.savePasswordLetterState(savedInstanceState, false);
            }
            // Places the cursor after any existing text.
            passwordEdit.setSelection(passwordEdit.length());
            passwordEdit.addTextChangedListener(this);

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getResources().getString(R.string.input_new_password_dialog))
                    .setView(passwordLayout)
                    .setNegativeButton(R.string.cancel_action, this);
            // Only the positive label differs between the modes; both buttons route to onClick.
            if (useOAuth2) {
                builder.setPositiveButton(R.string.oauth2_revalidation_button, this);
            } else {
                builder.setPositiveButton(R.string.okay_action, this);
            }
            dialog = builder.create();
            return dialog;
        } else {
            LogUtils.d("ReLoginDialog", "onCreateDialog -> textEntryView is null");
            return null;
        }
    }

    /**
     * Every dismissal, by either button or otherwise, clears the pending id.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        clearPendingAccountId();
    }

    public void onPause() {
        super.onPause();
        // Paired with onResume, which sets the screenshot-forbidden flag to true; here it goes
        // back to false while the dialog is paused.
        ScreenShotUtils.setScreenShotForbidden(getActivity().getWindow(), false);
    }

    @Override
    public void onResume() {
        super.onResume();

        //强制弹出输入法
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // AlertDialog.getButton returns null until the dialog has been shown, so the button state
        // is set here on each resume and not in onCreateDialog.
        updatePositiveButton();
        ScreenShotUtils.setScreenShotForbidden(getActivity().getWindow(), true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final TextView tv = passwordEdit;
        // Saves whether the field currently uses a visible-password input type, so onCreateDialog
        // can restore it; a null field saves false.
        HnUtils.savePasswordLetterState(outState, tv != null
                && HnUtils.isVisiblePasswordInputType(tv.getInputType()));
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    public void show(FragmentManager manager, String tag) {
        String exceptionMessage = "Exception occurs when ReLoginDialog show.";
        try {
            // 删除该实例的前缓存，以防万一
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            exceptionMessage = "IllegalStateException occurs when ReLoginDialog show.";
            LogUtils.w("ReLoginDialog", exceptionMessage, e);
        } catch (Exception e) {
            LogUtils.w("ReLoginDialog", exceptionMessage, e);
        }
    }

}

package com.hihonor.email.utils;

import android.preference.EditTextPreference;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Helpers shared by the login and password screens, and the state of the account that is being
 * set up right now (its settings must not offer to delete it before setup has finished).
 */
public final class SetupUtil {
    private static final String TAG = "SetupUtil";
    private static final int PASSWORD_HIDDEN = InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private static final int PASSWORD_SHOWN = InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

    private static volatile String setupAccountEmail;
    private static volatile boolean setupAccountFinish = true;

    private SetupUtil() {
    }

    /**
     * Binds the eye icon (R.id.password_eye) under root to toggle the password between hidden and
     * shown, and sets the initial state.
     */
    public static void initPasswordView(View root, final EditText password, boolean withToggle,
            boolean visible) {
        if (password == null) {
            LogUtils.w(TAG, "initPasswordView->password view is null");
            return;
        }
        setPasswordVisible(password, visible);
        final View eye = root == null ? null : root.findViewById(R.id.password_eye);
        if (eye == null) {
            return;
        }
        eye.setVisibility(withToggle ? View.VISIBLE : View.GONE);
        eye.setSelected(visible);
        eye.setOnClickListener(v -> {
            boolean show = !isPasswordShown(password);
            setPasswordVisible(password, show);
            v.setSelected(show);
        });
    }

    public static void initPasswordInput(View root, EditText password, boolean withToggle,
            boolean visible) {
        initPasswordView(root, password, withToggle, visible);
    }

    public static void initPasswordVisibility(View root, EditText password, boolean withToggle,
            boolean visible) {
        initPasswordView(root, password, withToggle, visible);
    }

    private static void setPasswordVisible(EditText password, boolean visible) {
        int selection = password.getSelectionEnd();
        password.setInputType(visible ? PASSWORD_SHOWN : PASSWORD_HIDDEN);
        if (selection >= 0 && selection <= password.length()) {
            password.setSelection(selection);
        }
    }

    private static boolean isPasswordShown(EditText password) {
        return (password.getInputType() & InputType.TYPE_MASK_VARIATION)
                == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }

    /** Keeps a password field hidden-typed once its text was cleared. */
    public static void updatePasswordState(EditText password) {
        if (password != null && TextUtils.isEmpty(password.getText())
                && isPasswordShown(password)) {
            setPasswordVisible(password, false);
        }
    }

    /** Single-line editing with the cursor after the current text. */
    public static void initEditTextPreference(EditTextPreference preference) {
        if (preference == null) {
            return;
        }
        EditText editText = preference.getEditText();
        editText.setSingleLine(true);
        editText.setSelectAllOnFocus(false);
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                editText.setSelection(editText.length());
            }
        });
    }

    public static void reportLoginHelpLink(String emailAddress) {
        EmailBigDataReport.reportFormatted(1097, "{DOMAIN:%s}", HnUtils.getEmailDomain(emailAddress));
    }

    /** Called when setup of the given address starts. */
    public static void setSetupAccountStarted(String email) {
        setupAccountEmail = email;
        setupAccountFinish = false;
    }

    /** Called when the setup flow ends, successfully or not. */
    public static void setSetupAccountFinish() {
        setupAccountFinish = true;
    }

    public static boolean isSetupAccountFinish() {
        return setupAccountFinish;
    }

    public static String getSetupAccountEmail() {
        return setupAccountEmail == null ? "" : setupAccountEmail;
    }
}

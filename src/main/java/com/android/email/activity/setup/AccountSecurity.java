/*
 * Runs either a check of an account's security policy or a password-expiration notice, chosen from
 * the extras that the static intent builders put on the launching intent. A policy intent leads to
 * checkPolicy, which loads the account and its policy off the main thread, releases the account's
 * hold when the policy is already active, and then either finishes or shows SecurityNeededDialog.
 * An expiration intent shows PasswordExpirationDialog instead. On OK, each dialog calls
 * requestNewPassword, which opens the system password screen. waitingForPassword survives
 * recreation and makes onActivityResult react only to that request: it re-checks the policy for a
 * policy intent and finishes for an expiration intent.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.email.NotificationController;
import com.android.email.SecurityPolicy;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;

/**
 * Brings the device in line with an account's security policy. An account whose server requires
 * a policy the device does not meet is held (it doesn't sync); this screen asks the user to set a
 * screen lock and releases the hold once the policy is met. It also handles the password
 * expiration notices.
 */
public class AccountSecurity extends Activity {
    private static final String TAG = "AccountSecurity";
    private static final String EXTRA_ACCOUNT_ID = "ACCOUNT_ID";
    private static final String EXTRA_SHOW_DIALOG = "SHOW_DIALOG";
    private static final String EXTRA_PASSWORD_EXPIRING = "EXPIRING";
    private static final String EXTRA_PASSWORD_EXPIRED = "EXPIRED";
    private static final String DIALOG_TAG = "AccountSecurity.dialog";
    private static final int REQUEST_SET_PASSWORD = 1;
    private static final String STATE_WAITING_FOR_PASSWORD = "waitingForPassword";

    /**
     * Id of the account taken from the intent extra, or -1 when the extra is missing.
     */
    private long accountId;
    /**
     * True from the launch of the password screen until its result arrives. It is saved in
     * onSaveInstanceState so that a recreated activity still accepts the result.
     */
    private boolean waitingForPassword;

    /**
     * Builds the intent for the policy path. It carries neither expiration extra, so onCreate goes
     * on to checkPolicy.
     */
    public static Intent createUpdateSecurityIntent(Context context, long accountId,
            boolean showDialog) {
        Intent intent = new Intent(context, AccountSecurity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_SHOW_DIALOG, showDialog);
        return intent;
    }

    /** The intent behind the "security update needed" notification. */
    public static Intent createSecurityUpdateIntent(Context context, long accountId,
            boolean showDialog) {
        return createUpdateSecurityIntent(context, accountId, showDialog);
    }

    /**
     * Sets exactly one of the two expiration extras to true. onCreate treats either one as the
     * expiration path, and the dialog title depends on which one was set.
     */
    public static Intent createPasswordExpirationIntent(Context context, long accountId,
            boolean expired) {
        Intent intent = new Intent(context, AccountSecurity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(expired ? EXTRA_PASSWORD_EXPIRED : EXTRA_PASSWORD_EXPIRING, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        accountId = intent.getLongExtra(EXTRA_ACCOUNT_ID, -1);
        // On recreation only the waiting flag is restored and nothing is run again; the fragment
        // manager brings back any dialog fragment that was showing.
        if (savedInstanceState != null) {
            waitingForPassword = savedInstanceState.getBoolean(STATE_WAITING_FOR_PASSWORD, false);
            return;
        }
        boolean expiring = intent.getBooleanExtra(EXTRA_PASSWORD_EXPIRING, false);
        boolean expired = intent.getBooleanExtra(EXTRA_PASSWORD_EXPIRED, false);
        if (expiring || expired) {
            // This lookup runs on the main thread. A missing account gives an empty name in the
            // dialog message.
            Account account = Account.restoreAccountWithId(this, accountId);
            String name = account != null ? account.getDisplayName() : "";
            PasswordExpirationDialog.newInstance(name, expired)
                    .show(getFragmentManager(), DIALOG_TAG);
            return;
        }
        checkPolicy();
    }

    private void checkPolicy() {
        // The application context is captured so that the background task does not hold the
        // activity for its database work.
        final Context context = getApplicationContext();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Account account = Account.restoreAccountWithId(context, accountId);
                if (account == null) {
                    return null;
                }
                // An account whose policy key is 0 or less is checked against a null policy.
                Policy policy = account.policyKey > 0
                        ? Policy.restorePolicyWithId(context, account.policyKey) : null;
                boolean active = SecurityPolicy.getInstance(context).isActive(policy);
                // When the device already meets the policy, a held account is released here so
                // that it can sync again.
                if (active && (account.flags & Account.FLAGS_SECURITY_HOLD) != 0) {
                    SecurityPolicy.getInstance(context).setAccountHoldFlag(accountId, false);
                }
                if (!active && !SecurityPolicy.getInstance(context).isSupported(policy)) {
                    // No screen lock can meet it: the account stays held, with its notice.
                    NotificationController.getInstance(context).showSecurityUnsupportedNotification(account);
                    return null;
                }
                // Null means finish without a dialog (account gone or policy unsupported), true
                // means the policy is met, and false means the user must act.
                return active;
            }

            @Override
            protected void onPostExecute(Boolean active) {
                // The task can complete after the activity is finishing or destroyed; the result
                // is dropped then and nothing is shown.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (active == null || active) {
                    LogUtils.i(TAG, "policy met or account gone, done");
                    finish();
                } else {
                    SecurityNeededDialog.newInstance().show(getFragmentManager(), DIALOG_TAG);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_WAITING_FOR_PASSWORD, waitingForPassword);
    }

    /** Opens the system screen-lock settings; the policy is checked again on return. */
    void requestNewPassword() {
        // Set before the launch so that onActivityResult accepts the result. The catch resets it
        // because no result will come.
        waitingForPassword = true;
        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        try {
            startActivityForResult(intent, REQUEST_SET_PASSWORD);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtils.w(TAG, "no screen to set a password");
            waitingForPassword = false;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive without a pending request are ignored, such as a second delivery
        // after the flag was cleared.
        if (requestCode == REQUEST_SET_PASSWORD && waitingForPassword) {
            waitingForPassword = false;
            // For a policy intent the policy is checked again: the activity finishes if the new
            // lock meets it, or the dialog appears again if it still does not. An expiration
            // intent just finishes.
            if (!getIntent().getBooleanExtra(EXTRA_PASSWORD_EXPIRED, false)
                    && !getIntent().getBooleanExtra(EXTRA_PASSWORD_EXPIRING, false)) {
                checkPolicy();
            } else {
                finish();
            }
        }
    }

    /** Asks the user to apply the account's security policy. */
    public static class SecurityNeededDialog extends DialogFragment
            implements DialogInterface.OnClickListener {
        public static SecurityNeededDialog newInstance() {
            return new SecurityNeededDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog is cancelable, so Back reaches onCancel, which finishes the activity the
            // same way Cancel does.
            setCancelable(true);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.account_setup_security_required_title)
                    .setMessage(R.string.security_notification_content_update_title)
                    .setPositiveButton(R.string.okay_action, this)
                    .setNegativeButton(R.string.cancel_action, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Activity activity = getActivity();
            // OK asks for a new password only when AccountSecurity hosts the dialog. Any other
            // button, or OK in a different host, finishes the host activity.
            if (which == DialogInterface.BUTTON_POSITIVE && activity instanceof AccountSecurity) {
                ((AccountSecurity) activity).requestNewPassword();
            } else if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /** Tells that the device password expires soon (or has expired) and offers to change it. */
    public static class PasswordExpirationDialog extends DialogFragment
            implements DialogInterface.OnClickListener {
        private static final String ARG_ACCOUNT = "account";
        private static final String ARG_EXPIRED = "expired";

        public static PasswordExpirationDialog newInstance(String accountName, boolean expired) {
            PasswordExpirationDialog dialog = new PasswordExpirationDialog();
            Bundle args = new Bundle();
            args.putString(ARG_ACCOUNT, accountName);
            args.putBoolean(ARG_EXPIRED, expired);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            boolean expired = getArguments().getBoolean(ARG_EXPIRED);
            String accountName = getArguments().getString(ARG_ACCOUNT);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(expired ? R.string.password_expired_content_title
                            : R.string.password_expire_warning_content_title)
                    .setMessage(accountName)
                    .setPositiveButton(R.string.okay_action, this)
                    .setNegativeButton(R.string.cancel_action, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Activity activity = getActivity();
            // In AccountSecurity, OK goes through requestNewPassword and returns, which leaves the
            // activity open for the result. In any other host, OK only launches the password
            // screen directly, and that host is not finished.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (activity instanceof AccountSecurity) {
                    ((AccountSecurity) activity).requestNewPassword();
                    return;
                }
                Utils.safeStartActivity(activity,
                        new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
            }
            // Every path except that early return ends AccountSecurity here, while a different
            // host activity stays open.
            if (activity instanceof AccountSecurity) {
                activity.finish();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Only an AccountSecurity host is finished on cancel; any other host activity stays as
            // it is.
            if (getActivity() instanceof AccountSecurity) {
                getActivity().finish();
            }
        }
    }
}

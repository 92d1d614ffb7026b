/*
 * Shows an error dialog for a failed account check. The factory stores the reason, message
 * resource, protocol labels and account name in the arguments, so onCreateDialog can rebuild the
 * dialog from them. The static helpers turn an exception type into a reason and a message resource
 * for the caller to pass in. The reason picks the title and buttons. Button presses and cancelling
 * are passed to the host activity only when it implements Callback.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.emailcommon.mail.MessagingException;
import com.hihonor.email.R;

/**
 * Shows why an account check failed. The reason decides the buttons: an authentication failure
 * offers to edit the settings, a certificate failure offers to trust the server's certificate.
 */
public class CheckSettingsErrorDialogFragment extends DialogFragment {
    /**
     * These values are stored in the arguments and compared in onCreateDialog.
     */
    public static final int REASON_OTHER = 0;
    public static final int REASON_AUTHENTICATION_FAILED = 1;
    public static final int REASON_CERTIFICATE_REQUIRED = 2;

    private static final String ARG_REASON = "reason";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_RELOGIN_PROTOCOL = "reloginProtocol";
    private static final String ARG_LOGIN_PROTOCOL = "loginProtocol";
    private static final String ARG_ACCOUNT_NAME = "accountName";

    /**
     * Implemented by the hosts of the dialog; each host reacts to the buttons it offers.
     */
    public interface Callback {
        /**
         * Empty defaults let each host override only the buttons it offers.
         */
        default void onCheckSettingsErrorDialogEditSettings() {
        }

        default void onCheckSettingsErrorDialogEditCertificate() {
        }

        default void onCheckAcceptAllCertificates() {
        }
    }

    /**
     * @param reason one of the REASON_ values
     * @param messageResId string resource of the text to show
     */
    public static CheckSettingsErrorDialogFragment newInstance(int reason, int messageResId,
            String reloginProtocolLabel, String loginProtocolLabel, String accountName) {
        CheckSettingsErrorDialogFragment fragment = new CheckSettingsErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_REASON, reason);
        args.putInt(ARG_MESSAGE, messageResId);
        args.putString(ARG_RELOGIN_PROTOCOL, reloginProtocolLabel);
        args.putString(ARG_LOGIN_PROTOCOL, loginProtocolLabel);
        args.putString(ARG_ACCOUNT_NAME, accountName);
        fragment.setArguments(args);
        return fragment;
    }

    /** The dialog reason for a failed check. */
    public static int getErrorMessage(MessagingException e, boolean isIncoming) {
        return getReason(e.getExceptionType());
    }

    /**
     * The authentication codes map to one reason and the certificate codes to another; for example
     * a certificate validation error gives REASON_CERTIFICATE_REQUIRED and so the retry and cancel
     * buttons; any other code gives REASON_OTHER.
     */
    static int getReason(int resultCode) {
        switch (resultCode) {
            case AccountCheckSettingsFragment.RESULT_AUTHENTICATION_FAILED:
            case MessagingException.OAUTH_AUTHENTICATION_FAILED:
                return REASON_AUTHENTICATION_FAILED;
            case AccountCheckSettingsFragment.RESULT_CERTIFICATE_VALIDATION_ERROR:
            case AccountCheckSettingsFragment.RESULT_CLIENT_CERTIFICATE_REQUIRED:
                return REASON_CERTIFICATE_REQUIRED;
            default:
                return REASON_OTHER;
        }
    }

    /** The string resource that explains a failed check to the user. */
    public static int getErrorCode(Activity activity, MessagingException e,
            boolean hasCheckedPassword, boolean isIncoming) {
        return getMessageResId(e.getExceptionType());
    }

    /**
     * I/O and network failures get their own texts, and unlisted codes get the generic
     * check-server-settings text.
     */
    static int getMessageResId(int resultCode) {
        switch (resultCode) {
            case AccountCheckSettingsFragment.RESULT_AUTHENTICATION_FAILED:
            case MessagingException.OAUTH_AUTHENTICATION_FAILED:
                return R.string.account_setup_incorrect_credentials;
            case AccountCheckSettingsFragment.RESULT_CERTIFICATE_VALIDATION_ERROR:
            case AccountCheckSettingsFragment.RESULT_CLIENT_CERTIFICATE_REQUIRED:
                return R.string.certificate_error_dialog_messages;
            case MessagingException.IOERROR:
                return R.string.account_setup_failed_dlg_server_message;
            case MessagingException.NETWORK_UNAVAILABLE:
                return R.string.status_network_error;
            default:
                return R.string.account_setup_check_server_settings;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        Bundle args = getArguments();
        final int reason = args.getInt(ARG_REASON);
        int messageResId = args.getInt(ARG_MESSAGE);
        String accountName = args.getString(ARG_ACCOUNT_NAME);
        // A resource of 0 shows an empty message, and only the certificate text is formatted, with
        // the account name or an empty string in its place.
        String message = messageResId == 0 ? ""
                : messageResId == R.string.certificate_error_dialog_messages
                ? context.getString(messageResId, TextUtils.isEmpty(accountName) ? "" : accountName)
                : context.getString(messageResId);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(reason == REASON_CERTIFICATE_REQUIRED
                        ? R.string.certificate_error_dialog_title : R.string.account_setup_cant_signin)
                .setMessage(message);
        if (reason == REASON_CERTIFICATE_REQUIRED) {
            builder.setPositiveButton(R.string.certificate_error_btn_retry,
                    (dialog, which) -> {
                        Callback callback = getCallback();
                        if (callback != null) {
                            // Certificates are accepted first, then the host is told to go on with
                            // the certificate edit.
                            callback.onCheckAcceptAllCertificates();
                            callback.onCheckSettingsErrorDialogEditCertificate();
                        }
                    });
            // A null listener just dismisses the dialog, and the host is not called.
            builder.setNegativeButton(R.string.cancel_action, null);
        } else {
            builder.setPositiveButton(R.string.okay_action, (dialog, which) -> {
                Callback callback = getCallback();
                if (callback != null) {
                    callback.onCheckSettingsErrorDialogEditSettings();
                }
            });
        }
        return builder.create();
    }

    private Callback getCallback() {
        Activity activity = getActivity();
        // Only an activity host receives callbacks; a null result makes every button do nothing
        // beyond closing.
        return activity instanceof Callback ? (Callback) activity : null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Callback callback = getCallback();
        if (callback != null) {
            // Cancelling, for example with Back, is treated like OK and sends the host to edit the
            // settings.
            callback.onCheckSettingsErrorDialogEditSettings();
        }
    }
}

/*
 * Shows a cancelable OK/Cancel dialog asking the user to accept the security policies a named host
 * requires, and reports the choice to the host activity, which must implement
 * SecurityRequiredDialogFragment$Callback. OK dismisses the dialog and reports true. Cancel
 * cancels the dialog, which reaches onCancel and reports false, as does any other cancel such as
 * Back.
 */
package com.android.email.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.hihonor.email.R;

public class SecurityRequiredDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener {
    static final String ARG_HOST_NAME = "SecurityRequiredDialog.HostName";

    public static SecurityRequiredDialogFragment newInstance(String hostName) {
        SecurityRequiredDialogFragment fragment = new SecurityRequiredDialogFragment();

        // The host name goes into the arguments so it is still available when the dialog is
        // recreated.
        Bundle args = new Bundle(1);
        args.putString(ARG_HOST_NAME, hostName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override // android.app.DialogFragment, android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The cast throws ClassCastException if the activity does not implement the callback; a
        // detached fragment gets no callback.
        SecurityRequiredDialogFragment$Callback target = (SecurityRequiredDialogFragment$Callback) getActivity();
        if (target != null) {
            target.onSecurityPoliciesResult(false);
        }
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // -2 is DialogInterface.BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE. Negative routes through
        // cancel so that onCancel reports false, and any other value is ignored.
        if (which != -2) {
            if (which == -1) {
                // dismissAllowingStateLoss lets the dismiss go through even after the activity has
                // saved its state.
                dismissAllowingStateLoss();
                SecurityRequiredDialogFragment$Callback target = (SecurityRequiredDialogFragment$Callback) getActivity();
                target.onSecurityPoliciesResult(true);
                return;
            }
            return;
        }
        dialog.cancel();
    }

    @Override // android.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        // A missing host name shows as an empty string in the message.
        String hostName = getArguments().getString(ARG_HOST_NAME, "");

        setCancelable(true);
        return new AlertDialog.Builder(context).setTitle(
                context.getString(R.string.account_setup_security_required_title)).setMessage(
                context.getString(R.string.account_setup_security_policies_required_fmt, hostName))
                .setPositiveButton(context.getString(android.R.string.ok), this).setNegativeButton(
                context.getString(android.R.string.cancel), this).create();
    }
}

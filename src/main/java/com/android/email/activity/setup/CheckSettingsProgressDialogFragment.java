/*
 * Shows an indeterminate progress dialog while account settings are checked. When the user cancels
 * it with the back key, the dialog tells the hosting activity, if that activity implements
 * Callback.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.hihonor.email.R;

/**
 * Progress shown while AccountCheckSettingsFragment talks to the server. Cancelling it tells the
 * host, which removes the running check.
 */
public class CheckSettingsProgressDialogFragment extends DialogFragment {
    /**
     * Argument key that holds the check mode passed to newInstance.
     */
    private static final String ARG_MODE = "checkMode";

    public interface Callback {
        void onCheckSettingsProgressDialogCancel();
    }

    /**
     * The mode goes into the fragment arguments rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static CheckSettingsProgressDialogFragment newInstance(int checkMode) {
        CheckSettingsProgressDialogFragment fragment = new CheckSettingsProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, checkMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.account_setup_check_settings_check_incoming_msg));
        // Taps outside the dialog do not close it, but the back key still cancels it and reaches
        // onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Activity activity = getActivity();
        // A host that does not implement Callback gets no notice, though the dialog still closes.
        if (activity instanceof Callback) {
            ((Callback) activity).onCheckSettingsProgressDialogCancel();
        }
    }
}

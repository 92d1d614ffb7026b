/*
 * Warns about an unencrypted port and hands the user's answer to the hosting activity. Yes
 * forwards the stored check mode, to onPortSelected when the host is AccountSetupFinal or to
 * onSetupFailed of the setup callbacks when it is AccountServerSettingsActivity. No cancels the
 * dialog, and any cancel, by button or back press, calls onSetupComplete on an AccountSetupFinal
 * host. Yes dismisses rather than cancels, so it never reaches onCancel.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;

public class HnCustEncryptedPortDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {
    public static final String TAG = "HnCustEncryptedPortDialogFragment";
    /**
     * These match DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, the values the builder
     * passes to onClick.
     */
    private static final int BUTTON_POSITIVE = -1;
    private static final int BUTTON_NEGATIVE = -2;
    /* Check mode handed back to the activity when the user confirms */
    private int mCheckMode;

    /**
     * Used when the system recreates the fragment. mCheckMode is then restored from the arguments
     * in onCreateDialog.
     */
    public HnCustEncryptedPortDialogFragment() {
    }

    public HnCustEncryptedPortDialogFragment(int checkItems) {
        mCheckMode = checkItems;
        // Kept in the arguments too, so a fragment recreated by the system gets the mode back.
        Bundle args = new Bundle(1);
        args.putInt("EncryptedPortDialogFragment.CheckMode", checkItems);
        setArguments(args);
    }

    public static HnCustEncryptedPortDialogFragment newInstance(int checkItems) {
       return new HnCustEncryptedPortDialogFragment(checkItems);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Activity activity = getActivity();
        if (activity instanceof AccountSetupFinal) {
            // Assumes AccountSetupFinal implements EncryptedPortCallbacks.SetupCallback; otherwise
            // this cast throws.
            EncryptedPortCallbacks.SetupCallback setupCallback =
                    (EncryptedPortCallbacks.SetupCallback)activity;
            setupCallback.onSetupComplete();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        switch (button) {
            case BUTTON_NEGATIVE:
                dialog.cancel();
                break;
            case BUTTON_POSITIVE:
                Activity activity = getActivity();
                if (activity instanceof AccountSetupFinal) {
                    EncryptedPortCallbacks.SetupCallback setupCallback =
                            (EncryptedPortCallbacks.SetupCallback)activity;
                    setupCallback.onPortSelected(mCheckMode);
                } else if (activity instanceof AccountServerSettingsActivity) {
                    AccountServerSettingsActivity accActivity = 
                        (AccountServerSettingsActivity)activity;
                    accActivity.getSetupCallbacks().onSetupFailed(mCheckMode);
                } else {
                    LogUtils.w(TAG, "Abnormal click event");
                    return;
                }
                dialog.dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        if (context == null) {
            return null;
        }

        // Reloaded here because a fragment rebuilt through the no-argument constructor starts with
        // mCheckMode at 0.
        mCheckMode = getArguments().getInt("EncryptedPortDialogFragment.CheckMode");
        setCancelable(true);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                       .setIconAttribute(android.R.attr.alertDialogIcon)
                       .setTitle(R.string.unencrypted_port_warning_title)
                       .setMessage(R.string.unencrypted_port_warning_msg)
                       .setNegativeButton(context.getString(R.string.no), this)
                       .setPositiveButton(R.string.yes, this);

        return dialogBuilder.create();
    }
}

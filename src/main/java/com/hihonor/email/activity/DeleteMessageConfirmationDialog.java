/*
 * Save-or-discard prompt for a draft, shown as a DialogFragment. The message text depends on
 * whether the callback reports the draft as changed. Both buttons route back to onClick here,
 * which forwards the choice to the callback. The callback is the target fragment given to
 * newInstance, or else the host activity, so whichever one is used must implement
 * DeleteMessageConfirmationDialog$Callback.
 */
package com.hihonor.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * DeleteMessageConfirmationDialog
 *
 */
public class DeleteMessageConfirmationDialog extends DialogFragment
        implements DialogInterface.OnClickListener, DialogInterface.OnShowListener {

    /**
     * getCallback
     *
     * @return DeleteMessageConfirmationDialog$Callback
     */
    private DeleteMessageConfirmationDialog$Callback getCallback() {
        // The cast throws ClassCastException if the target fragment or activity does not implement
        // the callback. Null comes back only when there is no target and no attached activity.
        Fragment tempFrag = getTargetFragment();
        if (tempFrag != null) {
            return (DeleteMessageConfirmationDialog$Callback) tempFrag;
        } else {
            return (DeleteMessageConfirmationDialog$Callback) getActivity();
        }
    }

    /**
     * newInstance
     *
     * @param countMessages int
     * @param target Fragment
     * @return DeleteMessageConfirmationDialog
     */
    public static DeleteMessageConfirmationDialog newInstance(int countMessages, Fragment target) {
        final DeleteMessageConfirmationDialog dialog = new DeleteMessageConfirmationDialog();
        final Bundle bundle = new Bundle();
        // The count is kept in the arguments under "count_messages". The target, if given, is
        // registered with request code 0.
        bundle.putInt("count_messages", countMessages);
        dialog.setArguments(bundle);
        if (target != null) {
            dialog.setTargetFragment(target, 0);
        }

        return dialog;
    }

    /**
     * onClick
     *
     * @param dialog DialogInterface
     * @param which int
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeleteMessageConfirmationDialog$Callback callback = getCallback();
            // A detached dialog has no callback. dismissAllowingStateLoss closes it without
            // throwing, even after the state has been saved.
            if (callback == null) {
                LogUtils.w("DeleteMessageConfirmationDialog",
                        "onClick -> callback is null");
                dismissAllowingStateLoss();
                return;
            }
        // BUTTON_NEGATIVE is the discard button and BUTTON_POSITIVE the save button set up in
        // onCreateDialog. Any other value does nothing.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                callback.onDiscard();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                callback.onSave();
                break;
            default:
                break;
        }
    }

    /**
     * onCreateDialog
     *
     * @param savedInstanceState Bundle
     * @return Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final Resources resources = context.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A callback is required at creation time, meaning an attached activity or a target
        // fragment that implements the callback.
        builder.setMessage(resources.getString(getCallback().isDraftChanged()
                ? R.string.discard_draft_changes_confirm
                : R.string.discard_draft_confirm))
               .setPositiveButton(R.string.save_action, this)
               .setNegativeButton(R.string.discard, this);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the blur flag is cleared again each time the dialog
        // returns to the foreground.
        HnUtils.clearDialogBlurFlag(this);
    }

    /**
     * onShow
     *
     * @param dialog DialogInterface
     */
    @Override
    public void onShow(DialogInterface dialog) {

    }
}

/*
 * Asks the user to confirm sending and, on the positive button, calls onSendConfirmed on the
 * hosting MessageCompose. newInstance stores a message string resource id and the save and
 * showToast flags in the arguments. onCreateDialog reads them back, shows that message under the
 * confirm title, and captures the two flags for the Send handler. Cancel has a null listener, so
 * it only closes the dialog.
 */
package com.hihonor.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.hihonor.email.R;

public class MessageCompose$SendConfirmDialogFragment extends DialogFragment {
    /**
     * getActivity() is cast to MessageCompose, so this fragment only works when that activity
     * hosts it.
     */
    private void confirmSend(boolean save, boolean showToast, DialogInterface dialog, int which) {
        ((MessageCompose) getActivity()).onSendConfirmed(save, showToast);
    }

    public static MessageCompose$SendConfirmDialogFragment newInstance(int messageId, boolean save, boolean showToast) {
        MessageCompose$SendConfirmDialogFragment fragment = new MessageCompose$SendConfirmDialogFragment();
        Bundle bundle = new Bundle(3);
        bundle.putInt("messageId", messageId);
        bundle.putBoolean("save", save);
        bundle.putBoolean("showToast", showToast);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override // android.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        int messageId = getArguments().getInt("messageId");
        final boolean save = getArguments().getBoolean("save");
        final boolean showToast = getArguments().getBoolean("showToast");
        return new AlertDialog.Builder(getActivity()).setMessage(messageId).setTitle(R.string.confirm_send_title).setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialog, int which) {
                MessageCompose$SendConfirmDialogFragment.this.confirmSend(save, showToast, dialog, which);
            }
        }).setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null).create();
    }
}

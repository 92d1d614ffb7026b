/*
 * Shows a cancelable alert whose message is a note passed in through the fragment arguments, and
 * reports the user's choice to the hosting activity through Callback. newInstance stores the note
 * under a fixed key and onCreateDialog reads it back, so the fragment must be created through
 * newInstance. OK reports acceptance and dismisses the dialog. Cancel cancels the dialog, which
 * reaches onCancel and then onNoteCancelled.
 */
package com.android.email.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.hihonor.email.R;

/**
 * Dialog Fragment to create an alert dialog for warning notes.
 */
public class AccountSetupNoteDialogFragment extends DialogFragment {
    public static AccountSetupNoteDialogFragment newInstance(String note) {
        AccountSetupNoteDialogFragment dialog = new AccountSetupNoteDialogFragment();

        // Capacity of 1 for the single note entry.
        Bundle args = new Bundle(1);
        args.putString("NoteDialogFragment.Note", note);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface di) {
        // The activity must implement Callback, because it is cast without a check.
        super.onCancel(di);
        ((Callback) getActivity()).onNoteCancelled();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();

        Bundle args = getArguments();
        String note = args.getString("NoteDialogFragment.Note");
        this.setCancelable(true);

        return (new AlertDialog.Builder(context))
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(note)
                .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Callback) getActivity()).onNoteAccepted();
                        // Dismissing while allowing state loss avoids an exception if the activity
                        // has already saved its state. This path does not go through onCancel, so
                        // onNoteCancelled is not called.
                        dismissAllowingStateLoss();
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel_action),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses cancel rather than dismiss so that onCancel runs and the
                                // host receives onNoteCancelled.
                                dialog.cancel();
                            }
                        }).create();
    }

    /**
     * Callback interface that owners of this DialogFragment must implement.
     */
    public interface Callback {
        /**
         * Called when the note is accepted.
         */
        void onNoteAccepted();

        /**
         * Called if the note is cancelled.
         */
        void onNoteCancelled();
    }
}

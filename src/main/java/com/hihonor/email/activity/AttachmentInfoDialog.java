package com.hihonor.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import com.hihonor.email.R;

/**
 * Tells the user why an attachment cannot be opened (reason 4: no app on the device opens its
 * type).
 */
public class AttachmentInfoDialog extends DialogFragment {
    private static final String ARG_REASON = "reason";

    /** The dialog for the reason; the context only has to be the showing activity. */
    public static AttachmentInfoDialog newInstance(Context context, int reason) {
        AttachmentInfoDialog dialog = new AttachmentInfoDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_REASON, reason);
        dialog.setArguments(args);
        return dialog;
    }

    /** Same as {@link #newInstance}. */
    public static AttachmentInfoDialog create(Context context, int reason) {
        return newInstance(context, reason);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.file_not_support)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

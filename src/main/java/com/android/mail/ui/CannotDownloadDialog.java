/*
 * Dialog fragment and static builders that show a one-button notice, such as an attachment that
 * cannot be downloaded. The message resource id travels in the arguments bundle, so a recreated
 * fragment can rebuild the same dialog. Dismissing the dialog clears the shared dialog-showing
 * flag in SecureConversationViewFragment.
 */
package com.android.mail.ui;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.hihonor.email.R;

public class CannotDownloadDialog extends DialogFragment {
    /**
     * Set only by the two-argument constructor and not restored on recreation, so onCreateDialog
     * falls back to getActivity() when it is null.
     */
    private Context context;

    /**
     * No-argument constructor for framework recreation; without arguments the dialog shows
     * R.string.attachment_not_found.
     */
    public CannotDownloadDialog() {
    }

    public CannotDownloadDialog(Context context, int message) {
        Bundle bundle = new Bundle();
        bundle.putInt("message", message);
        setArguments(bundle);
        this.context = context;
    }

    /**
     * The resource id becomes the dialog title, and no message body is set.
     */
    public static Builder buildTitleDialog(Context context, int messageResourceId) {
        Builder builder = new Builder(context);
        builder.setTitle(messageResourceId);
        addOkButton(builder);
        return builder;
    }

    public static Builder buildMessageDialog(Context context, int title, int message) {
        Builder builder = new Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        addOkButton(builder);
        return builder;
    }

    /**
     * The OK label sits in the negative button slot, and its listener only dismisses the dialog.
     */
    private static void addOkButton(Builder builder) {
        builder.setNegativeButton(R.string.single_button_ok, new CannotDownloadDialog$DismissListener());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int message = R.string.attachment_not_found;
        if (getArguments() != null) {
            message = getArguments().getInt("message");
        }
        return buildTitleDialog(context != null ? context : getActivity(), message).create();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        SecureConversationViewFragment.setDialogShowing(false);
    }
}

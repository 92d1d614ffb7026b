package com.android.mail.browse;

import android.app.AlertDialog;
import android.content.Context;

import com.hihonor.email.R;

/**
 * Tells the user that an attachment may not be opened or downloaded, for example because its
 * type is blocked or a device policy forbids it.
 */
public class AttachmentDenyDialog {
    private final Context context;
    /** Why the attachment is denied (4: its type is blocked); every reason shows the same text. */
    private final int denyReason;

    public AttachmentDenyDialog(Context context, int denyReason) {
        this.context = context;
        this.denyReason = denyReason;
    }

    public AlertDialog buildDialog() {
        return new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.attachment_permission_denied))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

}

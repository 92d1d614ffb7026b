/*
 * Shows a one-time prompt offering to turn on conversational (chat-style) mail view and saves the
 * user's answer in Preferences. onCreateDialog reads the folder id from the fragment arguments,
 * builds the image, text and checkbox view, and keeps the context and checkbox that onClick later
 * needs, so it must run before onClick. On confirm it turns chat mode on and notifies observers of
 * that folder's message URI.
 */
package com.hihonor.mail.conversation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.android.email.Preferences;
import com.hihonor.email.R;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class ChatGuideDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private HwCheckBox checkBox;
    private Context context;
    private long folderId;

    /**
     * Appends the folder id to the message content URI; folderId 12 gives ".../uimessages/12".
     */
    private Uri getConversationUri() {
        Uri uri = Uri.parse("content://com.android.email.uinotifications/uimessages/" + folderId);
        return uri;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Cancel turns chat mode off and stores the checkbox state as "don't remind again"; enable
        // turns chat mode on and always stops future reminders.
        switch (i) {
            case DialogInterface.BUTTON_NEGATIVE:
                LogUtils.d("ChatNavigationDialog", "cancel remainder dialog");
                Preferences.getInstance(context).setConversationChatMode(false);
                if (checkBox != null) {
                    Preferences.getInstance(context).setDialogNotRemind(checkBox.isChecked());
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:
                LogUtils.d("ChatNavigationDialog", "open conversational email");
                Preferences.getInstance(context).setConversationChatMode(true);
                Preferences.getInstance(context).setDialogNotRemind(true);
                // Notifying the folder's URI lets observers of that list reload and show the new
                // chat mode.
                getActivity().getContentResolver().notifyChange(getConversationUri(), null);
                break;
            default:
                break;
        }

    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        context = getActivity();
        // Requires a non-null arguments Bundle; without a "folderId" entry the id defaults to 0.
        folderId = getArguments().getLong("folderId", 0);
        View dialogView =
                View.inflate(context, R.layout.hwdialogpattern_image_text_inside_check, null);
        HwImageView hwImageView =
                (HwImageView) dialogView.findViewById(R.id.hwdialogpattern_image);
        HwTextView hwDialogTitle = (HwTextView) dialogView.findViewById(R.id.hwdialogpattern_title);
        HwTextView hwDialogBody = (HwTextView) dialogView.findViewById(R.id.hwdialogpattern_content);

        hwImageView.setImageResource(R.drawable.ic_first_remind);
        hwDialogTitle.setText(R.string.easymail_dialog_text_title);
        hwDialogBody.setText(R.string.easymail_dialog_text_body);
        checkBox = (HwCheckBox) dialogView.findViewById(R.id.hwdialogpattern_checkbox);
        checkBox.setText(R.string.easymail_dialog_text_prompt);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView)
                .setPositiveButton(R.string.easymail_dialog_enable_button, this)
                .setNegativeButton(R.string.cancel, this);
        return builder.create();
    }
}

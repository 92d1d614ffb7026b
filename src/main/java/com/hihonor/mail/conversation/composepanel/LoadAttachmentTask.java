package com.hihonor.mail.conversation.composepanel;

import android.net.Uri;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.mail.utils.AttachmentUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Copies a shared contact card (vCard) into the cache in the background and then adds it to the
 * compose panel's attachments.
 */
class LoadAttachmentTask extends AsyncTask<Void, Void, EmailContent.Attachment> {
    private static final String TAG = "LoadAttachmentTask";
    private static final String VCARD_TYPE = "text/x-vcard";

    private final ChatListComposePanel panel;
    private final Uri uri;

    LoadAttachmentTask(ChatListComposePanel panel, Uri uri) {
        this.panel = panel;
        this.uri = uri;
    }

    @Override
    protected EmailContent.Attachment doInBackground(Void... params) {
        // [0] is the size, [1] the path of the cached copy; empty when the copy failed.
        String[] info = AttachmentUtils.getVcardInfo(panel.context, uri);
        if (info.length < 2) {
            LogUtils.w(TAG, "vcard could not be read");
            return null;
        }
        File file = new File(info[1]);
        EmailContent.Attachment attachment = new EmailContent.Attachment();
        attachment.fileName = file.getName().endsWith(".vcf") ? file.getName() : file.getName() + ".vcf";
        attachment.mimeType = VCARD_TYPE;
        attachment.size = Long.parseLong(info[0]);
        attachment.contentUri = Uri.fromFile(file).toString();
        return attachment;
    }

    @Override
    protected void onPostExecute(EmailContent.Attachment attachment) {
        if (attachment == null) {
            return;
        }
        ArrayList<EmailContent.Attachment> added = new ArrayList<>();
        panel.addAttachment(attachment, added);
        panel.addAttachmentViews(added);
    }
}

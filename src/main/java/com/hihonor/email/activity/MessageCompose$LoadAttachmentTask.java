/*
 * Loads an attachment from a content URI off the UI thread and adds it to the draft only if its
 * MIME type matches ALLOWED_ATTACHMENT_TYPES. If loadAttachmentFromUri throws,
 * loadAttachmentFromUriFallback is tried instead. A null attachment or a rejected type shows a
 * toast, reports to MonitorReporter and passes the URI string to HeifImageUtils.deleteHeifFile.
 */
package com.hihonor.email.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.hihonor.email.R;
import com.hihonor.email.utils.HeifImageUtils;
import com.hihonor.emailcommon.monitor.MonitorReporter;
import com.hihonor.emailcommon.utility.HnUtils;

class MessageCompose$LoadAttachmentTask extends EmailAsyncTask<Void, Void, EmailContent.Attachment> {
    final MessageCompose messageCompose;
    /**
     * The subclass reads this field directly in its own doInBackground.
     */
    Uri uri;

    MessageCompose$LoadAttachmentTask(MessageCompose compose, Uri uri) {
        super(compose.asyncHandler);
        this.messageCompose = compose;
        this.uri = uri;
    }

    @Override
    protected EmailContent.Attachment doInBackground(Void... arg0) {
        EmailContent.Attachment attachment;
        try {
            attachment = messageCompose.loadAttachmentFromUri(uri);
        } catch (Exception e) {
            LogUtils.w("LoadAttachmentTask", "addAttachmentFromSendIntent->failed.", e);
            attachment = messageCompose.loadAttachmentFromUriFallback(uri);
        }
        return attachment;
    }

    @Override
    protected void onCancelled(EmailContent.Attachment result) {
        super.onCancelled(result);
        LogUtils.w("LoadAttachmentTask", "onCancelled");
        return;
    }

    @Override
    protected void onPostExecute(EmailContent.Attachment attachment) {
        super.onPostExecute(attachment);
        String mimeType;
        if (attachment != null) {
            mimeType = attachment.mimeType;
        } else {
            mimeType = null;
        }
        // A null attachment leaves the MIME type null, so it also takes the rejection branch
        // instead of reaching addAttachment.
        if (!TextUtils.isEmpty(mimeType)
            && MimeUtility.matchesAnyMimeType(mimeType, MessageCompose.ALLOWED_ATTACHMENT_TYPES)) {
            messageCompose.addAttachment(attachment);
        } else {
            HnUtils.showShortToastFromRes(messageCompose.context, R.string.email_compose_attachment_toast_new);
            MonitorReporter.migrateFromAutoUpload(4, "addAttachmentFromSendIntent, mimeType=" + mimeType);
            HeifImageUtils.deleteHeifFile(messageCompose.getApplicationContext(),
                uri.toString());
        }
        return;
    }
}

/*
 * Copies one attachment into the app's cache off the main thread, then adds it to the compose
 * screen. doInBackground hands the compose context and the attachment to
 * DataSecUtil.cacheAttachment. The URI string it returns reaches onPostExecute on the main thread.
 * There, subject to the size limit, the attachment takes that URI and is appended to
 * compose.mAttachments, followed by a UI refresh.
 */
package com.hihonor.email.activity;

import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.mail.utils.AttachmentUtils;
import com.hihonor.emailcommon.utility.DataSecUtil;

public class MessageCompose$SecePreCopyTask extends AsyncTask<Void, Void, String> {
    EmailContent.Attachment attachment;
    final MessageCompose compose;

    public MessageCompose$SecePreCopyTask(MessageCompose compose, EmailContent.Attachment attachment) {
        this.compose = compose;
        this.attachment = attachment;
    }

    @Override // android.os.AsyncTask
    protected String doInBackground(Void... params) {
        LogUtils.d("MessageCompose", "SecePreCopyTask start to copy attachment from sece directory to  inneral cache directory");
        return DataSecUtil.cacheAttachment(this.compose.mContext, this.attachment);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(String cachedFileUri) {
        super.onPostExecute(cachedFileUri);
        LogUtils.d("MessageCompose", "SecePreCopyTask start onPostExecute cachedFileUri = " + cachedFileUri);
        // A null result means the copy failed, and the attachment is then neither changed nor
        // added.
        if (cachedFileUri == null) {
            LogUtils.w("MessageCompose", "SecePreCopyTask : copy file failed");
            return;
        }
        // The content URI is set before the size check, so the sandbox cleanup below deletes the
        // cached copy.
        this.attachment.setContentUri(cachedFileUri);
        // The attachment is added only when AttachmentUtils.isOverSizeLimit returns false. Otherwise, in sandbox
        // mode, the file named by getContentUri() is deleted so it is not left in the cache.
        if (!AttachmentUtils.isOverSizeLimit(this.compose, this.attachment, this.compose.mAttachments, this.compose.mAttachmentLimit)) {
            this.compose.mAttachments.add(this.attachment);
            this.compose.updateAttachmentUi();
        } else if (DataSecUtil.isSandboxEnabled() && this.attachment.getContentUri() != null) {
            DataSecUtil.deleteCacheFile(this.attachment.getContentUri());
        }
    }
}

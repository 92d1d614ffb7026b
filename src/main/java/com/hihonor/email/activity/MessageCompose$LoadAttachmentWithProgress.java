/*
 * Loads an attachment like its parent task, but keeps a non-cancelable progress dialog on screen
 * from onPreExecute until the task finishes or is cancelled. Its doInBackground has no fallback
 * load. Its onPostExecute skips the MIME check and the toast and passes the result, null included,
 * straight to addAttachment.
 */
package com.hihonor.email.activity;

import android.app.ProgressDialog;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.email.R;

class MessageCompose$LoadAttachmentWithProgress extends MessageCompose$LoadAttachmentTask {
    private ProgressDialog progressDialog;
    final MessageCompose messageCompose;

    MessageCompose$LoadAttachmentWithProgress(MessageCompose compose, Uri uri) {
        super(compose, uri);
        this.messageCompose = compose;
    }

    private void dismissProgress() {
        // A dialog that is no longer showing is left alone, and a repeat call does nothing once
        // the field is cleared.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(messageCompose);
        progressDialog.setMessage(messageCompose.getResources().getString(R.string.wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress();
    }

    @Override
    protected EmailContent.Attachment doInBackground(Void... params) {
        return messageCompose.loadAttachmentFromUri(uri);
    }

    @Override
    protected void onCancelled(EmailContent.Attachment result) {
        super.onCancelled(result);
        LogUtils.w("LoadAttachmentWithProgress", "onCancelled");
        dismissProgress();
    }

    @Override
    protected void onPostExecute(EmailContent.Attachment result) {
        dismissProgress();
        messageCompose.addAttachment(result);
    }
}

/*
 * Refreshes the draft's html and attachment records once the editor has produced fresh HTML. The
 * constructor asks bodyView for its HTML from script, and doInBackground then reads
 * bodyView.getHtml(). onSuccess, on the main thread, writes that HTML into mDraft and swaps
 * matching entries in mAttachments and mInlineAttachments for the records passed in. It also
 * rewrites inline cid and uri references and refreshes the attachment UI if regular attachments
 * changed. The task is registered with the compose screen's task tracker.
 */
package com.hihonor.email.activity;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.hihonor.emailcommon.utility.HnUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MessageCompose$UpdateDraftContent extends EmailAsyncTask<Void, Void, String> {
    /**
     * Fresh attachment records, matched to the compose lists by id. The value may be null, in
     * which case onSuccess leaves the html and the lists alone.
     */
    private List<EmailContent.Attachment> attachments;
    final MessageCompose compose;

    public MessageCompose$UpdateDraftContent(MessageCompose compose, List attachments) {
        super(compose.mTaskTracker);
        this.compose = compose;
        this.attachments = attachments;
        if (compose.bodyView != null) {
            compose.bodyView.requestHtmlFromJs();
        }
    }

    @Override // com.android.emailcommon.utility.EmailAsyncTask
    protected String doInBackground(Void... params) {
        // Reads the HTML that bodyView holds after the constructor's request.
        return this.compose.bodyView.getHtml();
    }

    @Override // com.android.emailcommon.utility.EmailAsyncTask
    protected void onCancelled(String html) {
        super.onCancelled(html);
        LogUtils.i("MessageCompose", "onCancel");
    }

    @Override // com.android.emailcommon.utility.EmailAsyncTask
    protected void onSuccess(String html) {
        super.onSuccess(html);
        // Runs only with draft sync enabled and a non-null list. The draft's html is replaced by the
        // fresh HTML first, because the inline checks below read it.
        if (HnUtility.isSyncDraftEnabled() && this.attachments != null) {
            this.compose.mDraft.html = html;
            boolean attachmentsChanged = false;
            for (EmailContent.Attachment attachment : this.attachments) {
                // Only attachments whose size is at least their downloadedSize are considered.
                if (attachment != null && attachment.size >= attachment.downloadedSize) {
                    // Iterating over a copy lets the live mAttachments be changed inside the loop.
                    // An entry is swapped when the ids match and the new record is not already in
                    // the list by equals, so a second run with the same records changes nothing.
                    Iterator<EmailContent.Attachment> it = new ArrayList<>(this.compose.mAttachments).iterator();
                    while (it.hasNext()) {
                        EmailContent content = it.next();
                        if (content != null && content.id == attachment.id && !this.compose.mAttachments.contains(attachment)) {
                            attachmentsChanged = true;
                            this.compose.mAttachments.remove(content);
                            this.compose.mAttachments.add(attachment);
                        }
                    }
                    // As with regular attachments, a swapped entry moves to the end of its list.
                    // Here its cid and uri are also rewritten in the html.
                    for (EmailContent.Attachment inlineAttachment : new ArrayList<>(this.compose.mInlineAttachments)) {
                        // Inline entries are replaced only when size equals downloadedSize and html still
                        // contains the content id.
                        if (inlineAttachment != null && inlineAttachment.id == attachment.id && this.compose.mDraft != null && MessageCompose.containsContentId(this.compose.mDraft.html, inlineAttachment.contentId) && attachment.size == attachment.downloadedSize) {
                            this.compose.mInlineAttachments.remove(inlineAttachment);
                            this.compose.mInlineAttachments.add(attachment);
                            String contentUri = attachment.getContentUri();
                            this.compose.mDraft.html = this.compose.updateInlineCid(this.compose.mDraft.html, attachment.contentId, contentUri);
                            this.compose.mDraft.html = this.compose.updateInlineUri(this.compose.mDraft.html, attachment.contentId, contentUri);
                            LogUtils.d("MessageCompose", "onLoadFinished-->mInlineAttachments.add -->attachment.mFileName =" + attachment.fileName + " newAtt.mId =" + attachment.id);
                            // With draft sync enabled the threshold is 0, so the body reloads when
                            // loadState is 0 or less.
                            int threshold = HnUtility.isSyncDraftEnabled() ? 0 : -1;
                            if (this.compose.mDraft.loadState <= threshold) {
                                this.compose.reloadBodyContent(this.compose.mDraft.html);
                            }
                        }
                    }
                }
            }
            // Inline swaps do not set this flag. Only regular swaps trigger the single UI refresh.
            if (attachmentsChanged) {
                this.compose.updateAttachmentUi();
            }
        }
    }
}

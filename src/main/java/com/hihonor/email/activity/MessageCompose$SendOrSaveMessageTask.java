/*
 * Drives one save or send of the compose screen's draft from start to finish. The constructor runs
 * on the calling thread: it registers the task and flushes pending editor HTML and recipient
 * input. onPreExecute may show a progress dialog. doInBackground holds the draft's lock while it
 * copies the screen's state into mDraft, collects inline and regular attachments into
 * mAttachmentsToSave, resizes images when sending, and hands everything to
 * ComposeUtil.sendOrSaveMessage. onSuccess or onCancelled then removes the progress dialog, and
 * onSuccess also shows the send toast and records the draft id. Nearly all state lives on the
 * MessageCompose held in mSaveMessageTask, which this task reads and changes directly.
 */
package com.hihonor.email.activity;

import android.content.Context;
import android.database.SQLException;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.common.contacts.DataUsageStatUpdater;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.email.utils.ComposeUtil;
import com.hihonor.email.utils.HeifImageUtils;
import com.hihonor.email.utils.ImageUtil;
import com.hihonor.emailcommon.AggregationStrategy;
import com.hihonor.emailcommon.utility.DataSecUtil;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.PatternSyntaxException;

/**
 * Builds the draft from the compose screen's state and saves or sends it in the background. The
 * task stays in sActiveSaveTasks under its draft id from construction until onSuccess runs.
 */
class MessageCompose$SendOrSaveMessageTask extends EmailAsyncTask<Void, Void, Long> {
    /**
     * Application context taken from the compose activity. It is used for the aggregation update,
     * cache URIs, attachment deletion and contact stats.
     */
    private final Context mContext;
    private final long mDraftId;
    // Images are resized only for a quality other than 0 and 100
    private final boolean mNeedsResize;
    /**
     * Resize quality passed to the image helpers. The values 0 and 100 mean no resizing.
     */
    private final int mQuality;
    /**
     * Despite its name, this is the owning compose activity, and nearly every step reads or
     * changes its fields.
     */
    final MessageCompose mSaveMessageTask;
    private final boolean mSend;

    MessageCompose$SendOrSaveMessageTask(MessageCompose compose, long draftId, boolean send, int quality) {
        // A null tracker is passed here, whereas UpdateDraftContent passes compose.mTaskTracker.
        super(null);
        this.mSaveMessageTask = compose;
        this.mDraftId = draftId;
        this.mSend = send;
        this.mQuality = quality;
        this.mContext = compose.getApplicationContext();
        this.mNeedsResize = (quality == 0 || quality == 100) ? false : true;
        // Registered at construction, so the task can be found by its draft id before it executes.
        // onSuccess removes it under the same mDraftId key.
        MessageCompose.sActiveSaveTasks.put(draftId, this);
        // Editor HTML and pending recipient input are flushed here, on the constructing thread,
        // before the background build of the draft starts.
        if (compose.quotedView != null) {
            compose.quotedView.requestHtmlFromJs();
        }
        if (compose.bodyView != null) {
            compose.bodyView.requestHtmlFromJs();
        }
        compose.mToView.onInputFinished();
        compose.mCcView.onInputFinished();
        compose.mBccView.onInputFinished();
    }

    @Override // com.android.emailcommon.utility.EmailAsyncTask
    protected void onPreExecute() {
        super.onPreExecute();
        // The converting dialog is shown whenever the quality calls for a resize, including when
        // the task only saves. onSuccess and onCancelled remove it under the same condition.
        if (this.mNeedsResize) {
            MessageCompose compose = this.mSaveMessageTask;
            compose.mProgressDialog = ImageUtil.showProgressDialog(compose, compose.mShowProgressRunnable, R.string.progress_dialog_converting);
        }
    }

    @Override // com.android.emailcommon.utility.EmailAsyncTask
    protected Long doInBackground(Void... params) {
        LogUtils.i("MessageCompose", "SendOrSaveMessageTask");
        // The draft object stays locked for the whole build and save, so other code that
        // synchronizes on the same mDraft instance waits until the send or save has been handed
        // off.
        synchronized (this.mSaveMessageTask.mDraft) {
            // mAttachmentsToSave is rebuilt for each run, so entries from an earlier save are not
            // carried over.
            this.mSaveMessageTask.mAttachmentsToSave.clear();
            MessageCompose compose = this.mSaveMessageTask;
            // The draft's fields and body are filled from the screen before any inline work,
            // because the cid checks below read mDraft.html and htmlReply.
            compose.updateMessage(compose.mDraft, compose.mAccount, this.mSend);
            this.mSaveMessageTask.mEmlActionHelper.setMessageInfo(this.mSaveMessageTask.mDraft);
            this.mSaveMessageTask.updateMessageBody(this.mSaveMessageTask.mDraft);
            AggregationStrategy.updateAggregationFromReply(this.mContext, this.mSaveMessageTask.mDraft, this.mSaveMessageTask.mSourceMessage);
            // Inline images quoted from the reply are added first, then those referenced by the
            // draft's html. The contains checks keep each attachment in the list only once.
            if (this.mSaveMessageTask.mInlineAttachments.size() >= 1) {
                reconvertDraftContent();
                if (this.mSaveMessageTask.isQuotedTextIncluded()) {
                    addInlineAttachmentsFromReply();
                }
                addInlineAttachments();
            }
            // finalizeMessage runs after inline attachments are gathered and before any resizing.
            this.mSaveMessageTask.finalizeMessage(this.mSaveMessageTask.mDraft);
            if (this.mSaveMessageTask.mResizeImageAttachments.size() != 0) {
                int quality = this.mQuality;
                // Only a send resizes. With a quality of 60, for example, each listed image is
                // replaced in mAttachments at its own index by its resized copy, while a save
                // keeps the originals.
                if (quality != 0 && quality != 100 && this.mSend) {
                    LogUtils.i("MessageCompose", "SendOrSaveMessageTask-doInBackground--begin to resizeImage-->quality :" + this.mQuality);
                    Iterator<EmailContent.Attachment> it = this.mSaveMessageTask.mResizeImageAttachments.iterator();
                    while (it.hasNext()) {
                        EmailContent.Attachment original = it.next();
                        String contentUri = original.getContentUri();
                        // An attachment without a content URI is left unchanged.
                        if (contentUri == null) {
                            continue;
                        }
                        Uri uri = Uri.parse(contentUri);
                        // The size read from the URI is passed to both resize helpers.
                        long imageSize = this.mSaveMessageTask.getAttachmentSize(uri);
                        EmailContent.Attachment resized;
                        // With the sandbox enabled, the resize works from the attachment itself
                        // and its cache URIs are updated from the original. Otherwise it works
                        // from the parsed URI together with the account id.
                        if (DataSecUtil.isSandboxEnabled()) {
                            LogUtils.d("MessageCompose", "start to resize attachment: attachment = " + original);
                            Uri resizedAttachmentUri = ImageUtil.getResizedAttachmentUri(this.mSaveMessageTask.getApplicationContext(), original, this.mQuality, imageSize);
                            EmailContent.Attachment resizeImageAttachment = this.mSaveMessageTask.loadAttachmentInfo(resizedAttachmentUri);
                            DataSecUtil.updateAttachmentCacheUris(this.mContext, resizeImageAttachment, original, this.mSaveMessageTask.mAccount.getId());
                            LogUtils.d("MessageCompose", "end to resize attachment: resizeImageAttachment  = " + resizeImageAttachment);
                            resized = resizeImageAttachment;
                        } else {
                            resized = this.mSaveMessageTask.loadAttachmentInfo(ImageUtil.getResizedImageUri(this.mSaveMessageTask.getApplicationContext(), uri, this.mQuality, imageSize, this.mSaveMessageTask.mAccount.getId()));
                        }
                        // This is called for each original that has a content URI, whether or not
                        // a resized copy was produced.
                        HeifImageUtils.deleteHeifFile(this.mSaveMessageTask.getApplicationContext(), original.getContentUri());
                        // A null result, or an original that is no longer in mAttachments, leaves
                        // the list unchanged.
                        if (resized != null && this.mSaveMessageTask.mAttachments.contains(original)) {
                            int indexOf = this.mSaveMessageTask.mAttachments.indexOf(original);
                            this.mSaveMessageTask.mAttachments.set(indexOf, resized);
                        }
                    }
                    LogUtils.w("MessageCompose", "SendOrSaveMessageTask-doInBackground--end to resizeImage--->quality :" + this.mQuality);
                }
            }
            // Attachments removed on the compose screen are deleted before the draft is saved or
            // sent.
            if (!this.mSaveMessageTask.mDeletedAttachments.isEmpty()) {
                ComposeUtil.deleteAttachments(this.mSaveMessageTask.mDeletedAttachments, this.mContext);
            }
            // The compose action goes through modifyActionString with the given marker, and the
            // result goes to sendOrSaveMessage.
            String modifyActionString = this.mSaveMessageTask.mEmlActionHelper.modifyActionString(this.mSaveMessageTask.action, "::emlaction::");
            // Regular attachments are appended after the inline ones, skipping any already
            // present, so the saved list keeps inline entries first.
            if (this.mSaveMessageTask.mAttachments.size() > 0) {
                Iterator<EmailContent.Attachment> attachmentIterator = this.mSaveMessageTask.mAttachments.iterator();
                while (attachmentIterator.hasNext()) {
                    EmailContent.Attachment attachment = attachmentIterator.next();
                    if (!this.mSaveMessageTask.mAttachmentsToSave.contains(attachment)) {
                        this.mSaveMessageTask.mAttachmentsToSave.add(attachment);
                    }
                }
            }
            // Gets the finished draft, the rewritten action string, the send flag and the
            // collected attachment list.
            ComposeUtil.sendOrSaveMessage(compose, compose.mDraft, modifyActionString, this.mSend, this.mSaveMessageTask.mAttachmentsToSave);
            // Contact usage is updated only on send, for the To, Cc and Bcc addresses together.
            if (this.mSend) {
                ArrayList<Address> recipients = new ArrayList<>();
                recipients.addAll(this.mSaveMessageTask.mDraft.toAddresses);
                recipients.addAll(this.mSaveMessageTask.mDraft.ccAddresses);
                recipients.addAll(this.mSaveMessageTask.mDraft.bccAddresses);
                updateRecipientContactStats(this.mContext, recipients);
            }
            this.mSaveMessageTask.mInlineAttachmentManager.rmInlineAttachment(this.mSaveMessageTask.mSourceMessage, this.mSaveMessageTask.mInlineAttachments, this.mSaveMessageTask.mAttachments);
            // The draft's id becomes the result passed to onSuccess.
            return Long.valueOf(this.mSaveMessageTask.mDraft.id);
        }
    }

    @Override // com.android.emailcommon.utility.EmailAsyncTask
    protected void onSuccess(Long draftId) {
        // The pending progress runnable is removed from the main handler before the dismiss, so it
        // cannot run after this point.
        if (this.mNeedsResize) {
            HnUtils.getMainHandler().removeCallbacks(this.mSaveMessageTask.mShowProgressRunnable);
            this.mSaveMessageTask.dismissProgressDialog();
        }
        // Removed under the constructor's key, mDraftId, not under the returned draftId.
        MessageCompose.sActiveSaveTasks.remove(Long.valueOf(this.mDraftId));
        if (this.mSend) {
            boolean messageChanged = true;
            // messageChanged is false only when both html values are non-null and equal.
            // showToastWhenSend gets false only when editing a draft that did not change.
            if (this.mSaveMessageTask.mSourceMessage != null && this.mSaveMessageTask.mDraft != null && this.mSaveMessageTask.mSourceMessage.html != null && this.mSaveMessageTask.mDraft.html != null && this.mSaveMessageTask.mSourceMessage.html.equals(this.mSaveMessageTask.mDraft.html)) {
                messageChanged = false;
            }
            Utils.showToastWhenSend(HnUtils.getAppContext(), this.mSaveMessageTask.mAccount.getId(), (this.mSaveMessageTask.mEditingDraft && !messageChanged) ? false : true);
        } else {
            LogUtils.d("MessageCompose", "onSuccess-->save as draft->draftId = " + draftId);
        }
        // While the activity is alive, mSaving is cleared and, if a saved-state bundle exists, the
        // new draft id is written into it. After destroy, cleanUpAfterDestroy runs instead.
        if (!this.mSaveMessageTask.isDestroyed()) {
            this.mSaveMessageTask.mSaving = false;
            if (this.mSaveMessageTask.mSavedState != null) {
                this.mSaveMessageTask.mSavedState.putLong("com.android.email.activity.MessageCompose.draftId", draftId.longValue());
                return;
            }
            return;
        }
        this.mSaveMessageTask.cleanUpAfterDestroy();
    }

    @Override // com.android.emailcommon.utility.EmailAsyncTask
    protected void onCancelled(Long draftId) {
        super.onCancelled(draftId);
        // Does the same progress cleanup as onSuccess.
        if (this.mNeedsResize) {
            HnUtils.getMainHandler().removeCallbacks(this.mSaveMessageTask.mShowProgressRunnable);
            this.mSaveMessageTask.dismissProgressDialog();
        }
    }

    /**
     * For each inline attachment, its cid and uri are rewritten in htmlReply, quotedText and html. An exception stops
     * the loop, so later attachments stay unrewritten while earlier rewrites remain.
     */
    private void reconvertDraftContent() {
        try {
            Iterator<EmailContent.Attachment> it = this.mSaveMessageTask.mInlineAttachments.iterator();
            while (it.hasNext()) {
                EmailContent.Attachment attachment = it.next();
                String contentUri = attachment.getContentUri();
                // For each of the three fields, cid replacement runs before uri replacement, and a
                // null field is skipped.
                if (this.mSaveMessageTask.mDraft.htmlReply != null) {
                    this.mSaveMessageTask.mDraft.htmlReply = this.mSaveMessageTask.replaceInlineCid(this.mSaveMessageTask.mDraft.htmlReply, attachment.contentId, contentUri);
                    this.mSaveMessageTask.mDraft.htmlReply = this.mSaveMessageTask.replaceInlineUri(this.mSaveMessageTask.mDraft.htmlReply, attachment.contentId, contentUri);
                }
                if (this.mSaveMessageTask.mDraft.quotedText != null) {
                    this.mSaveMessageTask.mDraft.quotedText = this.mSaveMessageTask.replaceInlineCid(this.mSaveMessageTask.mDraft.quotedText, attachment.contentId, contentUri);
                    this.mSaveMessageTask.mDraft.quotedText = this.mSaveMessageTask.replaceInlineUri(this.mSaveMessageTask.mDraft.quotedText, attachment.contentId, contentUri);
                }
                if (this.mSaveMessageTask.mDraft.html != null) {
                    this.mSaveMessageTask.mDraft.html = this.mSaveMessageTask.replaceInlineCid(this.mSaveMessageTask.mDraft.html, attachment.contentId, contentUri);
                    this.mSaveMessageTask.mDraft.html = this.mSaveMessageTask.replaceInlineUri(this.mSaveMessageTask.mDraft.html, attachment.contentId, contentUri);
                }
            }
        } catch (PatternSyntaxException e) {
            // A PatternSyntaxException is logged with its details and any other exception with a
            // fixed message. Neither reaches doInBackground, so the save goes on.
            LogUtils.w("MessageCompose", "reconvertDraftContent->PatternSyntaxException e: " + e);
        } catch (Exception e) {
            LogUtils.w("MessageCompose", "reconvertDraftContent Unknown exception");
        }
    }

    private void updateRecipientContactStats(Context context, ArrayList<Address> addresses) {
        // Nothing is recorded for a null or empty list.
        if (addresses == null || addresses.isEmpty()) {
            return;
        }
        ArrayList<String> addressStrings = new ArrayList<>(addresses.size());
        addresses.size();
        Iterator<Address> it = addresses.iterator();
        while (it.hasNext()) {
            // Only the bare address string of each Address is passed on, one entry per recipient,
            // with duplicates kept.
            addressStrings.add(it.next().getAddress());
        }
        try {
            // Failures are logged and swallowed, so a contact-stats error never stops the send.
            new DataUsageStatUpdater(context).updateWithAddress(addressStrings);
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            LogUtils.w("MessageCompose", "incrementRecipientsTimesContacted->Exception e: " + e);
        } catch (Exception e) {
            LogUtils.w("MessageCompose", "incrementRecipientsTimesContacted Unknown exception");
        }
    }

    /**
     * A plain substring test on the draft's html. A null html counts as not found.
     */
    private boolean containsCidInDraftHtml(String contentId) {
        MessageCompose compose = this.mSaveMessageTask;
        if (compose.mDraft.html == null) {
            return false;
        }
        return compose.mDraft.html.contains(contentId);
    }

    /**
     * Same test as above, made on htmlReply instead of html.
     */
    private boolean isCidInSourceMessage(String contentId) {
        MessageCompose compose = this.mSaveMessageTask;
        if (compose.mDraft.htmlReply == null) {
            return false;
        }
        boolean contains = compose.mDraft.htmlReply.contains(contentId);
        if (contains) {
            LogUtils.d("MessageCompose", "isCidContainsInSourceMessage->mHtmlReply contains Inline att , contentId = " + contentId);
        }
        return contains;
    }

    private void addInlineAttachments() {
        Iterator<EmailContent.Attachment> it = this.mSaveMessageTask.mInlineAttachments.iterator();
        while (it.hasNext()) {
            EmailContent.Attachment attachment = it.next();
            // Relies on mAttachmentsToSave having been cleared at the start of doInBackground.
            // Entries already added by addInlineAttachmentsFromReply are not added again.
            if (containsCidInDraftHtml(attachment.contentId) && !this.mSaveMessageTask.mAttachmentsToSave.contains(attachment)) {
                this.mSaveMessageTask.mAttachmentsToSave.add(attachment);
            }
        }
    }

    /**
     * Picks the inline attachments referenced in htmlReply. doInBackground calls it only when
     * quoted text is included.
     */
    private void addInlineAttachmentsFromReply() {
        Iterator<EmailContent.Attachment> it = this.mSaveMessageTask.mInlineAttachments.iterator();
        while (it.hasNext()) {
            EmailContent.Attachment attachment = it.next();
            if (isCidInSourceMessage(attachment.contentId) && !this.mSaveMessageTask.mAttachmentsToSave.contains(attachment)) {
                this.mSaveMessageTask.mAttachmentsToSave.add(attachment);
            }
        }
    }
}

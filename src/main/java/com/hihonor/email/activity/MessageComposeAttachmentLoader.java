/*
 * Loads, on a background thread, the attachment rows stored for one message id, and reloads them
 * when that content changes while the loader is started. onStartLoading registers a
 * ForceLoadContentObserver on the message's attachment URI the first time it runs. A later change
 * notification makes the framework run loadInBackground again. onReset unregisters the observer
 * and clears the field, so the next start registers a fresh one.
 */
package com.hihonor.email.activity;

import android.content.AsyncTaskLoader;
import android.content.ContentUris;
import android.content.Context;
import android.content.Loader;
import android.net.Uri;

import com.android.emailcommon.provider.EmailContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the attachments of the message being composed and reloads them when the attachment content changes.
 */
public class MessageComposeAttachmentLoader extends AsyncTaskLoader<List<EmailContent.Attachment>> {
    private Context context;

    private Loader<List<EmailContent.Attachment>>.ForceLoadContentObserver contentObserver;

    private long messageId;

    MessageComposeAttachmentLoader(Context context, long messageId) {
        super(context);
        this.context = context;
        this.messageId = messageId;
    }

    /**
     * Copies the provider's array into a new list. A null array yields an empty list instead of
     * null, so loadInBackground never delivers null.
     */
    private List<EmailContent.Attachment> loadAttachments(Context context)  {
        List<EmailContent.Attachment> attachments = new ArrayList<EmailContent.Attachment>();
        EmailContent.Attachment[] attachmentArray = EmailContent.Attachment.getAttachmentsForMessage(context, messageId);
        if (attachmentArray != null) {
            for (EmailContent.Attachment attachment: attachmentArray) {
                attachments.add(attachment);
            }
        }

        return attachments;
    }

    @Override
    public List<EmailContent.Attachment> loadInBackground() {
        return loadAttachments(context);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // The null check lets reset run more than once, or before any start, without unregistering
        // twice.
        if (this.contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(this.contentObserver);
            this.contentObserver = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (this.contentObserver == null) {
            this.contentObserver = new ForceLoadContentObserver();

            // Watches only this message's attachment URI (no descendants), so changes to other
            // messages' attachments do not reload this list. Registered once, until reset.
            Uri uri = ContentUris.withAppendedId(EmailContent.Attachment.CONTENT_URI, this.messageId);
            context.getContentResolver().registerContentObserver(uri, false, this.contentObserver);
        }
        // A change recorded while the loader was stopped is consumed here and triggers one reload.
        // A plain start with no recorded change does not call forceLoad.
        if (takeContentChanged()) {
            forceLoad();
        }
    }


}

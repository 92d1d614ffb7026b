/*
 * Downloads one attachment by its file reference. performOperation loads the attachment row,
 * buildRequestEntity asks ItemOperations Fetch for that reference from the mailbox store, and
 * parseResponse streams the reply through ItemOperationsParser into a file in the app's
 * attachments directory, then hands it to AttachmentUtilities. A static set of cancelled ids lets
 * other threads mark a download as cancelled; performOperation consumes that mark before and after
 * the request. Progress goes to the optional callback.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.ItemOperationsParser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.Tags;

import org.apache.http.HttpEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads one attachment with ItemOperations/Fetch of its file reference.
 */
public class EasLoadAttachment extends EasOperation {
    private static final String TAG = "EasLoadAttachment";

    /** Receives the download progress, in percent. */
    public interface ProgressCallback {
        void onProgress(int progress);
    }

    /**
     * Attachment ids marked cancelled, shared by all instances; synchronized so ids can be added
     * and removed from several threads.
     */
    private static final Set<Long> CANCELLED = Collections.synchronizedSet(new HashSet<>());

    private final long attachmentId;
    private final ProgressCallback callback;
    private Attachment attachment;
    /**
     * Read together with the static set by isCanceling.
     */
    private volatile boolean canceling;

    public EasLoadAttachment(Context context, Account account, long attachmentId,
            ProgressCallback callback) {
        super(context, account);
        this.attachmentId = attachmentId;
        this.callback = callback;
    }

    /**
     * Takes a boxed id so that a null id counts as not cancelled.
     */
    public static boolean isDownloadCancelled(Long attachmentId) {
        return attachmentId != null && CANCELLED.contains(attachmentId);
    }

    /** Asks the download of the attachment to stop. */
    public static void cancelDownload(long attachmentId) {
        CANCELLED.add(attachmentId);
    }

    public boolean isCanceling() {
        return canceling || isDownloadCancelled(attachmentId);
    }

    @Override
    public int performOperation() {
        // Loaded here because buildRequestEntity and parseResponse read the content, size and
        // accountKey of this row.
        attachment = Attachment.restoreAttachmentWithId(context, attachmentId);
        if (attachment == null || attachment.content == null) {
            LogUtils.w(TAG, "No attachment or file reference for %d", attachmentId);
            return RESULT_OTHER_FAILURE;
        }
        // A cancel asked before the start ends the run without a request and consumes the mark.
        if (CANCELLED.remove(attachmentId)) {
            return RESULT_OTHER_FAILURE;
        }
        try {
            return super.performOperation();
        } finally {
            // Clearing in finally means a cancel that arrives during this download does not also
            // cancel a later retry of the same id.
            CANCELLED.remove(attachmentId);
        }
    }

    @Override
    protected String getCommand() {
        return "ItemOperations";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        final Serializer s = new Serializer();
        s.start(Tags.ITEMS_ITEMS).start(Tags.ITEMS_FETCH);
        s.data(Tags.ITEMS_STORE, "Mailbox");
        s.data(Tags.BASE_FILE_REFERENCE, attachment.content);
        s.end().end().done();
        return createByteEntity(s);
    }

    @Override
    protected void onProgress(int numBytes) {
        // Nothing happens when no callback was given.
        if (callback != null) {
            callback.onProgress(numBytes);
        }
    }

    @Override
    protected int parseResponse(EasResponse response) throws IOException {
        final InputStream in = response.getInputStream();
        if (in == null) {
            return RESULT_ATTACHMENT_RESPONSE_ERROR;
        }
        final File dir = new File(context.getFilesDir(), "attachments");
        // made, or there already (also when a load beside this one made it meanwhile)
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Cannot create " + dir);
        }
        // Named by account and attachment id, for example account 3 and attachment 42 give 3_42,
        // so different attachments never share a file.
        final File file = new File(dir, attachment.accountKey + "_" + attachmentId);
        boolean ok;
        try (OutputStream out = new FileOutputStream(file)) {
            final ItemOperationsParser parser = new ItemOperationsParser(in, out, attachment.size,
                    callback, attachmentId);
            parser.parse();
            // Only parser status 1 counts as success; the output stream is closed before the file
            // is checked or read.
            ok = parser.getStatus() == 1;
        }
        if (!ok) {
            // A failed or partial file is removed so that it is never copied into the attachment
            // store.
            file.delete();
            return RESULT_ATTACHMENT_RESPONSE_ERROR;
        }
        // stored where the attachment provider serves it, under its content uri, as the IMAP and POP3 loads store theirs
        try (InputStream data = new FileInputStream(file)) {
            AttachmentUtilities.saveAttachmentFile(context, data, attachment);
        }
        // The working file is removed once its data is copied.
        file.delete();
        return RESULT_OK;
    }
}

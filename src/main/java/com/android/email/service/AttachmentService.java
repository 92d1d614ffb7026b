package com.android.email.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.emailcommon.service.IEmailServiceCallback$Stub;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Carries out the attachment downloads that the screens ask for by setting an attachment's row to
 * the downloading state: an attachment not yet on the device is fetched by the account's mail
 * service, which stores it at the row's destination; one already here is stored there directly.
 */
public class AttachmentService extends Service {
    private static final String TAG = "AttachmentService";
    private static final String EXTRA_ATTACHMENT_ID = "attachment_id";
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    /** The attachment's row was set to downloading. */
    public static void attachmentChanged(Context context, long attachmentId) {
        context.startService(new Intent(context, AttachmentService.class)
                .putExtra(EXTRA_ATTACHMENT_ID, attachmentId));
    }

    /** Stops a download (called through HnUtils.cancelAttachmentDownloading). */
    static void cancelAttDownloading(long attachmentId, Context context, HnUtils.CancelAttachmentCallback callback) {
        HnUtils.cancelImapAttachmentDownloading(attachmentId);
        setState(context, attachmentId, com.android.mail.providers.Attachment.STATE_NOT_SAVED);
        if (callback != null) {
            callback.onResult(true);
        }
    }

    private static void setState(Context context, long attachmentId, int state) {
        ContentValues values = new ContentValues();
        values.put(EmailContent.AttachmentColumns.UI_STATE, state);
        context.getContentResolver().update(
                ContentUris.withAppendedId(EmailContent.Attachment.CONTENT_URI, attachmentId), values, null, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final long attachmentId = intent == null ? -1 : intent.getLongExtra(EXTRA_ATTACHMENT_ID, -1);
        LOADER.execute(() -> load(attachmentId));
        return START_NOT_STICKY;
    }

    private void load(long attachmentId) {
        EmailContent.Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(this, attachmentId);
        if (attachment == null || attachment.state != com.android.mail.providers.Attachment.STATE_DOWNLOADING) {
            return;
        }
        if (attachment.isCached(this)) {
            // Read whole first: the stored copy may be the very file that saving writes.
            try (InputStream in = getContentResolver().openInputStream(Uri.parse(attachment.contentUri))) {
                AttachmentUtilities.saveAttachment(this, new ByteArrayInputStream(in.readAllBytes()), attachment);
            } catch (IOException | RuntimeException e) {
                LogUtils.w(TAG, "load->can't read attachment " + attachmentId + ": " + e);
                setState(this, attachmentId, com.android.mail.providers.Attachment.STATE_FAILED);
            }
            return;
        }
        EmailServiceProxy service = EmailServiceUtils.getServiceForAccount(this, attachment.accountKey);
        service.startSync(new IEmailServiceCallback$Stub() {
            @Override
            public void loadAttachmentStatus(long messageId, long id, int statusCode, int progress)
                    throws RemoteException {
                // 0 finished, 1 in progress; the service has stored a finished attachment.
                if (statusCode != 0 && statusCode != 1) {
                    setState(AttachmentService.this, id, statusCode == 256
                            ? com.android.mail.providers.Attachment.STATE_NOT_SAVED
                            : com.android.mail.providers.Attachment.STATE_FAILED);
                } else if (statusCode == 0 && (attachment.flags & 2) != 0) {
                    // A forward's attachment is here now: the Outbox message that waited for it goes.
                    EmailServiceUtils.getServiceForAccount(AttachmentService.this, attachment.accountKey)
                            .sendMail(attachment.accountKey);
                }
            }
        }, attachment.accountKey, attachmentId, false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

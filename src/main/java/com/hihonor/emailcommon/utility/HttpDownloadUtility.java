/*
 * Downloads attachments whose content URI is an http or https address into the account's
 * attachment directory, then updates the attachment row to point at the local file. A process-wide
 * instance owns a single-thread executor, so queued downloads run one after another in submission
 * order. downloadAttachment checks the URL on the caller's thread and queues download, which picks
 * a free file name, streams the body and then updates the row. Failures are logged and leave the
 * row unchanged.
 */
package com.hihonor.emailcommon.utility;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads attachments that a message links to on a web server (their content URI is an http or
 * https URL) into the account's attachment directory, one at a time, and points the attachment
 * rows at the downloaded file.
 */
public final class HttpDownloadUtility {
    private static final String TAG = "HttpDownloadUtility";

    private static final int TIMEOUT_MILLIS = 30000;

    /** Attachment state once its content is on the device. */
    private static final int STATE_SAVED = 3;

    private static HttpDownloadUtility sInstance;

    private final Context mContext;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private HttpDownloadUtility(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized HttpDownloadUtility getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpDownloadUtility(context);
        }
        return sInstance;
    }

    /**
     * Queues the download of an attachment.
     *
     * @param values the attachment's row values
     * @param recipientIds ids of the widgets waiting for the file; only logged
     */
    public void downloadAttachment(final long accountId, final long mailboxId,
            final ContentValues values, final int[] recipientIds) {
        final String url = values.getAsString(EmailContent.AttachmentColumns.CONTENT_URI_COLUMN);
        if (TextUtils.isEmpty(url) || !url.toLowerCase(Locale.ROOT).startsWith("http")) {
            LogUtils.w(TAG, "downloadAttachment-> not a web attachment");
            return;
        }
        LogUtils.i(TAG, "downloadAttachment-> account %d, mailbox %d, waiting: %s", accountId,
                mailboxId, recipientIds == null ? "[]" : Arrays.toString(recipientIds));
        // Only the account id, URL and row values reach the worker. The mailbox id and the waiting
        // ids go no further than the log line.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(accountId, url, values);
            }
        });
    }

    private void download(long accountId, String url, ContentValues values) {
        String fileName = values.getAsString(EmailContent.AttachmentColumns.FILENAME);
        if (TextUtils.isEmpty(fileName)) {
            fileName = Uri.parse(url).getLastPathSegment();
        }
        File dir = AttachmentUtilities.getAttachmentDirectory(mContext, accountId);
        if (fileName == null || (!dir.exists() && !dir.mkdirs())) {
            LogUtils.w(TAG, "download-> no place for the file");
            return;
        }
        // getName keeps only the last path component, so a file name that carries directories
        // still lands inside dir.
        String baseName = new File(fileName).getName();
        File file = new File(dir, baseName);
        // An existing file is never overwritten. With report.pdf present, the loop tries
        // 1_report.pdf, then 2_report.pdf, and so on.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, i + "_" + baseName);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.w(TAG, "download-> HTTP %d", connection.getResponseCode());
                return;
            }
            long size;
            try (InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file)) {
                // transferTo returns the number of bytes copied, which becomes the stored size.
                size = in.transferTo(out);
            }
            ContentValues update = new ContentValues();
            update.put(EmailContent.AttachmentColumns.CONTENT_URI_COLUMN,
                    Uri.fromFile(file).toString());
            update.put(EmailContent.AttachmentColumns.SIZE, size);
            update.put(EmailContent.AttachmentColumns.UI_STATE, STATE_SAVED);
            // Rows are matched by message key and the original URL, so every attachment of that
            // message with the same link is pointed at the one downloaded file.
            mContext.getContentResolver().update(EmailContent.Attachment.CONTENT_URI, update,
                    EmailContent.AttachmentColumns.MESSAGE_KEY + "=? AND "
                            + EmailContent.AttachmentColumns.CONTENT_URI_COLUMN + "=?",
                    new String[] {String.valueOf(values.getAsLong(
                            EmailContent.AttachmentColumns.MESSAGE_KEY)), url});
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.w(TAG, "download-> %s", e.getClass().getSimpleName());
            // A failed transfer deletes whatever was written so far, so no partial file keeps the
            // name it took.
            if (file.exists() && !file.delete()) {
                LogUtils.w(TAG, "download-> could not delete the partial file");
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Uploads the drafts of one mailbox to the server with EAS Sync requests, then sends a second Sync
 * request built from the server ids that come back. performUpSync drives the work:
 * loadDraftMessages fills messages, and each performOperation call leads into buildRequestEntity
 * and parseResponse. While serverIds is null, buildRequestEntity writes each draft in RFC 822 form
 * through a temp cache file into the request. parseResponse then stores the ids the parser
 * reports, so the next request lists those ids instead of drafts. After the second round trip
 * returns 0, saveServerIds inserts one row per id.
 */
package com.android.exchange.eas;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.EmailSyncParser;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;

public class EasUpSyncDraft extends EasOperation {
    /**
     * Supplies the id for the query, the serverId and syncKey for the request, and the accountKey
     * for the inserted rows.
     */
    private Mailbox mailbox;
    /**
     * Stays null until the first parsed response. Whether it is null decides which request
     * buildRequestEntity builds, so it must be null before the first performOperation.
     */
    private ArrayList<String> serverIds = null;
    /**
     * Drafts picked by loadDraftMessages that are sent in the first request.
     */
    private ArrayList<EmailContent.Message> messages = new ArrayList<>();
    private static final String TAG = "EasUpSyncDraft";

    public EasUpSyncDraft(Context context, Account account, Mailbox mailbox) {
        super(context, account);
        this.mailbox = mailbox;
    }

    private boolean loadDraftMessages() {
        ContentResolver contentResolver = this.context.getContentResolver();
        Uri uri = EmailContent.Message.CONTENT_URI;
        String[] projection = EmailContent.Message.CONTENT_PROJECTION;
        // Matches only rows of this mailbox whose flags include the bit named in the selection.
        Cursor cursor = contentResolver.query(uri, projection, "(flags & 268435456) != 0 AND mailboxKey=?", new String[]{Long.toString(this.mailbox.id)}, null);
        boolean hasMessages = false;
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Cleared only when the query returns at least one row. On an empty cursor,
                    // entries from an earlier call stay in the list.
                    this.messages.clear();
                    do {
                        EmailContent.Message message = new EmailContent.Message();
                        message.restore(cursor);
                        // Only drafts whose attachments are all available locally are uploaded
                        boolean attachmentsReady = true;
                        // A null array counts as ready. A single attachment with a null content
                        // URI keeps the whole draft out of the upload.
                        EmailContent.Attachment[] attachments = EmailContent.Attachment.restoreAttachmentsWithMessageId(this.context, message.id);
                        if (attachments != null) {
                            for (EmailContent.Attachment attachment : attachments) {
                                if (attachment.contentUri == null) {
                                    attachmentsReady = false;
                                }
                            }
                        }
                        if (attachmentsReady) {
                            this.messages.add(message);
                        }
                    } while (cursor.moveToNext());
                }
            }
            // True as soon as one draft passed the attachment check.
            if (this.messages.size() > 0) {
                hasMessages = true;
            }
            return hasMessages;
        } finally {
            // Runs on every path, including an exception thrown by restore, so the cursor is
            // always released.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each row carries only the server id and the mailbox and account keys. Ids are inserted as
     * given, including duplicates.
     */
    private void saveServerIds(ArrayList<String> serverIdList) {
        int size = serverIdList.size();
        for (int i = 0; i < size; i++) {
            String serverId = serverIdList.get(i);
            ContentValues contentValues = new ContentValues();
            contentValues.put("syncServerId", serverId);
            contentValues.put("mailboxKey", Long.valueOf(this.mailbox.id));
            contentValues.put("accountKey", Long.valueOf(this.mailbox.accountKey));
            this.context.getContentResolver().insert(EmailContent.Message.SYNCED_CONTENT_URI, contentValues);
        }
    }

    /**
     * Appends one element to the open request for each draft, in list order. If a temp file cannot
     * be created, written or opened, the method returns at once. Drafts later in the list are then
     * left out, and those already appended stay in the request.
     */
    private void serializeDrafts(Serializer serializer) {
        LogUtils.i(TAG, "setSyncOptions");
        int size = this.messages.size();
        for (int i = 0; i < size; i++) {
            EmailContent.Message message = this.messages.get(i);
            File tempFile;
            try {
                // Each draft gets its own file in the cache directory, and that file is deleted
                // once the draft is serialized.
                tempFile = File.createTempFile("eas_", "tmp", this.context.getCacheDir());
            } catch (IOException e) {
                LogUtils.w(TAG, "IO error creating temp file");
                return;
            }
            if (!writeMessageToFile(this.context, tempFile, message)) {
                LogUtils.w(TAG, "IO error writing to temp file");
                tempFile.delete();
                return;
            }
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(tempFile);
                long length = tempFile.length();
                serializer.start(7);
                // The client id is "new_" plus message.clientId; for example, clientId "42" gives
                // "new_42".
                serializer.data(12, "new_" + message.clientId);
                serializer.start(29);
                serializer.tag(186);
                serializer.start(1098);
                serializer.data(1094, "4");
                serializer.start(1099);
                // Streams the file's bytes as opaque data, using the length measured before
                // serializing.
                serializer.opaque(fileInputStream, (int) length);
                serializer.end().end().end().end();
                // Deleted here once its bytes are in the request. The finally block deletes the
                // file again if it still exists.
                if (tempFile.exists() && !tempFile.delete()) {
                    LogUtils.e(TAG, "Failed delete file");
                }
            } catch (FileNotFoundException e) {
                LogUtils.w(TAG, "IO error creating fileInputStream");
                return;
            } catch (IOException e) {
                LogUtils.w(TAG, e.toString());
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        LogUtils.w(TAG, e.toString());
                    }
                }
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
        }
    }

    /**
     * Returns true only when the message was fully written. It returns false if the file cannot be
     * opened or if writing throws an IO or messaging error. Once the stream is opened, it is
     * always closed.
     */
    private boolean writeMessageToFile(Context context, File file, EmailContent.Message message) {
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "Failed to create message file: " + e);
            return false;
        }
        try {
            Rfc822Output.writeTo(context, message, fileOutputStream, false, true, null, null);
        } catch (IOException e) {
            LogUtils.e(TAG, "Failed to create message file: " + e);
            return false;
        } catch (MessagingException e) {
            LogUtils.e(TAG, "Failed to create message file: " + e);
            return false;
        } finally {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "Failed to close file - should not happen " + e);
            }
        }
        LogUtils.i(TAG, "writeMessageToTempFile->end, return true");
        return true;
    }

    /**
     * Returns null only when there is no mailbox. A missing key is set to "0" on the mailbox
     * object, so the first request sends "0".
     */
    protected String getSyncKey() {
        Mailbox currentMailbox = this.mailbox;
        if (currentMailbox == null) {
            return null;
        }
        if (currentMailbox.syncKey == null) {
            currentMailbox.syncKey = "0";
        }
        return currentMailbox.syncKey;
    }

    /**
     * Always returns 0. Servers below 16.0 are skipped. Up to two Sync round trips run: the first
     * uploads drafts and collects server ids in parseResponse, the second is built from those ids.
     * Ids are saved only when that second performOperation returns 0.
     */
    public final int performUpSync() {
        // Checked before anything is loaded, so older servers cause no query and no request.
        if (getProtocolVersion2() < 16.0d) {
            LogUtils.w(TAG, "not exchange 2016 or higher");
            return 0;
        }
        LogUtils.i(TAG, "upsync start");
        // Short-circuits: no request is sent when no draft is ready.
        if (loadDraftMessages() && performOperation() == 0) {
            ArrayList<String> serverIdList = this.serverIds;
            // The second request runs only if the first response yielded ids. Because serverIds is
            // now non-null, buildRequestEntity lists the ids instead of drafts.
            if (serverIdList != null && serverIdList.size() > 0 && performOperation() == 0) {
                // Read again because the second parseResponse replaces serverIds. The ids saved
                // are the ones from the second response.
                ArrayList<String> savedServerIds = this.serverIds;
                if (savedServerIds != null && savedServerIds.size() > 0) {
                    saveServerIds(this.serverIds);
                }
            }
        }
        LogUtils.i(TAG, "upsync end");
        return 0;
    }

    @Override // com.android.exchange.eas.EasOperation
    protected String getCommand() {
        return "Sync";
    }

    @Override // com.android.exchange.eas.EasOperation
    protected HttpEntity buildRequestEntity() throws IOException {
        String syncKey = getSyncKey();
        Serializer serializer = new Serializer();
        // Four nested elements are opened here. The four end calls at the close of the method shut
        // them in reverse order before done.
        serializer.start(5);
        serializer.start(28);
        serializer.start(15);
        serializer.data(11, syncKey);
        serializer.data(18, this.mailbox.serverId);
        serializer.start(22);
        ArrayList<String> serverIdList = this.serverIds;
        // The null check picks the round: null serializes the drafts, and a list writes one
        // element per id.
        if (serverIdList == null) {
            serializeDrafts(serializer);
        } else {
            int size = serverIdList.size();
            for (int i = 0; i < size; i++) {
                String serverId = this.serverIds.get(i);
                serializer.start(9).data(13, serverId).end();
            }
        }
        serializer.end().end().end().end().done();
        return createByteEntity(serializer);
    }

    @Override // com.android.exchange.eas.EasOperation
    protected long getReadTimeout() {
        return super.getReadTimeout();
    }

    @Override // com.android.exchange.eas.EasOperation
    protected int parseResponse(EasResponse easResponse) throws CommandStatusException, IOException {
        try {
            EmailSyncParser emailSyncParser = new EmailSyncParser(this.context, this.context.getContentResolver(), easResponse.getInputStream(), this.mailbox, this.account);
            emailSyncParser.parse();
            // Replaced on every successful parse, so each round sees only the ids from its own
            // response.
            this.serverIds = emailSyncParser.getServerIds();
            return 0;
        } catch (Parser.EmptyStreamException e) {
            LogUtils.w(TAG, "EmptyStreamException " + e);
            return 1;
        } catch (Parser.EasParserException e) {
            LogUtils.w(TAG, "EasParserException " + e);
            return 1;
        }
    }
}

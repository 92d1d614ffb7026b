/*
 * Collects draft-sync data during an Exchange sync and later turns it into batched
 * content-provider operations on the email provider. parseResponse, parseChangeDraft and
 * setDraftChangeFlag only fill the four private lists, and handleDraftChange, handleUpSyncAdd and
 * getDelServerIds read them afterwards, so the parse calls must come first. handleUpSyncAdd fills
 * the former-server-id list that getDelServerIds returns, so it has to run before that list is
 * read. Each handler appends to the caller's ops list and flushes it through applyBatchIfNeeded
 * once it reaches batchSize. Every public entry except setDraftChangeFlag does nothing, or returns
 * null or false, unless HnUtility.isSyncDraftEnabled() is true.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.TextUtilities;
import com.hihonor.emailcommon.utility.HnUtility;

import java.io.IOException;
import java.util.ArrayList;

public class HnEmailSyncParserExImpl extends HnEmailSyncParserEx {
    private static final String TAG = "HnEmailSyncParserExImpl";
    /**
     * Add results from parseAdd that carry a server id and flags other than -1; handleUpSyncAdd
     * reads them.
     */
    private final ArrayList<HnEmailSyncParserExImpl$DraftData> mMessageUpSyncStatus = new ArrayList();
    /**
     * Server ids the local drafts had before handleUpSyncAdd overwrote them; getDelServerIds
     * exposes this list.
     */
    private final ArrayList<String> mMessageFormerServerId = new ArrayList();
    /**
     * Messages queued by parseChangeDraft whose body, snippet and attachments handleDraftChange
     * rewrites.
     */
    private final ArrayList<EmailContent.Message> mMessageChanges = new ArrayList();
    /**
     * Flag-only changes queued by setDraftChangeFlag; null entries are never added.
     */
    private final ArrayList<EmailSyncParser.DraftChange> mMessageFlagChanges = new ArrayList();

    /**
     * Reads child tags into a fresh DraftData until nextTag(7) returns 3. Tag 12 supplies the
     * client id, 13 the server id and 14 the flags, and every other tag is skipped. The record is
     * queued only if a server id arrived and flags is not -1; flags defaults to 0, so a missing
     * flags tag still passes.
     */
    private void parseAdd(EmailSyncParser p) throws IOException {
        LogUtils.i(TAG, "parseAdd start");
        HnEmailSyncParserExImpl$DraftData d = new HnEmailSyncParserExImpl$DraftData();
        while (p.nextTag(7) != 3) {
            if (p.tag != 12) {
                if (!(p.tag == 13 || p.tag == 14)) {
                    if (p.tag != 29) {
                        p.skipTag();
                    } else {
                        p.skipTag();
                    }
                } else if (p.tag == 13) {
                    d.serverId = p.getValue();
                } else if (p.tag == 14) {
                    d.flags = p.getValueInt();
                }
            } else {
                // the client id is sent as "new_" followed by the local message's timestamp
                String[] arr = p.getValue().split("new_");
                // For "new_12345", split yields ["", "12345"], so the client id becomes "12345". A
                // value without "new_" yields one element and leaves clientId null.
                if (arr.length >= 2) {
                    d.clientId = arr[1];
                } else {
                    LogUtils.i(TAG, "clientid not right format");
                    p.skipTag();
                }
            }
        }
        if (d.serverId != null && d.flags != -1) {
            this.mMessageUpSyncStatus.add(d);
        }
    }

    @Override
    public void setDraftChangeFlag(EmailSyncParser.DraftChange d) {
        // Ignores null and, unlike the other queueing methods, does not check isSyncDraftEnabled.
        if (d != null) {
            this.mMessageFlagChanges.add(d);
        }
    }

    /**
     * Does nothing on an empty list, and otherwise applies the list only when mustRun is set or it
     * holds at least batchSize operations. Provider errors are logged, not thrown, and the list is
     * cleared whether or not the batch succeeded. Every call in this class passes false, so
     * operations left below batchSize stay in ops for the caller to apply.
     */
    private void applyBatchIfNeeded(ContentResolver resolver, ArrayList<ContentProviderOperation> ops, int batchSize, boolean mustRun) {
        if (ops.size() == 0) {
            LogUtils.i(TAG, "applyBatchIfNeeded->ops is empty, return directly.");
        } else if (mustRun || ops.size() >= batchSize) {
            try {
                long time = System.currentTimeMillis();
                LogUtils.i(TAG, "applyBatchIfNeeded->applyBatch start");
                resolver.applyBatch("com.android.email.provider", ops);
                LogUtils.i(TAG, "applyBatchIfNeeded->applyBatch end,consuming:" + (System.currentTimeMillis() - time));
            } catch (SQLiteException e) {
                LogUtils.e(TAG, "applyBatchIfNeeded->SQLiteException ex: ", e);
            } catch (RemoteException e2) {
                LogUtils.e(TAG, "applyBatchIfNeeded->RemoteException ex: ", e2);
            } catch (OperationApplicationException e3) {
                LogUtils.e(TAG, "applyBatchIfNeeded->OperationApplicationException ex: ", e3);
            } finally {
                ops.clear();
            }
        }
    }

    /**
     * Treats a null message, or one whose subject, text, html and attachments are all null, as
     * empty.
     */
    private boolean isMessageEmpty(EmailContent.Message msg) {
        boolean z = true;
        if (msg == null) {
            return true;
        }
        if (!(msg.subject == null && msg.text == null && msg.html == null && msg.attachments == null)) {
            z = false;
        }
        return z;
    }

    @Override
    public void handleDraftChange(ContentResolver resolver, ArrayList<ContentProviderOperation> ops, int batchSize) {
        // Flag changes are handled inside this check too, so it passes when either body changes
        // or flag changes are queued.
        if (HnUtility.isSyncDraftEnabled() && resolver != null && ops != null && (this.mMessageChanges.size() != 0 || this.mMessageFlagChanges.size() != 0)) {
            // Body changes are handled first, one message at a time.
            int changeNum = this.mMessageChanges.size();
            for (int i = 0; i < changeNum; i++) {
                EmailContent.Message msg = this.mMessageChanges.get(i);
                // Finds the local row by server id, skipping rows whose 0x10000000 flag bit is
                // set; only column 0, the row id, is read.
                Cursor msgCursor = resolver.query(EmailContent.Message.CONTENT_URI, EmailContent.Message.ID_SERVER_ID_PROJECTION, "syncServerId=? AND flags&268435456 = 0", new String[]{msg.serverId}, null);
                String mid = null;
                try {
                    if (msgCursor.moveToFirst()) {
                        mid = msgCursor.getString(0);
                    }
                } finally {
                    msgCursor.close();
                }
                // A message with no matching row, or an empty one, queues nothing but still
                // reaches the batch check below.
                if (!(mid == null || isMessageEmpty(msg))) {
                    try {
                        // If parsing fails, msg.id keeps its old value while the selections below
                        // still use the string mid.
                        msg.id = Long.parseLong(mid);
                    } catch (NumberFormatException e) {
                        LogUtils.e(TAG, "Message id is error number for %s", mid);
                    }
                    LogUtils.i(TAG, "Message change body successfully for %s", mid);
                    String[] id = new String[]{mid};
                    // Replaces text and html and resets quotedTextStartPos to 0.
                    ops.add(ContentProviderOperation.newUpdate(EmailContent.Body.CONTENT_URI).withSelection("messageKey=?", id).withValue("textContent", msg.text).withValue("htmlContent", msg.html).withValue("quotedTextStartPos", Integer.valueOf(0)).build());
                    // Plain text is preferred over html for the snippet; when both are null the
                    // snippet already on msg is kept.
                    if (msg.text != null) {
                        msg.snippet = TextUtilities.makeSnippetFromPlainText(msg.text);
                    } else if (msg.html != null) {
                        msg.snippet = TextUtilities.makeSnippetFromHtmlText(msg.html);
                    }
                    ops.add(ContentProviderOperation.newUpdate(EmailContent.Message.CONTENT_URI).withSelection("_id=?", id).withValues(msg.toContentValues()).build());
                    // Existing attachments are deleted and then re-inserted from msg.attachments,
                    // each pointed at the local id. Saved ones keep their _id, so their row ids
                    // survive the swap.
                    ops.add(ContentProviderOperation.newDelete(EmailContent.Attachment.CONTENT_URI).withSelection("messageKey = ?", id).build());
                    if (msg.attachments != null) {
                        for (EmailContent.Attachment attachment : msg.attachments) {
                            attachment.messageKey = msg.id;
                            ContentValues contentValues = attachment.toContentValues();
                            if (attachment.isSaved()) {
                                contentValues.put("_id", Long.valueOf(attachment.id));
                            }
                            ops.add(ContentProviderOperation.newInsert(EmailContent.Attachment.CONTENT_URI).withValues(contentValues).build());
                        }
                    }
                }
                // Checked once per message, so a batch can exceed batchSize by the operations one
                // message adds: three plus one per attachment.
                applyBatchIfNeeded(resolver, ops, batchSize, false);
            }
            // Flag changes run after all body changes; entries with messageId -1 are skipped.
            int flagChangeNum = this.mMessageFlagChanges.size();
            for (int index = 0; index < flagChangeNum; index++) {
                EmailSyncParser.DraftChange draftChange = this.mMessageFlagChanges.get(index);
                if (!(draftChange == null || draftChange.messageId == -1)) {
                    // Only the non-null fields of the change are put into the update.
                    ContentValues flags = new ContentValues();
                    if (draftChange.flagRead != null) {
                        flags.put("flagRead", draftChange.flagRead);
                    }
                    if (draftChange.flagFavorite != null) {
                        flags.put("flagFavorite", draftChange.flagFavorite);
                    }
                    if (draftChange.flags != null) {
                        flags.put("flags", draftChange.flags);
                    }
                    ops.add(ContentProviderOperation.newUpdate(EmailContent.Message.CONTENT_URI).withSelection("_id=?", new String[]{"" + draftChange.messageId}).withValues(flags).build());
                    applyBatchIfNeeded(resolver, ops, batchSize, false);
                }
            }
        }
    }

    @Override
    public ArrayList<String> getDelServerIds() {
        // Returns the field itself, not a copy, so callers also see ids that handleUpSyncAdd adds
        // later.
        if (HnUtility.isSyncDraftEnabled()) {
            return this.mMessageFormerServerId;
        }
        return null;
    }

    @Override
    public void handleUpSyncAdd(ContentResolver resolver, ArrayList<ContentProviderOperation> ops, int batchSize) {
        if (HnUtility.isSyncDraftEnabled() && resolver != null && ops != null && this.mMessageUpSyncStatus.size() != 0) {
            int changeNum = this.mMessageUpSyncStatus.size();
            for (int i = 0; i < changeNum; i++) {
                HnEmailSyncParserExImpl$DraftData d = this.mMessageUpSyncStatus.get(i);
                // Matches the local draft by timeStamp, the value parseAdd took from the client
                // id. Column 0 is parsed as the row id and column 1 is kept as the previous server
                // id.
                Cursor msgCursor = resolver.query(EmailContent.Message.CONTENT_URI, EmailContent.Message.ID_SERVER_ID_PROJECTION, "timeStamp=?", new String[]{d.clientId}, null);
                // Stays -1 when no row matches, and that value is then appended to the update URI.
                long id = -1;
                try {
                    if (msgCursor.moveToFirst()) {
                        id = Long.parseLong(msgCursor.getString(0));
                        String formerId = msgCursor.getString(1);
                        if (formerId != null) {
                            this.mMessageFormerServerId.add(formerId);
                        }
                    }
                } finally {
                    msgCursor.close();
                }
                ContentValues cv = new ContentValues();
                cv.put("syncServerId", d.serverId);
                // clears bit 0x10000000, the bit that handleDraftChange's query requires to be unset
                d.flags &= -268435457;
                // For example, flags 0x10000005 is stored as 5.
                cv.put("flags", Integer.valueOf(d.flags));
                ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, id)).withValues(cv).build());
                applyBatchIfNeeded(resolver, ops, batchSize, false);
            }
        }
    }

    @Override
    public boolean parseResponse(EmailSyncParser p, boolean isDraftBox, int command) throws IOException {
        // Consumes the response only in the draft box for command 7; false means nothing was read
        // from p.
        if (HnUtility.isSyncDraftEnabled() && isDraftBox && command == 7) {
            parseAdd(p);
            return true;
        }
        return false;
    }

    @Override
    public void parseChangeDraft(EmailContent.Message msg) {
        // Null messages are dropped.
        if (HnUtility.isSyncDraftEnabled() && msg != null) {
            this.mMessageChanges.add(msg);
        }
    }
}

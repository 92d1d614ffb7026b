/*
 * Collects pending local mail changes, groups them by folder and uploads each group in its own
 * Sync request. loadChanges reads the deleted- and updated-message tables into changesByMailbox.
 * For each folder, performUpsync sets the mailbox and changes fields that buildRequestEntity and
 * parseResponse read, runs the request, and on success removes the uploaded rows. A failure stops
 * the loop, leaving that folder's rows and those of later folders in the tables.
 */
package com.android.exchange.eas;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.EmailSyncParser;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.Tags;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads the local changes of mail (read and flag changes, deletions) with Sync commands, one
 * request per folder.
 */
public class EasSync extends EasOperation {
    private static final String TAG = "EasSync";
    /**
     * Column order matters: loadChanges reads these columns by index 0 to 4.
     */
    private static final String[] PROJECTION = {"_id", "mailboxKey", "syncServerId", "flagRead",
            "flagFavorite"};
    private static final String WHERE_ACCOUNT = "accountKey=?";

    /** A change to upload: a deletion, or the new read/flag state. */
    private static final class Change {
        long messageId;
        String serverId;
        boolean delete;
        /**
         * Null when that field is unchanged; otherwise it holds the new value to send.
         */
        Boolean read;
        Boolean flagged;
    }

    /**
     * Keyed by mailbox id; insertion order keeps folders in the order first seen, and the
     * deletions pass comes first.
     */
    private final Map<Long, ArrayList<Change>> changesByMailbox = new LinkedHashMap<>();
    /**
     * Current folder and its changes, set by performUpsync just before each performOperation call.
     */
    private Mailbox mailbox;
    private ArrayList<Change> changes;

    public EasSync(Context context, Account account) {
        super(context, account);
    }

    /**
     * Appends to the list for mailboxId, creating the list on that folder's first change.
     */
    private void add(long mailboxId, Change change) {
        ArrayList<Change> list = changesByMailbox.get(mailboxId);
        if (list == null) {
            list = new ArrayList<>();
            changesByMailbox.put(mailboxId, list);
        }
        list.add(change);
    }

    private void loadChanges() {
        final ContentResolver resolver = context.getContentResolver();
        final String[] args = {Long.toString(account.id)};
        try (Cursor c = resolver.query(Message.DELETED_CONTENT_URI, PROJECTION, WHERE_ACCOUNT, args, null)) {
            while (c != null && c.moveToNext()) {
                // A deleted row without a server id gives the server nothing to identify, so it is
                // skipped.
                if (c.getString(2) == null) {
                    continue;
                }
                final Change change = new Change();
                change.messageId = c.getLong(0);
                change.serverId = c.getString(2);
                change.delete = true;
                add(c.getLong(1), change);
            }
        }
        try (Cursor c = resolver.query(Message.UPDATED_CONTENT_URI, PROJECTION, WHERE_ACCOUNT, args, null)) {
            while (c != null && c.moveToNext()) {
                final String serverId = c.getString(2);
                if (serverId == null) {
                    continue;
                }
                // The table row holds the earlier state; the live message is loaded so the two can
                // be compared.
                final Message current = Message.restoreMessageWithId(context, c.getLong(0));
                // Moved messages are uploaded by EasMoveItems.
                if (current == null || current.mailboxKey != c.getLong(1)) {
                    continue;
                }
                final Change change = new Change();
                change.messageId = current.id;
                change.serverId = serverId;
                // Only fields that differ get a value; for example, read 0 in the table and read
                // now gives read=true and leaves flagged null.
                if (current.flagRead != (c.getInt(3) != 0)) {
                    change.read = current.flagRead;
                }
                if (current.flagFavorite != (c.getInt(4) != 0)) {
                    change.flagged = current.flagFavorite;
                }
                add(c.getLong(1), change);
            }
        }
    }

    /** Uploads all changes; returns RESULT_OK or the first error. */
    public int performUpsync() {
        // An account that can't be loaded ends the upload with RESULT_AUTHENTICATOR_ERROR before
        // any change is read.
        if (!loadAccount(false)) {
            return RESULT_AUTHENTICATOR_ERROR;
        }
        loadChanges();
        for (Map.Entry<Long, ArrayList<Change>> entry : changesByMailbox.entrySet()) {
            mailbox = Mailbox.restoreMailbox(context, entry.getKey());
            changes = entry.getValue();
            // Folders that are gone or have only an initial sync key are skipped, and their rows
            // stay in the tables.
            if (mailbox == null || EmailContent.isInitialSyncKey(mailbox.syncKey)) {
                continue;
            }
            final int result = performOperation();
            if (isErrorResult(result)) {
                LogUtils.w(TAG, "upsync of mailbox %d failed: %d", mailbox.id, result);
                return result;
            }
            final ContentResolver resolver = context.getContentResolver();
            // After a successful request, each row is removed from its own table, including
            // updates that sent nothing because read and flag matched.
            for (Change change : changes) {
                final String[] id = {Long.toString(change.messageId)};
                resolver.delete(change.delete ? Message.DELETED_CONTENT_URI : Message.UPDATED_CONTENT_URI,
                        "_id=?", id);
            }
        }
        return RESULT_OK;
    }

    @Override
    protected String getCommand() {
        return "Sync";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        final Serializer s = new Serializer();
        s.start(Tags.SYNC_SYNC).start(Tags.SYNC_COLLECTIONS).start(Tags.SYNC_COLLECTION);
        // Class is written only for protocol versions below 12.1.
        if (getProtocolVersion2() < 12.1) {
            s.data(Tags.SYNC_CLASS, "Email");
        }
        s.data(Tags.SYNC_SYNC_KEY, mailbox.syncKey);
        s.data(Tags.SYNC_COLLECTION_ID, mailbox.serverId);
        s.data(Tags.SYNC_DELETES_AS_MOVES, "1");
        s.start(Tags.SYNC_COMMANDS);
        for (Change change : changes) {
            // Deletions become Delete elements and updates with a changed field become Change
            // elements; other updates add nothing.
            if (change.delete) {
                s.start(Tags.SYNC_DELETE).data(Tags.SYNC_SERVER_ID, change.serverId).end();
            } else if (change.read != null || change.flagged != null) {
                s.start(Tags.SYNC_CHANGE).data(Tags.SYNC_SERVER_ID, change.serverId);
                s.start(Tags.SYNC_APPLICATION_DATA);
                if (change.read != null) {
                    s.data(Tags.EMAIL_READ, change.read ? "1" : "0");
                }
                if (change.flagged != null) {
                    s.start(Tags.EMAIL_FLAG);
                    // Flagging sends FlagStatus 2; unflagging sends an empty Flag element.
                    if (change.flagged) {
                        s.data(Tags.EMAIL_FLAG_STATUS, "2");
                    }
                    s.end();
                }
                s.end().end();
            }
        }
        s.end().end().end().end().done();
        return createByteEntity(s);
    }

    @Override
    protected int parseResponse(EasResponse response) throws IOException, CommandStatusException {
        final InputStream in = response.getInputStream();
        // A missing or empty body counts as success.
        if (in == null || response.isEmpty()) {
            return RESULT_OK;
        }
        // An empty stream is ignored, while CommandStatusException passes to the caller.
        try {
            new EmailSyncParser(context, context.getContentResolver(), in, mailbox, account)
                    .parseSyncResponse();
        } catch (Parser.EmptyStreamException e) {
            // Nothing to read.
        }
        return RESULT_OK;
    }
}

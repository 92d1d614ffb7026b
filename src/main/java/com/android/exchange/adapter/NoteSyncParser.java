/*
 * Parses an Exchange ActiveSync sync reply for a notes folder into one batch of content-provider
 * inserts, updates and deletes on the notes table. parseResponses walks the server's Add, Change
 * and Delete commands, and parseCollection walks the server's answers to the client's own adds and
 * changes. Both append to the same shared operation list, which commitChanges applies in one
 * batch, so it must run after the parse calls. Rows are matched by account email, a fixed type
 * string, the mailbox server id and a guid. Add responses link a row created locally, found by its
 * client id, to the server id the server assigned.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.NotesContract;
import com.android.emailcommon.utility.Utility;
import com.android.exchange.adapter.AbstractSyncAdapter.Operation;
import com.android.exchange.eas.EasSyncNotes;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class NoteSyncParser extends AbstractSyncParser {
    private static final String TAG = "NoteSyncParser";

    /**
     * One shared insert on Uri.EMPTY that only reserves a slot in the list; addNote either
     * replaces it with the real insert or removes it.
     */
    static final Operation placeholderOperation =
            new Operation(ContentProviderOperation.newInsert(Uri.EMPTY));
    /**
     * Every parse method appends here, in the order the tags arrive, and commitChanges hands the
     * whole list to applyBatch.
     */
    private final NoteOperationList operations;
    private final Uri notesUri = NotesContract.Notes.CONTENT_URI;
    private Mailbox mailbox2;
    private Account account2;

    /**
     * Maps a server id to its pending insert, or to null once an add response has claimed that id;
     * containsKey on it is what drops duplicate adds.
     */
    private HashMap<String, Operation> operationsByServerId;

    public NoteSyncParser(Context context, ContentResolver resolver, InputStream in,
            Mailbox mailbox, Account account2) throws IOException {
        super(context, resolver, in, mailbox, account2);
        this.mailbox2 = mailbox;
        this.operations = new NoteOperationList();
        this.operationsByServerId = new HashMap<String, Operation>();
        this.account2 = account2;
    }

    public static class NoteOperationList extends ArrayList<Operation> {
        private static final long serialVersionUID = 1L;

        protected NoteOperationList() {
            super();
        }

        /**
         * Returns the index the placeholder was stored at, so the caller can later overwrite or
         * trim from exactly that slot.
         */
        int addPlaceholder() {
            int pos = size();
            add(placeholderOperation);
            return pos;
        }
    }

    /**
     * Builds one insert from an ApplicationData element; guid, name, type and collectionId are the
     * same columns queryByServerId matches on, so the inserted row can be found by later change
     * and delete commands.
     */
    private void addNote(String serverId, NoteOperationList ops) throws IOException {
        LogUtils.i(TAG, "addNote : ; serverId = " + serverId);
        ContentValues cv = new ContentValues();
        cv.put("guid", serverId);
        cv.put("dirty", 0);
        cv.put("name", account2.emailAddress);
        cv.put("type", "com.android.email.exchange");
        cv.put("collectionId", mailbox2.serverId);

        int placeholderPos = -1;
        boolean nullBody = true;
        // 3 is the end tag of the element being read
        while (nextTag(Tags.SYNC_APPLICATION_DATA) != 3) {
            if (nullBody) {
                placeholderPos = ops.addPlaceholder();
                nullBody = false;
            }
            parseNoteField(cv);
        }

        LogUtils.d(TAG, "parser data:" + cv);
        if (placeholderPos < 0) {
            return;
        }
        // ensureTitle must run before isValidNote, which calls isEmpty on the title without a null
        // check.
        ensureTitle(cv);
        if (!isValidNote(cv) || operationsByServerId.containsKey(serverId)){
            // Trims from the placeholder to the end of the list, which drops the placeholder and
            // anything appended after it; for example, with size 5 and placeholderPos 4, one entry
            // is removed.
            int count = ops.size() - placeholderPos;
            // Not a valid note or already added, remove from ops
            LogUtils.d(TAG, "Removing " + count + " inserts from ops list");
            for (int i = 0; i < count; i++) {
                ops.remove(placeholderPos);
            }
            return;
        }
        Operation operation = new Operation(ContentProviderOperation.newInsert(notesUri).withValues(cv));
        // The insert takes the slot reserved before the fields were read, so its place in the
        // batch follows the order in which the Add commands arrived.
        ops.set(placeholderPos, operation);
        operationsByServerId.put(serverId, operation);
    }

    private void parseAddCommands(NoteOperationList ops) throws IOException {
        String serverId = null;
        // The ServerId is expected before ApplicationData inside an Add; if ApplicationData comes
        // first, addNote receives null as the guid.
        while (nextTag(Tags.SYNC_ADD) != 3) {
            switch (tag) {
                case Tags.SYNC_SERVER_ID:
                    try {
                        serverId = getValue();
                    } catch (Parser.BFException e) {
                        LogUtils.e(TAG, "The task node not sync because of IOException");
                    }
                    break;
                case Tags.SYNC_APPLICATION_DATA:
                    try {
                        addNote(serverId, ops);
                    } catch (Parser.BFException e) {
                        LogUtils.e(TAG, "The task node not sync because of IOException");
                    }
                    break;
                default:
                    skipTag();
            }
        }
    }

    /**
     * Handles the server's answer to a note the client created: it finds the local row by its
     * client id (stored in prefix_uuid) and queues an update that writes the server id into guid
     * and clears dirty.
     */
    private void parseAddResponse() throws IOException {
        String clientId = null;
        String serverId = null;
        while (nextTag(Tags.SYNC_ADD) != 3) {
            switch (tag) {
                case Tags.SYNC_SERVER_ID:
                    serverId = getValue();
                    break;
                case Tags.SYNC_CLIENT_ID:
                    clientId = getValue();
                    break;
                case Tags.SYNC_STATUS:
                    // The status is read but not used
                    getValue();
                    break;
                default:
                    skipTag();
            }
        }

        LogUtils.w(TAG, "test: clientId = " + clientId + ", serverId = " + serverId);
        if ((clientId == null) || (serverId == null)) {
            return;
        }

        // The lookup is not limited to this mailbox's collectionId, unlike the server-id lookup.
        long id = getFirstNoteIdWithClientId(clientId);
        if (id < 0) {
            LogUtils.w(TAG, "addResponsesParser failed, no record to be find, serverId = " + serverId);
            return;
        }

        // If the same server id was already queued as an insert from an Add command, that insert
        // is removed from the list, so the row linked here is the only local copy. Otherwise a
        // null entry is stored so a later Add with this id is dropped by addNote.
        if (operationsByServerId.containsKey(serverId)) {
            Operation operation = operationsByServerId.get(serverId);
            operations.remove(operation);
            LogUtils.w(TAG, "addResponsesParser remove already exists locally");
        } else {
            operationsByServerId.put(serverId, null);
        }

        ContentValues cv = new ContentValues();
        cv.put("name", account2.emailAddress);
        cv.put("type", "com.android.email.exchange");
        cv.put("guid", serverId);
        cv.put("dirty", "0");
        String selectionClause = "name=? AND type=? AND _id=?";
        String[] selectionArgs = new String[] {account2.emailAddress, "com.android.email.exchange", String.valueOf(id)};
        // This update uses the shared operations list, not a list passed in, because responses are
        // parsed outside parseResponses.
        operations.add(new Operation(ContentProviderOperation.newUpdate(notesUri).withSelection(selectionClause, selectionArgs).withValues(cv)));
    }

    /**
     * Despite its name, this walks the Responses element and sends each Add and Change answer to
     * its response parser.
     */
    @Override
    public void parseCollection() throws IOException {
        while (nextTag(Tags.SYNC_RESPONSES) != 3) {
            LogUtils.i(TAG, "responsesParser tag = " + tag);
            switch (tag) {
                case Tags.SYNC_ADD:
                    parseAddResponse();
                    break;
                case Tags.SYNC_CHANGE:
                    parseChangeResponse();
                    break;
                default:
                    skipTag();
            }
        }
    }

    @Override
    protected void resetAndDeleteData() {
        LogUtils.w(TAG, "Wiping task for account %d", account2.id);
        // Deletes every note of this account through EasSyncNotes, matched by the email address
        // only.
        EasSyncNotes.wipeAccountFromContentProvider(context, account2.emailAddress);
    }

    private void parseBody(ContentValues cv) throws IOException {
        String content = null;
        // Reads the Type and Data children of a Body element; body_type is stored exactly as the
        // string the server sent.
        while (nextTag(Tags.BASE_BODY) != 3) {
            switch (tag) {
                case Tags.BASE_TYPE:
                    cv.put("body_type", getValue());
                    break;
                case Tags.BASE_DATA:
                    content = getValue();
                    break;
                default:
                    skipTag();
            }
        }

        // A Body without Data still writes content, as an empty string, so the column is always
        // set once a Body is seen.
        if (content == null) {
            content = "";
        }
        // Line endings are normalized, so "a\r\nb" is stored as "a\nb".
        content = content.replace("\r\n", "\n");
        cv.put("content", content);
    }

    private void parseCategories(ContentValues cv) throws IOException {
        StringBuilder categories = new StringBuilder();
        // 1480: notes categories, 1481: notes category
        while (nextTag(1480) != 3) {
            switch (tag) {
                case 1481:
                    // Each category is followed by a backslash, so categories "Work" and "Home"
                    // are stored as "Work\Home\" and no categories as "".
                    categories.append(getValue());
                    categories.append("\\");
                    break;
                default:
                    skipTag();
            }
        }
        cv.put("categories_id", categories.toString());
    }

    /**
     * Turns a Change command into an update of the local row that has this server id, or into an
     * insert through addNote when no such row exists.
     */
    private void changeNote(String serverId, NoteOperationList ops) throws IOException {
        LogUtils.i(TAG, "changeNote :serverId = " + serverId);
        long id = getFirstNoteIdWithServerId(serverId);
        if (id < 0) {
            LogUtils.w(TAG, "there is no record in local, add here. serverId = %s", serverId);
            addNote(serverId, ops);
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("name", account2.emailAddress);
        cv.put("type", "com.android.email.exchange");
        // Only the fields present in the command are put into the values, so columns the server
        // did not send keep their stored values.
        while (nextTag(Tags.SYNC_APPLICATION_DATA) != 3) {
            parseNoteField(cv);
        }
        // Because ensureTitle adds an empty title when no subject was sent, this update writes ""
        // into the title in that case.
        ensureTitle(cv);
        String selectionClause = "name=? AND type=? AND _id=?";
        String[] selectionArgs = new String[] {account2.emailAddress, "com.android.email.exchange", String.valueOf(id)};
        ops.add(new Operation(ContentProviderOperation.newUpdate(notesUri).withSelection(selectionClause, selectionArgs).withValues(cv)));
    }

    private void parseChangeCommands(NoteOperationList ops) throws IOException {
        String serverId = null;
        while (nextTag(Tags.SYNC_CHANGE) != 3) {
            switch (tag) {
                case Tags.SYNC_SERVER_ID:
                    serverId = getValue();
                    break;
                case Tags.SYNC_APPLICATION_DATA:
                    // changeNote reads the ApplicationData children itself, so the loop goes on
                    // only after that element has been fully read.
                    LogUtils.d(TAG, "changing notes " + serverId);
                    changeNote(serverId, ops);
                    break;
                default:
                    skipTag();
            }
        }
    }

    private void parseChangeResponse() throws IOException {
        String serverId = null;
        String status = null;
        // Reads the ServerId and Status of one Change answer; nothing is queued, the values are
        // only logged.
        while (nextTag(Tags.SYNC_CHANGE) != 3) {
            switch (tag) {
                case Tags.SYNC_SERVER_ID:
                    serverId = getValue();
                    break;
                case Tags.SYNC_STATUS:
                    status = getValue();
                    break;
                default:
                    skipTag();
            }
        }
        if (serverId == null || status == null) {
            return;
        }
        LogUtils.d(TAG, "Changed notes " + serverId + " failed with status: " + status);
    }

    private void parseDeleteCommands(NoteOperationList ops) throws IOException {
        // A Delete element may hold several ServerId tags; each one found locally adds one delete,
        // and each one not found is logged and skipped.
        while (nextTag(Tags.SYNC_DELETE) != 3) {
            switch (tag) {
                case Tags.SYNC_SERVER_ID:
                    String delServerId = getValue();
                    long id = getFirstNoteIdWithServerId(delServerId);
                    if (id < 0) {
                        LogUtils.w(TAG, "del failed, no record to be find, serverId = " + delServerId);
                        break;
                    }
                    String selectionClause = "name=? AND type=? AND _id=?";
                    String[] selectionArgs = new String[] {account2.emailAddress, "com.android.email.exchange", String.valueOf(id)};
                    ops.add(new Operation(ContentProviderOperation.newDelete(notesUri).withSelection(selectionClause, selectionArgs)));
                    break;
                default:
                    skipTag();
            }
        }
    }

    /**
     * Despite its name, this walks the Commands element and routes Add, Change and Delete into the
     * shared operation list.
     */
    @Override
    public void parseResponses() throws IOException {
        while (nextTag(Tags.SYNC_COMMANDS) != 3) {
            LogUtils.i(TAG, "commandsParser tag = " + tag);
            switch (tag) {
                case Tags.SYNC_ADD:
                    parseAddCommands(operations);
                    break;
                case Tags.SYNC_CHANGE:
                    parseChangeCommands(operations);
                    break;
                case Tags.SYNC_DELETE:
                    parseDeleteCommands(operations);
                    break;
                default:
                    skipTag();
            }
        }
    }

    @Override
    public void commitChanges() throws IOException {
        try {
            if (operationsByServerId != null) {
                // The map is cleared before the batch is applied, so the duplicate checks start
                // empty for the next reply parsed with this instance.
                operationsByServerId.clear();
            }
            AbstractSyncAdapter.applyBatch(resolver, "com.hihonor.provider.notepad.exchange.note", operations);
        } catch (RemoteException e) {
            // A RemoteException becomes an IOException so the caller sees a failed sync; an
            // IllegalArgumentException is only logged, and the queued operations are not rethrown.
            throw new IOException("Remote exception caught; will retry");
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, e, "Failed saving ops to notes provider");
        }
    }

    private void parseNoteField(ContentValues cv) throws IOException {
        switch (tag) {
            case 1479: // notes last modified date
                try {
                    // If the date does not parse, modified is left out of the values and parsing
                    // goes on with the next field.
                    Calendar timeCal = Utility.parseDateTimeToCalendar(getValue());
                    cv.put("modified", Long.valueOf(timeCal.getTimeInMillis()));
                } catch (ParseException e) {
                    LogUtils.w(TAG, "Parse error for LAST_MODIFIED_DATE field, catch ParseException.");
                }
                break;
            case 1477: // notes subject
                cv.put("title", getValue());
                break;
            case 1480: // notes categories
                parseCategories(cv);
                break;
            case Tags.BASE_BODY:
                parseBody(cv);
                break;
            default:
                skipTag();
        }
    }

    /**
     * Guarantees a non-null title key, which isValidNote relies on.
     */
    private void ensureTitle(ContentValues cv) {
        if(cv.getAsString("title") == null) {
            cv.put("title", "");
        }
    }

    private static final String QUERY_WITH_CLIENTID = "name=? AND type=? AND prefix_uuid=?";
    /**
     * Matches on prefix_uuid, the column the client's own id is stored in for rows created
     * locally.
     */
    private Cursor queryByClientId(String clientId) {
        String[] selectionArgs = new String[] {account2.emailAddress, "com.android.email.exchange", clientId};
        return resolver.query(notesUri, NotesContract.Notes.PROJECTION,
                QUERY_WITH_CLIENTID,
                selectionArgs, null);
    }

    /**
     * Returns the first projected column of the first matching row, which callers use as the _id
     * in their selections. It returns -1 when nothing matches or when a query error is caught and
     * logged.
     */
    private long getFirstNoteIdWithClientId(String clientId) {
        long id = -1;
        Cursor c = null;
        try {
            c = queryByClientId(clientId);
            // The query can return null, and that case is handled like an empty result.
            if (c != null && c.moveToFirst()) {
                id = c.getLong(0);
            }
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            LogUtils.e(TAG, "getFirstNoteIdWithClientId-> exception: %s", e.getClass().getName());
        } catch (Exception e) {
            LogUtils.e(TAG, "getFirstNoteIdWithClientId-> Unknown exception: %s", e.getClass().getName());
        }
        finally {
            // The cursor is closed on every path, including after a caught exception.
            if (c != null) {
                c.close();
            }
        }

        return id;
    }

    private static final String QUERY_WITH_SERVERID = "name=? AND type=? AND collectionId=? AND guid=?";
    /**
     * Same lookup as the client-id version, but by guid within this mailbox's collection, with -1
     * for a missing row or a caught error.
     */
    private long getFirstNoteIdWithServerId(String serverId) {
        long id = -1;
        Cursor c = null;
        try {
            c = queryByServerId(serverId);
            if (c != null && c.moveToFirst()) {
                id = c.getLong(0);
            }
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            LogUtils.e(TAG, "getFirstNoteIdWithServerId-> exception: %s", e.getClass().getName());
        } catch (Exception e) {
            LogUtils.e(TAG, "getFirstNoteIdWithServerId-> Unknown exception: %s", e.getClass().getName());
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        return id;
    }

    private Cursor queryByServerId(String serverId) {
        // Scoping by the mailbox server id means a note with the same guid in another collection
        // is not matched.
        String[] selectionArgs = new String[] {account2.emailAddress, "com.android.email.exchange", mailbox2.serverId, serverId};
        return resolver.query(notesUri, NotesContract.Notes.PROJECTION,
                QUERY_WITH_SERVERID,
                selectionArgs, null);
    }

    /**
     * Rejects a note only when the title is empty and content is missing or empty; a note with
     * just a title or just a body is kept.
     */
    private boolean isValidNote(ContentValues cv) {
        // Don't sync if both title and content are empty
        String content = cv.getAsString("content");
        if (cv.getAsString("title").isEmpty() &&
                (content == null || content.isEmpty())) {
            logInvalidNote(cv, "notes is invalid");
            return false;
        }

        return true;
    }

    /**
     * Logs only the column names, joined by '/', so note text is kept out of the log.
     */
    private void logInvalidNote(ContentValues cv, String s) {
        StringBuilder sb = new StringBuilder("Note invalid, " + s + ", skipping: Columns = ");
        for (Map.Entry<String, Object> entry : cv.valueSet()) {
            sb.append(entry.getKey());
            sb.append('/');
        }
        LogUtils.d(TAG, sb.toString());
    }
}

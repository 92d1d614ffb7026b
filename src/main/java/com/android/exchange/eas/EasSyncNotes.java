/*
 * Syncs the notes of one Exchange account with the server as one collection type of the sync
 * framework. Building an instance makes sure the notes provider has an account folder and an EAS
 * folder for the account. On a sync that is not the initial one, setSyncOptions writes the sync
 * window options and then turns each pending local note into an add, change or delete command,
 * remembering every local id it serialized in pendingNoteIds. After the server accepts the sync,
 * onSuccessfulSync clears the dirty flag of those ids, so it relies on setSyncOptions having run
 * earlier on the same instance. Server responses are handed to a NoteSyncParser.
 */
package com.android.exchange.eas;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.NotesContract;
import com.android.exchange.adapter.AbstractSyncParser;
import com.android.exchange.adapter.NoteSyncParser;
import com.android.exchange.adapter.Serializer;
import com.hihonor.email.provider.TaskAndNoteSyncHelper;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.exchange.utility.NotesEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Optional;
import java.util.StringTokenizer;

public class EasSyncNotes extends EasSyncCollectionTypeBase {

    /**
     * Local note ids written into the current request, kept from setSyncOptions until
     * onSuccessfulSync; entries pile up across calls and only onSuccessfulSync empties the list.
     */
    private final ArrayList<Long> pendingNoteIds = new ArrayList<>();
    /**
     * Android account built from the email address and the Exchange account type; it is used only
     * to ask whether sync is switched on for the notes authority.
     */
    private final Account syncAccount;
    /**
     * Email address that scopes every provider query, update and folder call in this class.
     */
    private final String accountName;

    /**
     * Creates EasSyncNotes for given account.
     *
     * @param context     The context used to access the notes content provider.
     * @param account     Account we are working on.
     * @param ignoredMailbox     Notes folder we are syncing.
     */
    EasSyncNotes(Context context, com.android.emailcommon.provider.Account account, Mailbox ignoredMailbox) {
        syncAccount = new Account(account.emailAddress, "com.android.email.exchange");
        accountName = account.emailAddress;
        // Both provider calls run during construction, so creating an instance writes folders into
        // the notes provider even if no sync follows.
        TaskAndNoteSyncHelper.createAccountFolderIfNotExist(context, accountName,
                "com.android.email.exchange", NotesContract.NotesAccount.CONTENT_URI);
        /*Create the local eas folder into notes if needed.*/
        TaskAndNoteSyncHelper.createEasFolderIfNeeded(context, account, ignoredMailbox,
                NotesContract.NotesFolders.CONTENT_URI);
    }

    /**
     * Writes one command per entity inside a single wrapper tag 22, which is opened lazily before
     * the first entity so an empty iterator writes nothing at all.
     */
    private void writeUpsyncCommands(Serializer s,
            EntityIterator iterator) throws IOException {
        // True until the wrapper tag has been opened; flipped to false on the first entity and
        // then read at the end to decide whether a closing tag is owed.
        boolean commandsStarted = true;
        while (iterator.hasNext()) {
            if (commandsStarted) {
                s.start(22);
                commandsStarted = false;
                LogUtils.i("Exchange->EasSyncNotes", "Sending notes changes to the server");
            }
            final Entity e = iterator.next();
            final ContentValues ev = e.getEntityValues();
            final String clientId = ev.getAsString("prefix_uuid");
            // Unboxed here, so every row is expected to carry an _id; it is what onSuccessfulSync
            // later uses to clear the dirty flag.
            final long localId = ev.getAsLong("_id");
            final String notesServerId = ev.getAsString("guid");
            // A note with no server guid has never reached the server, so it is sent as an add
            // keyed by its local prefix_uuid; notes with a guid become a delete or a change.
            if (notesServerId == null) {
                LogUtils.i("Exchange->EasSyncNotes", "Creating new notes with clientId: %s", clientId);
                s.start(7)
                        .data(12, clientId);

                // Build a request writer for the application data for an Add.
                s.start(29);
                writeNoteBody(e, s);
                s.end(); // Application Data.
            } else {
                // Deletes carry only the server id and no application data; the row is still
                // recorded below so its dirty flag is cleared after a successful sync.
                if (ev.getAsInteger("delete_flag") == 1) {
                    LogUtils.i("Exchange->EasSyncNotes", "Deleting notes with serverId: " + notesServerId);
                    s.start(9)
                            .data(13, notesServerId);
                } else {
                    LogUtils.i("Exchange->EasSyncNotes", "Upsync change to notes with serverId: " +
                            notesServerId);
                    s.start(8)
                            .data(13, notesServerId);
                    s.start(29);
                    writeNoteBody(e, s);
                    s.end(); // Application Data.
                }
            }
            // Closes whichever of the add, change or delete tags was opened above; each branch
            // leaves exactly one such tag open.
            s.end(); // Add, change or delete.
            // Remember the local id so its dirty flag can be cleared after the sync.
            pendingNoteIds.add(localId);
        }

        if (!commandsStarted) {
            s.end(); // Commands.
        }
    }

    /**
     * Fills the application data of an add or change: a body block built from content, then the
     * title, a fixed message class value and, when present, the categories.
     */
    private void writeNoteBody(Entity entity, Serializer serializer) throws IOException {
        ContentValues entityValues = entity.getEntityValues();
        LogUtils.d("Exchange->EasSyncNotes", "entityValues = " + entityValues);
        String note = entityValues.getAsString("content");
        // A null content is sent as an empty body, and line endings become CRLF, so "a\nb" is sent
        // as "a\r\nb".
        String body = note == null ? "" : note.replaceAll("\n", "\r\n");
        LogUtils.d("Exchange->EasSyncNotes", "note: %s", body);
        // Tag 1098 wraps the body: tag 1094 is always given "1" and tag 1099 carries the converted
        // text.
        serializer.start(1098);
        serializer.data(1094, "1").data(1099, body);
        serializer.end();
        serializer.data(1477, entityValues.getAsString("title"));
        serializer.data(1478, "IPM.StickyNote");
        // categories_id holds names separated by backslashes; "a\\b" yields two tag 1481 entries,
        // "a" and "b", and an empty value opens no 1480 block at all.
        if (entityValues.containsKey("categories_id")) {
            StringTokenizer stringTokenizer =
                    new StringTokenizer(entityValues.getAsString("categories_id"), "\\");
            int count = stringTokenizer.countTokens();
            if (count > 0) {
                serializer.start(1480);
                while (stringTokenizer.hasMoreTokens()) {
                    serializer.data(1481, stringTokenizer.nextToken());
                }
                serializer.end();
            }
        }
    }

    /**
     * The window grows by ten per attempt and is capped at 512: numWindows 5 gives 50, 52 gives
     * 520 which is sent as 512, and 53 gives 530 which is over 522 and throws.
     */
    private void writeSyncWindow(Serializer serializer, int numWindows, double incrementNum)
            throws IOException {
        int syncWindowCount = numWindows * 10;
        if (syncWindowCount > 522) {
            throw new IOException("Max window size reached and still no data");
        }
        int syncWindowSize = Math.min(syncWindowCount, 512);
        writeSyncOptions(serializer, null, incrementNum, syncWindowSize);
    }

    /**
     * Reads the account's notes for the given sync key and serializes them; provider failures are
     * logged and not rethrown, so the caller keeps building the request.
     */
    private void queueNoteUpsyncCommands(Context context,
            Serializer serializer, String syncKey) {
        EntityIterator notesIter = null;
        try {
            Optional<Cursor> cursor = NotesContract.queryNotes(context, accountName,
                    "com.android.email.exchange", syncKey);
            // An empty Optional means no cursor was returned, and nothing is written.
            if (!cursor.isPresent()) {
                return;
            }
            notesIter = NotesEntity.newEntityIterator(cursor.get());
            writeUpsyncCommands(serializer, notesIter);
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            LogUtils.e("Exchange->EasSyncNotes", "setUpsyncCommands-> exception: %s", e.getClass().getName());
        } catch (Exception e) {
            LogUtils.e("Exchange->EasSyncNotes", "setUpsyncCommands-> Unknown exception: %s",
                    e.getClass().getName());
        } finally {
            // The iterator owns the cursor, so closing it here in finally releases the cursor on
            // success and after a caught exception alike.
            if (notesIter != null) {
                notesIter.close();
            }
        }
    }

    /**
     * Removes the account's folder from the notes provider; a null context only logs a warning and
     * leaves the provider untouched.
     */
    public static void wipeAccountFromContentProvider(Context context,
            String accountName) {
        if (context == null) {
            LogUtils.w("Exchange->EasSyncNotes", "wipeAccountFromContentProvider context is null and return");
            return;
        }
        TaskAndNoteSyncHelper.deleteAccountFolder(context, accountName,
                "com.android.email.exchange", NotesContract.NotesAccount.CONTENT_URI);
    }

    /**
     * Sets dirty to 0 on every note recorded while building the request, one provider update per
     * id, including deleted ones; with a null context it returns early and keeps the list for a
     * later call.
     */
    @Override
    public void onSuccessfulSync(Context context, com.android.emailcommon.provider.Account account) {
        if (context == null) {
            return;
        }
        if (!pendingNoteIds.isEmpty()) {
            ContentValues cv = new ContentValues();
            cv.put("dirty", 0);
            for (Long nodeId : pendingNoteIds) {
                NotesContract.updateNotesById(context, accountName,
                        "com.android.email.exchange", nodeId, cv);
            }
        }
        // Emptied after the updates so the next request starts with no carried-over ids.
        pendingNoteIds.clear();
    }

    @Override
    public AbstractSyncParser getParser(Context context, com.android.emailcommon.provider.Account account,
            Mailbox folder, InputStream inputStream) throws IOException {
        return new NoteSyncParser(context, context.getContentResolver(), inputStream,
                folder, account);
    }

    /**
     * Fixed flag value 1048576 (1024 * 1024) identifying this collection type to the base class.
     */
    @Override
    public int getCollectionTypeFlag() {
        return 1024 * 1024;
    }

    /**
     * Checks the Android sync setting of syncAccount for the notepad exchange note authority.
     */
    @Override
    protected boolean isProviderSyncEnabled() {
        return HnUtils.isSyncEnabled(syncAccount, "com.hihonor.provider.notepad.exchange.note");
    }

    /**
     * On the initial sync nothing is written; otherwise the window options go first and the upsync
     * commands follow, in that order.
     */
    @Override
    public void setSyncOptions(Context context, Serializer serializer,
            double incrementNum, com.android.emailcommon.provider.Account account, Mailbox folder,
            boolean mInitialSync, int numWindows) throws IOException {
        if (!mInitialSync) {
            writeSyncWindow(serializer, numWindows, incrementNum);
            // get add, delete, change commands.
            queueNoteUpsyncCommands(context, serializer, folder.syncKey);
        }
    }
}

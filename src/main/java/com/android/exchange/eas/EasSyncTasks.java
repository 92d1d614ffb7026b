/*
 * Syncs the tasks of one Exchange account with the server as one collection type of the sync
 * framework. Building an instance makes sure the tasks provider has an account folder and an EAS
 * folder for the account. On a sync that is not the initial one, setSyncOptions writes the sync
 * window options and then turns each pending task row into an add, change or delete command,
 * keeping the whole row of every serialized task in pendingTaskValues. After the server accepts
 * the sync, onSuccessfulSync uses those rows to clear the dirty flag and, where the importance
 * differs from what the row's data2 records, to store a new exchange priority. Server responses
 * are handed to a TaskSyncParser.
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
import com.android.emailcommon.utility.TasksContract;
import com.android.emailcommon.utility.TasksContract$TaskAccount;
import com.android.emailcommon.utility.TasksContract$TaskFolders;
import com.android.emailcommon.utility.TasksContract$Tasks;
import com.android.exchange.adapter.AbstractSyncParser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.TaskSyncParser;
import com.hihonor.email.provider.TaskAndNoteSyncHelper;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.exchange.utility.TasksEntity;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EasSyncTasks extends EasSyncCollectionTypeBase {

    /**
     * Entity values of each task written into the current request, adds, changes and deletes
     * alike; onSuccessfulSync reads _id, importance and data2 from them and then empties the list.
     */
    private final ArrayList<ContentValues> pendingTaskValues = new ArrayList<>();

    /**
     * Android account built from the email address and the Exchange account type, used only to ask
     * whether sync is switched on for the task authority.
     */
    private final Account syncAccount;
    /**
     * Email address that scopes every provider query, update and folder call in this class.
     */
    private final String accountName;

    /**
     * Creates EasSyncTasks for given account.
     *
     * @param context     The context used to access the task content provider.
     * @param account     Account we are working on.
     * @param ignoredMailbox     Tasks folder we are syncing.
     */
    public EasSyncTasks(Context context, com.android.emailcommon.provider.Account account, Mailbox ignoredMailbox) {
        syncAccount = new Account(account.emailAddress, "com.android.email.exchange");
        accountName = account.emailAddress;
        // Both provider calls run during construction, so creating an instance writes folders into
        // the tasks provider even if no sync follows.
        TaskAndNoteSyncHelper.createAccountFolderIfNotExist(context, accountName,
                "com.android.email.exchange", TasksContract$TaskAccount.taskAccountUri);
        /*Create the local eas folder into tasks if needed.*/
        TaskAndNoteSyncHelper.createEasFolderIfNeeded(context, account, ignoredMailbox,
                TasksContract$TaskFolders.taskFoldersUri);
    }

    /**
     * Formats in GMT so the output does not depend on the device time zone; the milliseconds are
     * always the literal 000 followed by Z, so any sub-second part of timeMillis is dropped.
     */
    private String formatIso8601Date(final Long timeMillis) {
        final String iso8601Format = "yyyy-MM-dd'T'HH:mm:ss.'000Z'";
        final DateFormat iso8601DateFormat = new SimpleDateFormat(iso8601Format, Locale.ENGLISH);
        iso8601DateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return iso8601DateFormat.format(new Date(timeMillis));
    }

    /**
     * The row's notes_id serves as the client id of an add; when it is null a fresh random UUID is
     * produced on each call.
     */
    private String getOrCreateNotesId(ContentValues values) {
        String notesId = values.getAsString("notes_id");
        return notesId == null ? UUID.randomUUID().toString() : notesId;
    }

    /**
     * Returns a new iterator over the cursor when it is non-null and otherwise hands back the
     * iterator it was given.
     */
    private EntityIterator selectTaskIterator(EntityIterator tasksIter, Cursor tasksCursor) {
        if (tasksCursor != null) {
            tasksIter = TasksEntity.newEntityIterator(tasksCursor);
        }
        return tasksIter;
    }

    private void writeTaskAddCommand(Serializer serializer,
            String clientId) throws IOException {
        LogUtils.i("Exchange->EasSyncTasks", "setUpsyncCommands->add clientId: %s", clientId);
        // Opens tag 7 with the client id and leaves it open; the caller adds the application data
        // and closes it.
        serializer.start(7).data(12, clientId);
    }

    /**
     * Decides whether importance differs from the value recorded in data2: a null string gives
     * false, JSON without a data2 key gives true, and otherwise data2 is mapped through
     * importanceMap (0 when unmapped) and compared; a JSON parse error is logged and gives false.
     */
    private boolean isImportanceChanged(String dataString2, int importance) {
        if (dataString2 == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(dataString2);
            if (!json.has("data2")) {
                LogUtils.i("Exchange->EasSyncTasks", "isNotepadImportanceChanged->json doesn't has "
                        + "data2, return true");
                return true;
            }
            int notepadImportance = json.getInt("data2");
            int oldNotepadImportance = TasksContract$Tasks.importanceMap
                    .get(notepadImportance, 0);
            if (importance != oldNotepadImportance) {
                LogUtils.i("Exchange->EasSyncTasks", "isNotepadImportanceChanged->notepad importance "
                        + "changed, oldNotepadImportance:%d, notepadImportance:%d",
                        oldNotepadImportance, importance);
                return true;
            }
        } catch (JSONException je) {
            LogUtils.e("Exchange->EasSyncTasks", "isNotepadImportanceChanged->JSONException : %s",
                    je.getClass().getName());
        }
        return false;
    }

    /**
     * Opens the wrapper tag 22 only while the flag is still true and returns the new flag, so
     * repeated calls in the loop open the wrapper exactly once.
     */
    private boolean writeTasksStart(Serializer serializer, boolean commandsStarted)
            throws IOException {
        if (commandsStarted) {
            serializer.start(22);
            commandsStarted = false;
            LogUtils.d("Exchange->EasSyncTasks", "Sending Tasks changes to the server");
        }
        return commandsStarted;
    }

    /**
     * Fills the application data of an add or change from the row; each optional group is written
     * only when its key is present.
     */
    private void writeTaskBody(Entity entity, Serializer serializer) throws IOException {
        ContentValues mainValues = entity.getEntityValues();
        // The body value is written as it stands, without the CRLF conversion given to
        // description.
        serializer.data(608, mainValues.getAsString("body"));
        if (mainValues.getAsString("description") != null) {
            String description = mainValues.getAsString("description");
            // description is the field sent inside the 1098 block, with line endings converted to
            // CRLF, so "a\nb" is sent as "a\r\nb".
            String body = description.replaceAll("\n", "\r\n");
            serializer.start(1098);
            serializer.data(1094, "1").data(1099, body);
            serializer.end();
        }
        if (mainValues.containsKey("importance")) {
            int importance = mainValues.getAsInteger("importance");
            String data2Json = mainValues.getAsString("data2");
            // Importance is sent only when it differs from what data2 records, mapped through
            // statusMap with 1 as the fallback for unmapped values.
            if (isImportanceChanged(data2Json, importance)) {
                serializer.data(590,
                        Integer.toString(TasksContract$Tasks.statusMap.get(importance, 1)));
            }
        }
        // Completion is sent for complete == 1 with a completion date. Any state other than 1
        // sends "0".
        if (mainValues.containsKey("complete")) {
            int complete = mainValues.getAsInteger("complete");
            Long completedDate = mainValues.getAsLong("date_completed");
            // complete == 1 without a completion date falls through both branches, so no
            // completion tag is written for that case.
            if (complete == 1 && completedDate != null) {
                serializer.data(586, Integer.toString(complete))
                        .data(587, formatIso8601Date(completedDate));
            } else if (complete != 1) {
                serializer.data(586, "0");
            }
        }
        if (mainValues.containsKey("reminder_type")) {
            int isReminder = mainValues.getAsInteger("reminder_type");
            // A reminder type of 1 sends "1" plus the formatted time, but only if reminder_time is
            // set; any other type sends "0".
            if (isReminder == 1) {
                Long reminderTimeLong = mainValues.getAsLong("reminder_time");
                if (reminderTimeLong != null) {
                    String reminderTimeString = formatIso8601Date(reminderTimeLong);
                    serializer.data(603, "1")
                            .data(604, reminderTimeString);
                }
            } else {
                serializer.data(603, "0");
            }
        }
    }

    /**
     * Removes the account's folder from the tasks provider; a null context only logs a warning and
     * leaves the provider untouched.
     */
    public static void wipeAccountFromContentProvider(Context context, String accountName) {
        if (context == null) {
            LogUtils.w("Exchange->EasSyncTasks", "wipeAccountFromContentProvider->context is null and return");
            return;
        }
        TaskAndNoteSyncHelper.deleteAccountFolder(context, accountName,
                "com.android.email.exchange", TasksContract$TaskAccount.taskAccountUri);
    }

    @Override
    public void onSuccessfulSync(Context context, com.android.emailcommon.provider.Account account) {
        if (context == null) {
            return;
        }
        if (!pendingTaskValues.isEmpty()) {
            // One ContentValues is reused for every row, which is why each pass either sets or
            // removes exchange_priority before the update.
            ContentValues cv = new ContentValues();
            cv.put("dirty", 0);
            int count = pendingTaskValues.size();
            for (int i = 0; i < count; i++) {
                ContentValues values = pendingTaskValues.get(i);
                long taskId = values.getAsLong("_id");
                // Unboxed directly, so every recorded row is expected to carry importance and _id.
                int importance = values.getAsInteger("importance");
                String data2Json = values.getAsString("data2");
                // The same test used when writing the body, so a priority is stored exactly for
                // the rows whose importance was sent.
                if (isImportanceChanged(data2Json, importance)) {
                    cv.put("exchange_priority",
                            TasksContract$Tasks.statusMap.get(importance, 1));
                } else {
                    // Do not carry a priority over from a previous task.
                    cv.remove("exchange_priority");
                }
                // Issues one provider update per recorded task, deleted ones included, always
                // setting dirty to 0.
                TasksContract.updateTasksById(context, accountName,
                        "com.android.email.exchange", taskId, cv);
            }
        }
        // Emptied after the updates so the next request starts with no carried-over rows.
        pendingTaskValues.clear();
    }

    @Override
    public AbstractSyncParser getParser(Context context, com.android.emailcommon.provider.Account account,
            Mailbox folder, InputStream inputStream) throws IOException {
        return new TaskSyncParser(context, context.getContentResolver(), inputStream,
                folder, account);
    }

    @Override
    public int getCollectionTypeFlag() {
        // Fixed flag value 786432 (768 * 1024) identifying this collection type to the base class.
        return 768 * 1024;
    }

    @Override
    protected boolean isProviderSyncEnabled() {
        // Checks the Android sync setting of syncAccount for the calendar exchange task authority.
        return HnUtils.isSyncEnabled(syncAccount, "com.hihonor.provider.calendar.exchange.task");
    }

    @Override
    public void setSyncOptions(Context context, Serializer serializer,
            double incrementNum, com.android.emailcommon.provider.Account account, Mailbox folder,
            boolean mInitialSync, int numWindows) throws IOException {
        // On the initial sync nothing is written; otherwise the window options go first and the
        // upsync commands follow, in that order.
        if (!mInitialSync) {
            writeSyncWindow(serializer, numWindows, incrementNum);
            // get add, delete, change commands.
            queueTaskUpsyncCommands(context, serializer, folder.syncKey);
        }
    }

    /**
     * The window grows by ten per attempt and is capped at 512: numWindows 5 gives 50, 52 gives
     * 520 which is sent as 512, and 53 gives 530 which is over 522 and throws.
     */
    protected void writeSyncWindow(Serializer serializer, int numWindows, double incrementNum)
            throws IOException {
        int syncWindowCount = numWindows * 10;
        if (syncWindowCount > 522) {
            throw new IOException("Max window size reached and still no data");
        }
        int syncWindowSize = Math.min(syncWindowCount, 512);
        writeSyncOptions(serializer, null, incrementNum, syncWindowSize);
    }

    /**
     * Reads the account's tasks for the sync key and writes one command per task; a null context,
     * serializer or sync key only logs a warning and writes nothing.
     */
    protected void queueTaskUpsyncCommands(Context context,
            Serializer serializer, String syncKey) {
        if (context == null || serializer == null || syncKey == null) {
            LogUtils.w("Exchange->EasSyncTasks", "param is invalid.");
            return;
        }
        EntityIterator tasksIter = null;
        try {
            Optional<Cursor> cursor = TasksContract.queryTasks(context,
                    accountName, "com.android.email.exchange", syncKey);
            // An empty Optional means no cursor was returned, and nothing is written.
            if (!cursor.isPresent()) {
                return;
            }
            // The cursor from the Optional is non-null, so a new iterator is always built here.
            tasksIter = selectTaskIterator(null, cursor.get());
            boolean commandsStarted = true;
            while (tasksIter.hasNext()) {
                final Entity entity = tasksIter.next();
                ContentValues values = entity.getEntityValues();
                // Computed for every row, though only the add branch uses it.
                String clientId = getOrCreateNotesId(values);

                commandsStarted = writeTasksStart(serializer, commandsStarted);

                // Find out if this is an add, a delete, or an update
                String guid = values.getAsString("guid");
                // A row with no server guid has never reached the server, so it is sent as an add;
                // otherwise delete_flag decides between delete and change.
                if (guid == null) {
                    // This is an add
                    writeTaskAddCommand(serializer, clientId);
                } else {
                    // This is a change or delete

                    if (values.getAsInteger("delete_flag") == 1) {
                        // This is a delete; create the delete command
                        LogUtils.i("Exchange->EasSyncTasks", "setUpsyncCommands->delete serverId: %s", guid);
                        // A delete is opened and closed in one chain and skips the shared body
                        // below through continue, because it carries no application data.
                        serializer.start(9)
                                .data(13, guid).end();
                        //save the delete task value
                        pendingTaskValues.add(values);
                        continue;
                    }
                    LogUtils.i("Exchange->EasSyncTasks", "setUpsyncCommands->update serverId: %s", guid);
                    serializer.start(8)
                            .data(13, guid);
                }

                // Shared tail for adds and changes: the application data block, then two ends
                // closing tag 29 and the add or change tag opened above.
                serializer.start(29);
                writeTaskBody(entity, serializer);
                serializer.end();
                serializer.end();
                pendingTaskValues.add(values);
            }
            // The wrapper tag was opened only if at least one row was seen, so it is closed only
            // in that case; an empty cursor leaves the serializer untouched.
            if (!commandsStarted) {
                // Close the Commands tag
                serializer.end();
            }
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            // Provider failures are logged and not rethrown, so the caller carries on building the
            // request.
            LogUtils.e("Exchange->EasSyncTasks", "setUpsyncCommands-> exception: %s", e.getClass().getName());
        } catch (Exception e) {
            LogUtils.e("Exchange->EasSyncTasks", "setUpsyncCommands-> Unknown exception: %s",
                    e.getClass().getName());
        } finally {
            // The iterator owns the cursor, so closing it in finally releases the cursor on
            // success and after a caught exception alike.
            if (tasksIter != null) {
                tasksIter.close();
            }
        }
    }
}

/*
 * Keeps task and note content providers in step with Exchange (EAS) accounts: it moves each
 * account's automatic-sync switch from old provider authorities to new ones, and it inserts,
 * renames and deletes account and folder rows in those providers. The authority path runs
 * updateTaskAndNoteSyncAuthority → updateProviderAuthority → updateAuthorities →
 * updateSyncAuthority, and updateTaskSyncAuthority calls updateSyncAuthority directly. The folder
 * path shares the static sFolderRecords set. insertEasFolder adds a record after each successful
 * insert, the create methods check it before querying the provider, and the delete methods remove
 * matching records before deleting rows.
 */
package com.hihonor.email.provider;

import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class TaskAndNoteSyncHelper {
    private static final String TAG = "TaskAndNoteSyncHelper";

    /**
     * Value kept under syncType in cached records. getFolderTypeByAuthority returns it for the
     * notes authority.
     */
    private static final String SYNC_AUTHORITY_TYPE_TASK = "task";

    /**
     * Value kept under syncType in cached records. getFolderTypeByAuthority returns it for the
     * calendar task authority.
     */
    private static final String SYNC_AUTHORITY_TYPE_NOTES = "notes";

    /**
     * Used both to list accounts from AccountManager and as the type column written into EAS
     * folder rows, whatever the account.
     */
    private static final String EAS_ACCOUNT_TYPE = "com.android.email.exchange";

    /**
     * Provider class name, paired with a package into a ComponentName so PackageManager can report
     * the provider's declared authorities.
     */
    private static final String NOTE_PROVIDER_NAME =
            "com.hihonor.android.notepad.folder.exchange.NotesExchangeProvider";

    private static final String TASK_PROVIDER_NAME =
            "com.android.providers.calendar.task.exchange.TasksExchangeProvider";

    private static final String CALENDAR_PACKAGE_NAME = "com.android.providers.calendar";

    private static final String NOTES_EXCHANGE_PROVIDER_AUTHORITY = "com.hihonor.provider.notepad.exchange.note";

    private static final String CALENDAR_EXCHANGE_PROVIDER_AUTHORITY = "com.hihonor.provider.calendar.exchange.task";

    /**
     * Old task authority; updateTaskSyncAuthority moves the sync switch from it to
     * CALENDAR_EXCHANGE_PROVIDER_AUTHORITY.
     */
    private static final String TASK_CALENDAR_EXCHANGE_PROVIDER_AUTHORITY =
            "com.hihonor.provider.notepad.exchange.task";

    /**
     * A provider's authority attribute may list several authorities separated by semicolons; this
     * splits that list.
     */
    private static final String AUTHORITY_SPLITTER = ";";

    /**
     * Compared against the mailbox syncInterval column. Only a first row with exactly this value
     * makes createEasFolderIfNeeded push the folder.
     */
    private static final int SYNC_INTERVAL_NEVER = 1;

    private static final String COLUME_KEY_ID = "_id";

    private static final String COLUME_KEY_SYNC_INTERVAL = "syncInterval";

    private static final String COLUME_KEY_NAME = "name";

    private static final String COLUME_KEY_TYPE = "type";

    private static final String COLUME_KEY_SERVERID = "collectionId";

    private static final String COLUME_KEY_DISPLAYNAME = "displayName";

    /**
     * Only ever put into cached records, after the provider insert, so it never reaches the
     * provider.
     */
    private static final String COLUME_SYNC_TYPE = "syncType";

    /**
     * Selection pieces build "column=?" clauses, so account names and server ids travel as
     * selection arguments, not inside the SQL text.
     */
    private static final String STR_QUESTION = "?";

    private static final String STR_AND = " AND ";

    private static final String STR_EQUAL = "=";

    /**
     * Static cache of EAS folder rows inserted by this process, shared by every caller. Iteration
     * and removeIf on a CopyOnWriteArraySet work on a snapshot, so lookups can run while other
     * threads add records.
     */
    private static Set<ContentValues> sFolderRecords = new CopyOnWriteArraySet<>();

    private TaskAndNoteSyncHelper() {
    }

    /**
     * Returns false when the package from HnUtils.getNotepadPackage is not enabled. Otherwise it
     * returns HnUtils.isProviderAuthorityEnabled for the notes provider component and the notes
     * authority.
     */
    public static boolean isNotesProviderEnabled() {
        String packageName = HnUtils.getNotepadPackage();
        if (!HnUtils.isPackageEnabled(packageName)) {
            LogUtils.i(TAG, "notePad is not install.");
            return false;
        }

        ComponentName componentName =
                new ComponentName(packageName, NOTE_PROVIDER_NAME);
        return HnUtils.isProviderAuthorityEnabled(componentName,
                NOTES_EXCHANGE_PROVIDER_AUTHORITY);
    }

    /**
     * Acts only when automatic sync is on for oldAuthority, so an account that had it off keeps
     * newAuthority untouched. Periodic syncs are removed from the old authority, which is then
     * switched off, and only the on/off switch is carried to the new authority. Periodic syncs are
     * not recreated there.
     */
    private static void updateSyncAuthority(android.accounts.Account account, String oldAuthority,
            String newAuthority) {
        boolean isSyncEnable = ContentResolver.getSyncAutomatically(account, oldAuthority);
        if (isSyncEnable) {
            LogUtils.i(TAG, "update authority %s, account %s", newAuthority,
                    HnUtils.maskEmailAddress(account.name));
            HnUtils.removePeriodicSyncs(account, oldAuthority);
            ContentResolver.setSyncAutomatically(account, oldAuthority, false);
            ContentResolver.setSyncAutomatically(account, newAuthority, true);
        }
    }

    /**
     * Move the task and note sync switch status from the old Exchange authorities to the new ones.
     *
     * @param context context
     */
    public static void updateTaskAndNoteSyncAuthority(Context context) {
        if (context == null) {
            LogUtils.w(TAG, "context is null");
            return;
        }

        // The method returns early when there are no EAS accounts, so there is nothing to migrate
        // and no package lookup is done.
        AccountManager manager = AccountManager.get(context);
        android.accounts.Account[] accounts = manager.getAccountsByType(EAS_ACCOUNT_TYPE);
        if (accounts == null || accounts.length == 0) {
            LogUtils.i(TAG, "account is empty, no need to update");
            return;
        }

        LogUtils.i(TAG, "update task and note sync authority");
        // Tasks and notes run one after the other. Each catches its own NameNotFoundException, so
        // a missing task provider does not stop the notes migration.
        updateProviderAuthority(context, accounts, TASK_PROVIDER_NAME,
                CALENDAR_EXCHANGE_PROVIDER_AUTHORITY, CALENDAR_PACKAGE_NAME);
        updateProviderAuthority(context, accounts, NOTE_PROVIDER_NAME,
                NOTES_EXCHANGE_PROVIDER_AUTHORITY, HnUtils.getNotepadPackage());
    }

    /**
     * Move the task sync switch status from the old Exchange authority to Calendar.
     *
     * @param context context
     */
    public static void updateTaskSyncAuthority(Context context) {
        if (context == null) {
            LogUtils.w(TAG, "context is null");
            return;
        }

        AccountManager manager = AccountManager.get(context);
        android.accounts.Account[] accounts = manager.getAccountsByType(EAS_ACCOUNT_TYPE);
        if (accounts == null || accounts.length == 0) {
            LogUtils.i(TAG, "account is empty, no need to update");
            return;
        }

        // The calendar package must declare the task provider. getProviderInfo throws
        // NameNotFoundException when the component is absent, and that is logged instead of moving
        // the switches.
        ComponentName componentName =
                new ComponentName(CALENDAR_PACKAGE_NAME, TASK_PROVIDER_NAME);
        try {
            PackageManager packageManager = context.getPackageManager();
            ProviderInfo info = packageManager.getProviderInfo(componentName, 0);
            if (info != null) {
                LogUtils.i(TAG, "update task authority");
                // Every EAS account moves from the old task authority to the calendar task
                // authority. updateSyncAuthority skips accounts whose old switch is off.
                for (android.accounts.Account account : accounts) {
                    updateSyncAuthority(account, TASK_CALENDAR_EXCHANGE_PROVIDER_AUTHORITY,
                            CALENDAR_EXCHANGE_PROVIDER_AUTHORITY);
                }
            } else {
                LogUtils.w(TAG, "cannot get the provider info");
            }
        } catch (PackageManager.NameNotFoundException exception) {
            LogUtils.e(TAG, "cannot find the provider ", exception);
        }
    }

    /**
     * Reads the authority list the provider declares and hands every entry other than newAuthority
     * to updateAuthorities.
     */
    private static void updateProviderAuthority(
            Context context, android.accounts.Account[] accounts, String providerName,
            String newAuthority, String packageName) {
        ComponentName componentName = new ComponentName(packageName, providerName);
        try {
            PackageManager packageManager = context.getPackageManager();
            ProviderInfo info = packageManager.getProviderInfo(componentName, 0);
            if (info == null || TextUtils.isEmpty(info.authority)) {
                LogUtils.w(TAG, "cannot get the provider info");
                return;
            }

            // Lowercasing with a fixed Locale.ENGLISH keeps the comparison against the lowercase
            // constants independent of the device locale. The split entries passed on are
            // lowercased too.
            String authority = info.authority.toLowerCase(Locale.ENGLISH);
            // No work is done when the provider declares only newAuthority or does not mention it
            // at all. For example "old.a;new.b" with newAuthority "new.b" passes and moves old.a's
            // switch to new.b. contains is a substring test, not an exact match on a list entry.
            if (authority.equals(newAuthority) || !authority.contains(newAuthority)) {
                return;
            }

            updateAuthorities(accounts, authority.split(AUTHORITY_SPLITTER), newAuthority);
        } catch (PackageManager.NameNotFoundException exception) {
            LogUtils.e(TAG, "cannot find the provider");
        }
    }

    /**
     * Loops over each authority and then each account. For "a; b;" split gives "a" and " b"
     * (trailing empty strings are dropped by String.split), trim gives "b", and empty entries or
     * newAuthority itself are skipped.
     */
    private static void updateAuthorities(
            android.accounts.Account[] accounts, String[] authorities, String newAuthority) {
        for (int i = 0; i < authorities.length; i++) {
            String authority = authorities[i].trim();
            if (TextUtils.isEmpty(authority) || authority.equals(newAuthority)) {
                continue;
            }

            for (android.accounts.Account account : accounts) {
                updateSyncAuthority(account, authority, newAuthority);
            }
        }
    }

    /**
     * Inserts an account-level row holding only name and type. Unlike insertEasFolder it adds
     * nothing to sFolderRecords. Failures are logged by exception class only and never rethrown.
     */
    private static void insertAccountFolder(Context context, String accountName, String type, Uri uri) {
        ContentValues values = new ContentValues();
        values.put(COLUME_KEY_NAME, accountName);
        values.put(COLUME_KEY_TYPE, type);
        try {
            context.getContentResolver().insert(uri, values);
            LogUtils.i(TAG, "addAccountFolderToNotePad->account %s. type = %s",
                    HnUtils.maskEmailAddress(accountName), getFolderTypeByAuthority(uri));
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            LogUtils.e(TAG, "addAccountFolderToNotePad-> exception: %s", e.getClass().getName());
        } catch (Exception exception) {
            LogUtils.e(TAG, "addAccountFolderToNotePad-> Unknown exception: %s",
                    exception.getClass().getName());
        }
    }

    /**
     * Add an EAS folder to the task or note provider.
     *
     * @param context       context
     * @param account       account
     * @param serverId      serverId
     * @param folderName    folderName
     * @param folderUri     folderUri
     */
    public static void insertEasFolder(Context context, Account account, String serverId,
            String folderName, Uri folderUri) {
        // Any null argument ends the call with a warning, so callers get no exception.
        if (context == null || account == null || serverId == null ||
                folderName == null || folderUri == null) {
            LogUtils.w(TAG, "addEasFolderToNotepad->invalid param");
            return;
        }

        ContentValues values = new ContentValues();
        values.put(COLUME_KEY_NAME, account.emailAddress);
        values.put(COLUME_KEY_TYPE, EAS_ACCOUNT_TYPE);
        values.put(COLUME_KEY_SERVERID, serverId);
        values.put(COLUME_KEY_DISPLAYNAME, folderName);
        try {
            // A null result from insert means no row, and then nothing is cached. On success
            // syncType is added after the insert, and the same values object is stored, so later
            // matches can compare by the provider type derived from the URI.
            if (context.getContentResolver().insert(folderUri, values) != null) {
                values.put(COLUME_SYNC_TYPE, getFolderTypeByAuthority(folderUri));
                addFolderRecord(values);
                LogUtils.i(TAG, "addEasFolderToNotepad->accountName: %s, serverId: %s, displayName: %s",
                        HnUtils.maskEmailAddress(account.emailAddress), serverId,
                        HnUtils.maskEmailAddress(folderName));
            }
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            LogUtils.e(TAG, "addEasFolderToNotepad-> exception: %s", e.getClass().getName());
        } catch (Exception exception) {
            LogUtils.e(TAG, "addEasFolderToNotepad-> Unknown exception: %s",
                    exception.getClass().getName());
        }
    }

    /**
     * Adding to a set ignores an element already present that is equal to it.
     */
    private static void addFolderRecord(ContentValues values) {
        sFolderRecords.add(values);
    }

    /**
     * clear sFolderRecords.
     *
     */
    public static void clearFolderRecords() {
        // After clearing, the next create call checks the provider again instead of returning
        // early on a cache hit.
        sFolderRecords.clear();
    }

    /**
     * Maps the URI authority to "notes" or "task". Any other authority, the old task authority
     * included, or a null URI or authority gives "". For example a URI under
     * CALENDAR_EXCHANGE_PROVIDER_AUTHORITY gives "task".
     */
    private static String getFolderTypeByAuthority(Uri uri) {
        if (uri != null && uri.getAuthority() != null) {
            String authority = uri.getAuthority();
            if (authority.equals(NOTES_EXCHANGE_PROVIDER_AUTHORITY)) {
                return SYNC_AUTHORITY_TYPE_NOTES;
            }

            if (authority.equals(CALENDAR_EXCHANGE_PROVIDER_AUTHORITY)) {
                return SYNC_AUTHORITY_TYPE_TASK;
            }
        }

        return "";
    }

    /**
     * Create account folder to task or note if not exist.
     *
     * @param context context
     * @param accountName accountName
     * @param type type
     * @param uri uri
     */
    public static void createAccountFolderIfNotExist(Context context, String accountName, String type,
            Uri uri) {
        if (context == null || accountName == null || type == null || uri == null) {
            LogUtils.w(TAG, "createAccountFolderToNotePadIfNotExist->invalid param");
            return;
        }

        // A hit needs only a cached record with the same account name (case ignored) and the same
        // type derived from uri. Since records come only from insertEasFolder, once any EAS folder
        // of this account was inserted into that provider, the query and insert are skipped. The
        // type argument plays no part in this check.
        if (isAccountFolderCached(accountName, uri)) {
            LogUtils.d(TAG, "Account folder is already created. Account name %s",
                    HnUtils.maskEmailAddress(accountName));
            return;
        }

        // Selects rows whose name and type equal the arguments. try-with-resources closes the
        // cursor and accepts a null one.
        try (Cursor cursor = context.getContentResolver().query(
                uri, new String[]{COLUME_KEY_ID},
                COLUME_KEY_NAME + STR_EQUAL + STR_QUESTION + STR_AND
                        + COLUME_KEY_TYPE + " " + STR_EQUAL + STR_QUESTION,
                new String[]{accountName, type}, null)) {
            // A null cursor or an empty result both lead to an insert, so a provider that returns
            // null is treated as having no row.
            if (cursor == null || !cursor.moveToFirst()) {
                insertAccountFolder(context, accountName, type, uri);
            }
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            LogUtils.e(TAG, "createAccountFolderToNotePadIfNotExist-> exception: %s",
                    e.getClass().getName());
        } catch (Exception exception) {
            LogUtils.e(TAG, "createAccountFolderToNotePadIfNotExist-> Unknown exception: %s",
                    exception.getClass().getName());
        }
    }

    private static boolean isAccountFolderCached(String accountName, Uri uri) {
        for (ContentValues values : sFolderRecords) {
            if (matchesAccountFolder(values, accountName, uri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * accountName is non-null because the public callers check it. A record without a name or
     * syncType gives null from getAsString, and equalsIgnoreCase(null) or equals(null) is false.
     * An unknown authority gives "", which matches records that were also cached under "".
     */
    private static boolean matchesAccountFolder(ContentValues values, String accountName, Uri uri) {
        return accountName.equalsIgnoreCase(values.getAsString(COLUME_KEY_NAME)) &&
                getFolderTypeByAuthority(uri).equals(values.getAsString(COLUME_SYNC_TYPE));
    }

    /**
     * Puts the arguments in the order of the removeIf lambda and then delegates to
     * matchesAccountFolder.
     */
    private static boolean matchAccountRecord(String accountName, Uri uri, ContentValues values) {
        return matchesAccountFolder(values, accountName, uri);
    }

    /**
     * delete account folder .
     *
     * @param context context
     * @param accountName accountName
     * @param type type
     * @param uri uri
     */
    public static void deleteAccountFolder(Context context, String accountName, String type, Uri uri) {
        if (context == null || accountName == null || type == null || uri == null) {
            LogUtils.w(TAG, "deleteAccountFolderFromNotePad->invalid param");
            return;
        }

        // Cache entries are dropped before the provider delete, even if the delete then throws. A
        // later create then asks the provider again instead of trusting a stale record.
        removeAccountFolderRecords(accountName, uri);
        try {
            // Matches on name and type only, so this removes every row of the account with that
            // type in the provider behind uri.
            String where = COLUME_KEY_NAME + STR_EQUAL + STR_QUESTION +
                    STR_AND + COLUME_KEY_TYPE + " " + STR_EQUAL + STR_QUESTION;
            String[] selectArgs = new String[]{accountName, type};
            context.getContentResolver().delete(uri, where, selectArgs);
            LogUtils.i(TAG, "deleteAccountFolderFromNotePad-> accountName: %s, type = %s",
                    HnUtils.maskEmailAddress(accountName), getFolderTypeByAuthority(uri));
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            LogUtils.e(TAG, "deleteAccountFolderFromNotePad-> exception: %s", e.getClass().getName());
        } catch (Exception exception) {
            LogUtils.e(TAG, "deleteAccountFolderFromNotePad-> Unknown exception: %s",
                    exception.getClass().getName());
        }
    }

    /**
     * Called only from createEasFolderIfNeeded. A miss is logged with the server id and lets the
     * caller go on to the mailbox lookup.
     */
    private static boolean isEasFolderCached(String accountName, String serverId, Uri uri) {
        for (ContentValues values : sFolderRecords) {
            if (matchesEasFolder(values, accountName, serverId, uri)) {
                return true;
            }
        }

        LogUtils.d(TAG, "folder is not exist. serverId = %s", serverId);
        return false;
    }

    /**
     * Adds a server id match (case ignored) to the account and type checks. displayName is not
     * compared, so renames never cause a miss.
     */
    private static boolean matchesEasFolder(ContentValues values, String accountName,
            String serverId, Uri uri) {
        return accountName.equalsIgnoreCase(values.getAsString(COLUME_KEY_NAME)) &&
                serverId.equalsIgnoreCase(values.getAsString(COLUME_KEY_SERVERID)) &&
                getFolderTypeByAuthority(uri).equals(values.getAsString(COLUME_SYNC_TYPE));
    }

    private static boolean matchEasRecord(String accountName, String serverId, Uri uri,
            ContentValues values) {
        return matchesEasFolder(values, accountName, serverId, uri);
    }

    /**
     * Create task and note folder to NotePad app.
     *
     * @param context context
     * @param account account
     * @param mailbox mailbox
     * @param folderUri folderUri
     */
    public static void createEasFolderIfNeeded(Context context, Account account, Mailbox mailbox,
            Uri folderUri) {
        if (context == null || account == null || mailbox == null || folderUri == null) {
            LogUtils.w(TAG, "createEasFolderToNotepadIfNeed->invalid param");
            return;
        }

        // A cached record for this account, server id and provider type skips the mailbox lookup
        // entirely.
        if (isEasFolderCached(account.emailAddress, mailbox.serverId, folderUri)) {
            LogUtils.d(TAG, "Eas folder is already created. folder name %s",
                    HnUtils.maskEmailAddress(mailbox.displayName));
            return;
        }

        // queryCursorByServerId returns an Optional here. An empty one becomes null and ends the
        // call.
        try (Cursor cursor = Mailbox.queryCursorByServerId(
                context, account.id, mailbox.serverId).orElse(null)) {
            if (cursor == null) {
                return;
            }

            // Only the first row is read. A mailbox with no rows, or whose syncInterval differs
            // from SYNC_INTERVAL_NEVER, is left out of the provider.
            if (cursor.moveToFirst()) {
                int interval = cursor.getInt(cursor.getColumnIndex(COLUME_KEY_SYNC_INTERVAL));
                if (interval == SYNC_INTERVAL_NEVER) {
                    insertEasFolder(context, account, mailbox.serverId, mailbox.displayName,
                            folderUri);
                    LogUtils.i(TAG, "createEasFolderToNotepadIfNeed->need to create folder, " +
                            "accountName: %s, serverId: %s, displayName: %s",
                            HnUtils.maskEmailAddress(account.emailAddress), mailbox.serverId,
                            HnUtils.maskEmailAddress(mailbox.displayName));
                }
            }
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            LogUtils.e(TAG, "createEasFolderToNotepadIfNeed-> exception: %s", e.getClass().getName());
        } catch (Exception exception) {
            LogUtils.e(TAG, "createEasFolderToNotepadIfNeed-> Unknown exception: %s",
                    exception.getClass().getName());
        }
    }

    /**
     * Update eas folder to NotePad app.
     *
     * @param context    context
     * @param account    account
     * @param serverId   serverId
     * @param folderName folderName
     * @param folderUri  folderUri
     */
    public static void updateEasFolder(Context context, Account account, String serverId,
            String folderName, Uri folderUri) {
        if (context == null || account == null || serverId == null ||
                folderName == null || folderUri == null) {
            LogUtils.w(TAG, "updateEasFolderToNotepad->invalid param");
            return;
        }

        // Only displayName is changed. The matching record in sFolderRecords keeps the old name,
        // which does not matter because the matchers never read displayName.
        ContentValues values = new ContentValues();
        values.put(COLUME_KEY_DISPLAYNAME, folderName);
        try {
            // Rows are matched by account email, the fixed EAS type and server id, the same
            // columns insertEasFolder wrote.
            String where = COLUME_KEY_NAME + STR_EQUAL + STR_QUESTION + STR_AND +
                    COLUME_KEY_TYPE + STR_EQUAL + STR_QUESTION + STR_AND +
                    COLUME_KEY_SERVERID + STR_EQUAL + STR_QUESTION;
            String[] selectArgs = {account.emailAddress, EAS_ACCOUNT_TYPE, serverId};
            context.getContentResolver().update(folderUri, values, where, selectArgs);
            LogUtils.i(TAG, "updateEasFolderToNotepad->accountName: %s, serverId: %s, displayName: %s",
                    HnUtils.maskEmailAddress(account.emailAddress), serverId,
                    HnUtils.maskEmailAddress(folderName));
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            LogUtils.e(TAG, "updateEasFolderToNotepad-> exception: %s", e.getClass().getName());
        } catch (Exception exception) {
            LogUtils.e(TAG, "updateEasFolderToNotepad-> Unknown exception: %s",
                    exception.getClass().getName());
        }
    }

    /**
     * removeIf drops every cached record of that account and provider type, whatever its server
     * id.
     */
    private static void removeAccountFolderRecords(String accountName, Uri uri) {
        sFolderRecords.removeIf(values -> matchAccountRecord(accountName, uri, values));
    }

    /**
     * removeIf drops only the records of this one folder (account, server id and provider type).
     */
    private static void removeEasFolderRecords(String accountName, String serverId, Uri uri) {
        sFolderRecords.removeIf(values -> matchEasRecord(accountName, serverId, uri, values));
    }

    /**
     * delete task and note folder to NotePad app.
     *
     * @param context context
     * @param account account
     * @param serverId serverId
     * @param folderUri folderUri
     */
    public static void deleteEasFolder(Context context, Account account, String serverId, Uri folderUri) {
        if (context == null || account == null || serverId == null || folderUri == null) {
            LogUtils.w(TAG, "deleteEasFolderFromNotepad->invalid param");
            return;
        }

        try {
            // The cache entry goes first, inside the try, so a failing delete still leaves the
            // next createEasFolderIfNeeded to re-check the mailbox.
            removeEasFolderRecords(account.emailAddress, serverId, folderUri);
            String where = COLUME_KEY_NAME + STR_EQUAL + STR_QUESTION + STR_AND +
                    COLUME_KEY_TYPE + STR_EQUAL + STR_QUESTION + STR_AND +
                    COLUME_KEY_SERVERID + STR_EQUAL + STR_QUESTION;
            String[] selectArgs = {account.emailAddress, EAS_ACCOUNT_TYPE, serverId};
            context.getContentResolver().delete(folderUri, where, selectArgs);
            LogUtils.i(TAG, "deleteEasFolderFromNotepad->accountName: %s, serverId: %s",
                    HnUtils.maskEmailAddress(account.emailAddress), serverId);
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            LogUtils.e(TAG, "deleteEasFolderFromNotepad-> exception: %s", e.getClass().getName());
        } catch (Exception exception) {
            LogUtils.e(TAG, "deleteEasFolderFromNotepad-> Unknown exception: %s",
                    exception.getClass().getName());
        }
    }
}

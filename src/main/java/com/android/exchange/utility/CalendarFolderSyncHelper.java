/*
 * Keeps local calendar folders and server folders in step in both directions.
 * handleCalendarFolderIfNeeded finds the account's calendars that are new, dirty or deleted and
 * sends a create, delete or update folder operation for each one. Before a delete or update,
 * updateFolder refreshes the folder details from the Mailbox table. The add, delete and update
 * calendar methods work the other way: they append insert, delete or update operations on the
 * account's calendars to a caller's batch list, which the caller applies.
 */
package com.android.exchange.utility;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.AccountServiceProxy;
import com.hihonor.exchange.adapter.EasFolder;
import com.hihonor.exchange.operation.EasFolderCreateOperation;
import com.hihonor.exchange.operation.EasFolderDeleteOperation;
import com.hihonor.exchange.operation.EasFolderUpdateOperation;

import java.util.ArrayList;

public final class CalendarFolderSyncHelper {

    /**
     * Column order fixes the indexes read in handleCalendarFolderIfNeeded: 0 id, 1 display name, 2
     * sync id, 3 dirty, 4 deleted.
     */
    private static final String[] CALENDAR_PROJECTION =
            new String[]{CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Calendars._SYNC_ID,
                    CalendarContract.Calendars.DIRTY,
                    CalendarContract.Calendars.DELETED};

    /**
     * Read by index in updateFolder: 0 mailbox id, 1 display name, 2 parent key, 3 parent server
     * id.
     */
    private static final String[] FOLDER_PROJECTION =
            new String[]{"_id", "displayName",
                    "parentKey", "parentServerId"};

    private CalendarFolderSyncHelper() {
    }

    /**
     * Handle added, deleted or changed local folders
     *
     * @return whether any folder operation succeeded
     */
    public static boolean handleCalendarFolderIfNeeded(final Context context,
                                                       final Account account, final Mailbox mailbox) {
        if (context == null || account == null || mailbox == null) {
            LogUtils.w("CalendarFolderSyncHelper", "cannot handle calendar folders");
            return false;
        }
        // find folders need to be created, deleted or updated
        String where = CalendarContract.Calendars.ACCOUNT_NAME + "=? AND "
                + CalendarContract.Calendars.ACCOUNT_TYPE + "=? AND ("
                + CalendarContract.Calendars._SYNC_ID + " IS NULL OR "
                + CalendarContract.Calendars.DIRTY + "=1 OR "
                + CalendarContract.Calendars.DELETED + "=1)";
        // Fills the two placeholders with the account email and the exchange account type, so only
        // this account's calendars are scanned.
        final String[] bindArgs = new String[]{account.emailAddress, "com.android.email.exchange"};
        // Accumulated with OR, so one successful operation makes the method return true even if
        // later ones fail; for example, a failed create followed by a successful update returns
        // true.
        boolean updated = false;
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                CALENDAR_PROJECTION, where, bindArgs, null)) {
            LogUtils.authQueryCalendarDb("handleCalendarFolderIfNeeded");
            // A null cursor returns false, and try-with-resources does not close a null resource.
            if (cursor == null) {
                return false;
            }
            LogUtils.i("CalendarFolderSyncHelper", "handle calendar folder count " + cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                String serverId = cursor.getString(2);
                // The flags are read as strings and compared with "1", so any other value,
                // including null, counts as false.
                boolean isDirty = "1".equals(cursor.getString(3));
                boolean isDeleted = "1".equals(cursor.getString(4));
                final EasFolder easFolder =
                        new EasFolder(id, name, 13, serverId);
                // No sync id means create, whatever the flags say; otherwise deleted wins over
                // dirty. For example, a row with no sync id and DELETED=1 is created, not deleted.
                if (TextUtils.isEmpty(serverId)) {
                    // A new folder is placed under the mailbox passed in as its parent.
                    easFolder.setParentKey(mailbox.id);
                    easFolder.setParentServerId(mailbox.serverId);
                    updated |= handleCreateCalendarFolder(context, account, easFolder);
                } else {
                    if (isDeleted) {
                        updated |= handleDeleteCalendarFolder(context, account, easFolder);
                    } else {
                        if (isDirty) {
                            updated |= handleUpdateCalendarFolder(context, account, easFolder);
                        } else {
                            // Rows that reach here matched the query but have a sync id and
                            // neither flag equal to "1"; they are logged and skipped.
                            LogUtils.w("CalendarFolderSyncHelper", "should not run this branch");
                        }
                    }
                }
            }
        }
        return updated;
    }

    private static boolean handleCreateCalendarFolder(final Context context, final Account account,
                                                      final EasFolder easFolder) {
        boolean updated = false;
        // A folder without a display name is not sent, and the method returns false.
        if (!TextUtils.isEmpty(easFolder.getDisplayName())) {
            EasFolderCreateOperation createOperation =
                    new EasFolderCreateOperation(context, account, easFolder);
            int result = createOperation.performOperation();
            LogUtils.i("CalendarFolderSyncHelper", "handleCreateCalendarFolder result " + result);
            // A non-negative operation result counts as success and a negative one as failure.
            if (result >= 0) {
                updated = true;
            }
        }
        return updated;
    }

    private static boolean handleDeleteCalendarFolder(final Context context, final Account account,
                                                      final EasFolder easFolder) {
        boolean updated = false;
        if (!TextUtils.isEmpty(easFolder.getServerId())) {
            // refresh the folder's details from the mailbox table
            updateFolder(context, account, easFolder);
            // The account's mailbox of type 6 decides between a server delete and an update.
            Mailbox mailbox =
                    Mailbox.getMailboxByType(context, account.id, 6);
            int result;
            // If the refreshed parent already equals that mailbox's server id, the folder is
            // deleted. Otherwise it is sent as an update that moves it under that mailbox and
            // marks it deleted.
            if (TextUtils.equals(mailbox.serverId, easFolder.getParentServerId())) {
                LogUtils.w("CalendarFolderSyncHelper", "handle delete folder");
                EasFolderDeleteOperation deleteOperation =
                        new EasFolderDeleteOperation(context, account, easFolder);
                result = deleteOperation.performOperation();
            } else {
                easFolder.setParentKey(mailbox.id);
                easFolder.setParentServerId(mailbox.serverId);
                easFolder.setDeleted(true);
                EasFolderUpdateOperation updateOperation =
                        new EasFolderUpdateOperation(context, account, easFolder);
                result = updateOperation.performOperation();
            }
            LogUtils.i("CalendarFolderSyncHelper", "handleDeleteCalendarFolder result " + result);
            if (result >= 0) {
                updated = true;
            }
        }
        return updated;
    }

    private static boolean handleUpdateCalendarFolder(final Context context, final Account account,
                                                      final EasFolder easFolder) {
        boolean updated = false;
        if (!TextUtils.isEmpty(easFolder.getServerId())) {
            // refresh the folder's details from the mailbox table
            updateFolder(context, account, easFolder);
            EasFolderUpdateOperation updateOperation =
                    new EasFolderUpdateOperation(context, account, easFolder);
            int result = updateOperation.performOperation();
            LogUtils.i("CalendarFolderSyncHelper", "handleUpdateCalendarFolder result " + result);
            if (result >= 0) {
                updated = true;
            }
        }
        return updated;
    }

    /**
     * Appends the account name and type to the Calendars URI via CalendarUtilities; all three
     * batch methods target this URI.
     */
    public static Uri getCalendarUri(String email) {
        return CalendarUtilities.appendAccount(CalendarContract.Calendars.CONTENT_URI, email,
                "com.android.email.exchange");
    }

    public static void addCalendarFolder(final String displayName, final String syncId,
                                         final Account account, final Context context, final ArrayList<ContentProviderOperation> ops) {
        if (context == null || account == null || ops == null) {
            LogUtils.w("CalendarFolderSyncHelper", "addCalendarFolder->invalid param");
            return;
        }
        // The account config fetched through this proxy shapes the calendar values built below.
        AccountServiceProxy accountService = new AccountServiceProxy(context);
        // Add the calendar
        ContentValues cv = CalendarUtilities.createCalendarValues(accountService.getAccountConfig(account.id),
                account.emailAddress, displayName, syncId);
        LogUtils.i("CalendarFolderSyncHelper", "addCalendarFolder->calendar insert, cv.size:" + cv.size());
        // An empty value set appends nothing, so ops is left unchanged.
        if (cv.size() > 0) {
            ops.add(ContentProviderOperation.newInsert(getCalendarUri(account.emailAddress))
                    .withValues(cv).build());
            LogUtils.authUpdateCalendarDb("addCalendarFolder");
        }
    }

    public static void deleteCalendarFolder(final String syncId, final Account account,
                                            final ArrayList<ContentProviderOperation> ops) {
        if (account == null || TextUtils.isEmpty(syncId) || ops == null) {
            LogUtils.w("CalendarFolderSyncHelper", "deleteCalendarFolder->invalid param");
            return;
        }
        LogUtils.i("CalendarFolderSyncHelper", "deleteCalendarFolder->calendar folder delete " + syncId);
        // Selects by sync id within the account's calendar URI; the delete runs only when the
        // caller applies ops.
        ops.add(ContentProviderOperation.newDelete(getCalendarUri(account.emailAddress))
                .withSelection(CalendarContract.Calendars._SYNC_ID + "=?", new String[]{syncId})
                .build());
        LogUtils.authDeleteCalendarDb("deleteCalendarFolder");
    }

    public static void updateCalendarFolder(final String displayName, final String syncId,
                                            final Account account,
                                            final ArrayList<ContentProviderOperation> ops) {
        if (account == null || TextUtils.isEmpty(displayName) || TextUtils.isEmpty(syncId)
                || ops == null) {
            LogUtils.w("CalendarFolderSyncHelper", "updateCalendarFolder->invalid param");
            return;
        }
        LogUtils.i("CalendarFolderSyncHelper", "updateCalendarFolder->calendar folder update " + syncId);
        ContentValues contentValues = new ContentValues();
        contentValues.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
        // Clears the dirty flag together with the rename, so the row is not selected as dirty by
        // handleCalendarFolderIfNeeded's query afterwards.
        contentValues.put(CalendarContract.Calendars.DIRTY, "0");
        ops.add(ContentProviderOperation.newUpdate(getCalendarUri(account.emailAddress))
                .withSelection(CalendarContract.Calendars._SYNC_ID + "=?", new String[]{syncId})
                .withValues(contentValues).build());
        LogUtils.authUpdateCalendarDb("updateCalendarFolder");
    }

    /**
     * Copies the id, name and parent from the account's first Mailbox row with the folder's server
     * id. With no match the folder is left unchanged. The old parent is set equal to the new one.
     */
    private static void updateFolder(Context context, Account account, EasFolder folder) {
        // Matches on both server id and account id, so a server id that also exists under another
        // account is not picked up.
        try (Cursor cursor = context.getContentResolver().query(Mailbox.CONTENT_URI,
                FOLDER_PROJECTION, "serverId=? AND accountKey=?",
                new String[]{folder.getServerId(), String.valueOf(account.id)}, null)) {
            LogUtils.authQueryCalendarDb("updateFolder");
            if (cursor == null) {
                return;
            }
            if (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                long parentKey = cursor.getLong(2);
                String parentServerId = cursor.getString(3);
                folder.setMailboxId(id);
                folder.setName(name);
                folder.setParentKey(parentKey);
                folder.setParentServerId(parentServerId);
                folder.setOldParentServerId(parentServerId);
            }
        }
    }
}

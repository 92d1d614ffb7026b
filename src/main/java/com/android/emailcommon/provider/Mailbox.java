/*
 * Models one mailbox row and gathers the static helpers that sync code uses around it. These cover
 * lookups by id, type, server path or account through EmailContent's restoreContents and
 * getFirstLong; cursor queries that the caller must close; type classification that picks a sync
 * authority; and packing mailbox ids into sync extras. Rows map to fields through restore, which
 * reads the twenty CONTENT_PROJECTION columns by position, and through toContentValues, which
 * writes every field except the id. getMailboxForPath and newSystemMailbox return unsaved objects
 * whose type and flags are already set. The Bundle helpers write and read the same keys, so
 * createSyncBundle output reads back through getMailboxIdsFromBundle.
 */
package com.android.emailcommon.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.util.List;
import java.util.Optional;

/**
 * One folder of an account. Types below 64 hold mail; 65 and up are the Exchange calendar,
 * contacts, tasks and notes folders.
 */
public final class Mailbox extends EmailContent implements EmailContent.MailboxColumns {
    public static final String TABLE_NAME = "Mailbox";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI_BASE + "/mailbox");

    /**
     * Mail types stay below TYPE_NOT_EMAIL (64). isSyncableType splits on that bound and treats 65
     * to 82 only through its explicit checks.
     */
    public static final int TYPE_INBOX = 0;
    public static final int TYPE_MAIL = 1;
    public static final int TYPE_PARENT = 2;
    public static final int TYPE_DRAFTS = 3;
    public static final int TYPE_OUTBOX = 4;
    public static final int TYPE_SENT = 5;
    public static final int TYPE_TRASH = 6;
    public static final int TYPE_JUNK = 7;
    public static final int TYPE_SEARCH = 8;
    public static final int TYPE_NOT_EMAIL = 64;
    public static final int TYPE_CALENDAR = 65;
    public static final int TYPE_CONTACTS = 66;
    public static final int TYPE_TASKS = 67;
    public static final int TYPE_NOTES = 70;
    public static final int TYPE_USER_CALENDAR = 81;
    public static final int TYPE_USER_CONTACTS = 82;

    /**
     * These bits are OR-ed into flags; a folder that both holds mail and accepts moved mail has
     * flags 24.
     */
    public static final int FLAG_HOLDS_MAIL = 8;
    public static final int FLAG_ACCEPTS_MOVED_MAIL = 16;

    /** The mailboxes every mail account has; the provider creates them in this order. */
    public static final int[] SYSTEM_MAILBOX_TYPES = {TYPE_INBOX, TYPE_DRAFTS, TYPE_OUTBOX,
            TYPE_SENT, TYPE_TRASH};
    /**
     * This is the same array object as SYSTEM_MAILBOX_TYPES, so changing an element through either
     * name shows through the other.
     */
    public static final int[] systemMailboxTypes = SYSTEM_MAILBOX_TYPES;

    /**
     * restore reads these columns by position: 0 is ID, 6 is TYPE, 12 is FLAG_VISIBLE and 19 is
     * VISIBILITY. Any change here must be matched in restore.
     */
    public static final String[] CONTENT_PROJECTION = {ID, DISPLAY_NAME, SERVER_ID,
            PARENT_SERVER_ID, PARENT_KEY, ACCOUNT_KEY, TYPE, DELIMITER, SYNC_KEY, SYNC_LOOKBACK,
            SYNC_INTERVAL, SYNC_TIME, FLAG_VISIBLE, FLAGS, SYNC_STATUS, UI_SYNC_STATUS, TOTAL_COUNT,
            COLLECTION_ID, SORT_ORDER, VISIBILITY};

    // Sync extras: mailbox ids travel as a count plus one long per id, since sync extras hold
    // only plain values.
    private static final String EXTRA_MAILBOX_COUNT = "__mailboxCount__";
    /**
     * Each id is stored under this prefix plus its index. For example, ids 5 and 9 are written as
     * "__mailboxId0"=5 and "__mailboxId1"=9, with a count of 2.
     */
    private static final String EXTRA_MAILBOX_ID = "__mailboxId";
    /**
     * Neither of these extras is written here. Their readers, isPushOnlyBundle and
     * isAccountOnlyBundle, treat a missing key as false.
     */
    private static final String EXTRA_PUSH_ONLY = "__push_only__";
    private static final String EXTRA_ACCOUNT_ONLY = "__account_only__";

    /**
     * getAuthority maps the Exchange data types to these authorities; mail types fall through to
     * EmailContent.AUTHORITY.
     */
    private static final String AUTHORITY_CALENDAR = "com.android.calendar";
    private static final String AUTHORITY_CONTACTS = "com.android.contacts";
    private static final String AUTHORITY_TASKS = "com.hihonor.provider.calendar.exchange.task";
    private static final String AUTHORITY_NOTES = "com.hihonor.provider.notepad.exchange.note";

    public String displayName;
    public String serverId;
    public String parentServerId;
    /**
     * parentKey stays -1 until a parent row is known. delimiter defaults to '/', and
     * getMailboxForPath splits paths with it.
     */
    public long parentKey = -1;
    public long accountKey;
    public int type;
    public int delimiter = '/';
    public String syncKey;
    public int syncLookback;
    public int syncInterval;
    public long syncTime;
    public boolean flagVisible = true;
    public int flags;
    public String syncStatus;
    public int uiSyncStatus;
    public int totalCount;
    public String collectionId;
    public int sortOrder;
    public int visibility;

    public Mailbox() {
        baseUri = CONTENT_URI;
    }

    public static Mailbox restoreMailboxWithId(Context context, long id) {
        return restoreContentWithId(context, Mailbox.class, CONTENT_URI, CONTENT_PROJECTION, id);
    }

    public static Mailbox restoreMailbox(Context context, long id) {
        return restoreMailboxWithId(context, id);
    }

    public static Mailbox loadMailbox(Context context, long id) {
        return restoreMailboxWithId(context, id);
    }

    public static Mailbox findMailboxById(Context context, long id) {
        return restoreMailboxWithId(context, id);
    }

    /**
     * The first mailbox of the type in the account, or null.
     */
    public static Mailbox restoreMailboxOfType(Context context, long accountId, int type) {
        // The query is ordered by ID, so when several mailboxes share the type, the one with the
        // lowest id is returned.
        List<Mailbox> list = restoreContents(context, Mailbox.class, CONTENT_URI,
                CONTENT_PROJECTION, ACCOUNT_KEY + "=? AND " + TYPE + "=?",
                new String[]{Long.toString(accountId), Integer.toString(type)}, ID);
        return list.isEmpty() ? null : list.get(0);
    }

    public static Mailbox findMailboxByType(Context context, long accountId, int type) {
        return restoreMailboxOfType(context, accountId, type);
    }

    public static Mailbox getMailboxByType(Context context, long accountId, int type) {
        return restoreMailboxOfType(context, accountId, type);
    }

    public static Mailbox[] restoreMailboxesOfType(Context context, long accountId, int type) {
        return restoreContents(context, Mailbox.class, CONTENT_URI, CONTENT_PROJECTION,
                ACCOUNT_KEY + "=? AND " + TYPE + "=?",
                new String[]{Long.toString(accountId), Integer.toString(type)}, ID)
                .toArray(new Mailbox[0]);
    }

    public static List<Mailbox> getMailboxesForAccount(Context context, long accountId) {
        return restoreContents(context, Mailbox.class, CONTENT_URI, CONTENT_PROJECTION,
                ACCOUNT_KEY + "=?", new String[]{Long.toString(accountId)}, ID);
    }

    /**
     * The id of the first mailbox of the type in the account, or -1.
     */
    public static long findMailboxOfType(Context context, long accountId, int type) {
        // Only the ID column is read; -1 is the default passed for when no mailbox matches.
        return getFirstLong(context, CONTENT_URI, ID, ACCOUNT_KEY + "=? AND " + TYPE + "=?",
                new String[]{Long.toString(accountId), Integer.toString(type)}, -1L);
    }

    public static long getMailboxIdByType(Context context, long accountId, int type) {
        return findMailboxOfType(context, accountId, type);
    }

    /**
     * The type of the mailbox, or -1 when it does not exist.
     */
    public static int getMailboxType(Context context, long mailboxId) {
        // The type is read through the row's own URI and narrowed from long to int. The default of
        // -1 stands for a missing row.
        return (int) getFirstLong(context, ContentUris.withAppendedId(CONTENT_URI, mailboxId), TYPE,
                null, null, -1L);
    }

    /**
     * The latest sync time among the account's mailboxes of the type; 0 when none was synced.
     */
    public static long getSyncTime(Context context, long accountId, int type) {
        // The column expression is the SQL aggregate max(), so one value comes back for all
        // matching rows; 0 is the default passed for when there is none.
        return getFirstLong(context, CONTENT_URI, "max(" + SYNC_TIME + ")",
                ACCOUNT_KEY + "=? AND " + TYPE + "=?",
                new String[]{Long.toString(accountId), Integer.toString(type)}, 0L);
    }

    /**
     * The stored mailbox with this server path, or a new unsaved one for it, named after the
     * last path segment.
     */
    public static Mailbox getMailboxForPath(Context context, long accountId, String path) {
        List<Mailbox> list = restoreContents(context, Mailbox.class, CONTENT_URI,
                CONTENT_PROJECTION, ACCOUNT_KEY + "=? AND " + SERVER_ID + "=?",
                new String[]{Long.toString(accountId), path}, ID);
        // A stored row with exactly this server id is preferred over every fallback below.
        if (!list.isEmpty()) {
            return list.get(0);
        }
        // The server's INBOX is the account's local Inbox, which the provider may have made first.
        Mailbox inbox = "INBOX".equalsIgnoreCase(path) ? restoreMailboxOfType(context, accountId, TYPE_INBOX) : null;
        // A path of "Inbox" or "inbox" also lands here, because the check ignores case.
        if (inbox != null) {
            return inbox;
        }
        Mailbox mailbox = new Mailbox();
        mailbox.accountKey = accountId;
        mailbox.serverId = path;
        // With the default '/' delimiter, "Work/Projects" is cut at index 4 and named "Projects".
        // A path with no delimiter keeps its whole text as the name.
        int cut = path.lastIndexOf(mailbox.delimiter);
        mailbox.displayName = cut >= 0 ? path.substring(cut + 1) : path;
        mailbox.type = TYPE_MAIL;
        // New server folders both hold mail and accept moved mail (flags 24). The object is not
        // saved here; the caller must save it.
        mailbox.flags = FLAG_HOLDS_MAIL | FLAG_ACCEPTS_MOVED_MAIL;
        return mailbox;
    }

    /**
     * A new unsaved local system mailbox of the type, e.g. the outbox.
     */
    public static Mailbox newSystemMailbox(Context context, long accountId, int type) {
        Mailbox mailbox = new Mailbox();
        mailbox.accountKey = accountId;
        mailbox.type = type;
        mailbox.displayName = getSystemMailboxName(context, type);
        // Local system mailboxes get an empty server id and the parent marker "-1".
        mailbox.serverId = "";
        mailbox.parentServerId = "-1";
        mailbox.syncInterval = 0;
        mailbox.flagVisible = true;
        mailbox.flags = FLAG_HOLDS_MAIL;
        // Inbox, mail, trash and junk mailboxes end up with flags 24. Drafts, outbox and sent keep
        // only FLAG_HOLDS_MAIL (8), so they do not accept moved mail.
        if (type == TYPE_INBOX || type == TYPE_MAIL || type == TYPE_TRASH || type == TYPE_JUNK) {
            mailbox.flags |= FLAG_ACCEPTS_MOVED_MAIL;
        }
        return mailbox;
    }

    public static String getSystemMailboxName(Context context, int type) {
        // These names are fixed English text. Other types take the typeToString label; for
        // example, 65 gives "Calendar".
        switch (type) {
            case TYPE_INBOX:
                return "Inbox";
            case TYPE_DRAFTS:
                return "Drafts";
            case TYPE_OUTBOX:
                return "Outbox";
            case TYPE_SENT:
                return "Sent";
            case TYPE_TRASH:
                return "Trash";
            case TYPE_JUNK:
                return "Junk";
            default:
                return typeToString(type);
        }
    }

    /**
     * Mailbox ids of the account's children of a server folder, with their type and name.
     */
    public static Optional<Cursor> getChildMailboxesCursor(Context context, long accountId,
            String parentServerId) {
        // This returns every CONTENT_PROJECTION column, not only ids. An empty Optional means the
        // resolver returned null; a present cursor is the caller's to close.
        return Optional.ofNullable(context.getContentResolver().query(CONTENT_URI,
                CONTENT_PROJECTION, ACCOUNT_KEY + "=? AND " + PARENT_SERVER_ID + "=?",
                new String[]{Long.toString(accountId), parentServerId}, null));
    }

    public static Optional<Cursor> queryCursorByServerId(Context context, long accountId,
            String serverId) {
        return Optional.ofNullable(context.getContentResolver().query(CONTENT_URI,
                CONTENT_PROJECTION, ACCOUNT_KEY + "=? AND " + SERVER_ID + "=?",
                new String[]{Long.toString(accountId), serverId}, null));
    }

    /**
     * Ids of the mailboxes that a full sync of the account visits: the synced ones and the outbox.
     */
    public static Cursor queryFullSyncMailboxes(ContentResolver resolver, long accountId) {
        // The query matches rows with a non-zero sync interval, plus the outbox whatever its
        // interval. Only ID_PROJECTION columns come back, in id order, and the caller closes the
        // cursor.
        return resolver.query(CONTENT_URI, ID_PROJECTION, ACCOUNT_KEY + "=? AND (" + SYNC_INTERVAL
                        + "!=0 OR " + TYPE + "=" + TYPE_OUTBOX + ")",
                new String[]{Long.toString(accountId)}, ID);
    }

    public static Cursor queryMailboxesByType(ContentResolver resolver, long accountId, int type) {
        return resolver.query(CONTENT_URI, ID_PROJECTION, ACCOUNT_KEY + "=? AND " + TYPE + "=?",
                new String[]{Long.toString(accountId), Integer.toString(type)}, ID);
    }

    /**
     * Whether the server folder, or a folder above it, is the account's trash.
     */
    public static boolean isInTrash(Context context, long accountId, String serverId) {
        String current = serverId;
        // The depth bound stops on a parent chain that loops.
        for (int depth = 0; depth < 64 && !TextUtils.isEmpty(current); depth++) {
            Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                    new String[]{TYPE, PARENT_SERVER_ID}, ACCOUNT_KEY + "=? AND " + SERVER_ID + "=?",
                    new String[]{Long.toString(accountId), current}, null);
            // A null cursor, or no matching row, ends the walk with the folder counted as not in
            // trash.
            if (cursor == null) {
                return false;
            }
            try {
                if (!cursor.moveToFirst()) {
                    return false;
                }
                if (cursor.getInt(0) == TYPE_TRASH) {
                    return true;
                }
                current = cursor.getString(1);
            } finally {
                // Closing in finally means each of the up to 64 queries releases its cursor,
                // including on the early returns.
                cursor.close();
            }
        }
        return false;
    }

    /**
     * The mailbox types a POP3/IMAP sync visits: POP3 has only its inbox; IMAP syncs the mail
     * folders too when all folders are to be synced. Each sync also sends what waits in the outbox
     * (a send that failed goes again).
     */
    public static int[] getSyncMailboxTypes(boolean syncAllFolders, boolean notPop3) {
        // Both flags must be true to get the longer list; POP3, or IMAP without all folders, gets
        // only inbox and outbox. A new array is built on each call, so a caller may change it.
        if (notPop3 && syncAllFolders) {
            return new int[]{TYPE_INBOX, TYPE_MAIL, TYPE_DRAFTS, TYPE_SENT, TYPE_TRASH, TYPE_JUNK, TYPE_OUTBOX};
        }
        return new int[]{TYPE_INBOX, TYPE_OUTBOX};
    }

    public static boolean isCalendarType(int type) {
        return type == TYPE_CALENDAR || type == TYPE_USER_CALENDAR;
    }

    public static boolean isCalendarRelatedType(int type) {
        return isCalendarType(type);
    }

    public static boolean isContactsType(int type) {
        return type == TYPE_CONTACTS || type == TYPE_USER_CONTACTS;
    }

    /**
     * Types that are not shown as mail folders and sync through their own authority.
     */
    public static boolean isHiddenType(int type) {
        // Only user calendar (81) and user contacts (82) count here; the main calendar (65) and
        // contacts (66) types do not.
        return type == TYPE_USER_CALENDAR || type == TYPE_USER_CONTACTS;
    }

    /**
     * Types that are synced with the server: mail folders but the outbox and search results, and
     * the Exchange data folders.
     */
    public static boolean isSyncableType(int type) {
        if (type < TYPE_NOT_EMAIL) {
            // Below 64, every type syncs except parent (2), outbox (4) and search (8). This
            // includes values with no named constant, such as 9.
            return type != TYPE_OUTBOX && type != TYPE_SEARCH && type != TYPE_PARENT;
        }
        // From 64 up, only the six Exchange data types qualify; 64 itself and unknown values such
        // as 90 return false.
        return isCalendarType(type) || isContactsType(type) || type == TYPE_TASKS
                || type == TYPE_NOTES;
    }

    public boolean isSyncable() {
        return isSyncableType(type);
    }

    public boolean isCalendarMailbox() {
        return isCalendarType(type);
    }

    /**
     * The sync authority that syncs mailboxes of the type.
     */
    public static String getAuthority(int type) {
        // The checks run in order, so 81 reaches the calendar authority through isCalendarType.
        // Any mail type or unknown value gets EmailContent.AUTHORITY.
        if (isCalendarType(type)) {
            return AUTHORITY_CALENDAR;
        } else if (isContactsType(type)) {
            return AUTHORITY_CONTACTS;
        } else if (type == TYPE_TASKS) {
            return AUTHORITY_TASKS;
        } else if (type == TYPE_NOTES) {
            return AUTHORITY_NOTES;
        }
        return EmailContent.AUTHORITY;
    }

    public static String typeToString(int type) {
        switch (type) {
            case TYPE_INBOX:
                return "Inbox";
            case TYPE_MAIL:
                return "Mail";
            case TYPE_PARENT:
                return "Parent";
            case TYPE_DRAFTS:
                return "Drafts";
            case TYPE_OUTBOX:
                return "Outbox";
            case TYPE_SENT:
                return "Sent";
            case TYPE_TRASH:
                return "Trash";
            case TYPE_JUNK:
                return "Junk";
            case TYPE_SEARCH:
                return "Search";
            case TYPE_CALENDAR:
                return "Calendar";
            case TYPE_CONTACTS:
                return "Contacts";
            case TYPE_TASKS:
                return "Tasks";
            case TYPE_NOTES:
                return "Notes";
            case TYPE_USER_CALENDAR:
                return "UserCalendar";
            case TYPE_USER_CONTACTS:
                return "UserContacts";
            default:
                // Unlisted values keep their number visible; for example, 99 gives "Unknown(99)".
                return "Unknown(" + type + ")";
        }
    }

    /** The name a sync folder filter lists the type under. */
    public static String getMailboxTypeName(int type) {
        return typeToString(type);
    }

    public String getTypeName() {
        return typeToString(type);
    }

    public String getTypeString() {
        return typeToString(type);
    }

    public static Bundle createSyncBundle(long mailboxId) {
        Bundle bundle = new Bundle();
        // The single id uses the same layout as a one-element list at index 0, so
        // getMailboxIdsFromBundle reads it back unchanged.
        bundle.putInt(EXTRA_MAILBOX_COUNT, 1);
        bundle.putLong(EXTRA_MAILBOX_ID + 0, mailboxId);
        return bundle;
    }

    public static Bundle createMailboxesSyncBundle(List<Long> mailboxIds) {
        Bundle bundle = new Bundle();
        // An empty list writes a count of 0, which getMailboxIdsFromBundle turns into null.
        bundle.putInt(EXTRA_MAILBOX_COUNT, mailboxIds.size());
        for (int i = 0; i < mailboxIds.size(); i++) {
            bundle.putLong(EXTRA_MAILBOX_ID + i, mailboxIds.get(i));
        }
        return bundle;
    }

    /**
     * The mailbox ids of sync extras, or null when they name none.
     */
    public static long[] getMailboxIdsFromBundle(Bundle bundle) {
        // A missing count reads as 0. A zero or negative count returns null rather than an empty
        // array.
        int count = bundle.getInt(EXTRA_MAILBOX_COUNT, 0);
        if (count <= 0) {
            return null;
        }
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            // Each id is read from the prefix plus its index; a missing key reads as Bundle's
            // default of 0.
            ids[i] = bundle.getLong(EXTRA_MAILBOX_ID + i);
        }
        return ids;
    }

    public static long[] getMailboxIds(Bundle bundle) {
        return getMailboxIdsFromBundle(bundle);
    }

    /** Extras of a sync that only restarts the account's push. */
    public static boolean isPushOnlyBundle(Bundle bundle) {
        return bundle.getBoolean(EXTRA_PUSH_ONLY, false);
    }

    public static boolean isPushOnly(Bundle bundle) {
        return isPushOnlyBundle(bundle);
    }

    public static boolean isPushOnlyExtras(Bundle bundle) {
        return isPushOnlyBundle(bundle);
    }

    public static boolean isMailboxPushOnly(Bundle bundle) {
        return isPushOnlyBundle(bundle);
    }

    /** Extras of a sync of the account's folder list only. */
    public static boolean isAccountOnlyBundle(Bundle bundle) {
        return bundle.getBoolean(EXTRA_ACCOUNT_ONLY, false);
    }

    /**
     * Records the sync state the UI shows for the mailbox (0 idle, 1 user sync, 4 background
     * sync); nothing is written when the UI is not to be updated or there is no mailbox.
     */
    public static void updateSyncStatus(Context context, Mailbox mailbox, int status,
            boolean isUpdateUiSyncStatus) {
        // The method returns before any write when either check fails, leaving both the row and
        // the object unchanged.
        if (mailbox == null || !isUpdateUiSyncStatus) {
            return;
        }
        ContentValues values = new ContentValues();
        // Only the UI_SYNC_STATUS column of the row with mailbox.id is updated. The object's field
        // is set as well so that it matches the row.
        values.put(UI_SYNC_STATUS, status);
        mailbox.uiSyncStatus = status;
        context.getContentResolver().update(ContentUris.withAppendedId(CONTENT_URI, mailbox.id),
                values, null, null);
        LogUtils.d(TABLE_NAME, "updateSyncStatus mailbox:" + mailbox.id + " status:" + status);
    }

    public static void setUiSyncStatus(Context context, Mailbox mailbox, int status,
            boolean isUpdateUiSyncStatus) {
        updateSyncStatus(context, mailbox, status, isUpdateUiSyncStatus);
    }

    @Override
    public void restore(Cursor cursor) {
        baseUri = CONTENT_URI;
        id = cursor.getLong(0);
        displayName = cursor.getString(1);
        serverId = cursor.getString(2);
        parentServerId = cursor.getString(3);
        parentKey = cursor.getLong(4);
        accountKey = cursor.getLong(5);
        type = cursor.getInt(6);
        delimiter = cursor.getInt(7);
        syncKey = cursor.getString(8);
        syncLookback = cursor.getInt(9);
        syncInterval = cursor.getInt(10);
        syncTime = cursor.getLong(11);
        // Only a stored 1 counts as visible; any other value reads as false.
        flagVisible = cursor.getInt(12) == 1;
        flags = cursor.getInt(13);
        syncStatus = cursor.getString(14);
        uiSyncStatus = cursor.getInt(15);
        totalCount = cursor.getInt(16);
        collectionId = cursor.getString(17);
        sortOrder = cursor.getInt(18);
        visibility = cursor.getInt(19);
    }

    @Override
    public ContentValues toContentValues() {
        // ID is left out, so these values never change a row's id.
        ContentValues values = new ContentValues();
        values.put(DISPLAY_NAME, displayName);
        values.put(SERVER_ID, serverId);
        values.put(PARENT_SERVER_ID, parentServerId);
        values.put(PARENT_KEY, parentKey);
        values.put(ACCOUNT_KEY, accountKey);
        values.put(TYPE, type);
        values.put(DELIMITER, delimiter);
        values.put(SYNC_KEY, syncKey);
        values.put(SYNC_LOOKBACK, syncLookback);
        values.put(SYNC_INTERVAL, syncInterval);
        values.put(SYNC_TIME, syncTime);
        values.put(FLAG_VISIBLE, flagVisible);
        values.put(FLAGS, flags);
        values.put(SYNC_STATUS, syncStatus);
        values.put(UI_SYNC_STATUS, uiSyncStatus);
        values.put(TOTAL_COUNT, totalCount);
        values.put(COLLECTION_ID, collectionId);
        values.put(SORT_ORDER, sortOrder);
        values.put(VISIBILITY, visibility);
        return values;
    }

    @Override
    public String toString() {
        return "[Mailbox " + id + " type:" + type + " account:" + accountKey + "]";
    }
}

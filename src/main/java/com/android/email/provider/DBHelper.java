/*
 * Builds and keeps up the provider's SQLite schema. createTables writes all twelve tables, their
 * indexes, and triggers that keep bodies, attachments, message counts, snippet lengths and search
 * text in step with message and body rows. DatabaseHelper runs it when the database file is new.
 * On every writable open, addMissingColumns compares each listed table with the column list its
 * content class publishes and adds what is missing. As a result, columns added to a content class
 * reach existing databases without a version change. onUpgrade only raises a preference flag,
 * which shouldShowEncryptionUpgradeTips reads and clears.
 */
package com.android.email.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.baseutils.LogUtils;
import com.hihonor.cust.HnCustUtils;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * The email provider's database: one table for each kind of content row, named as the content
 * classes name their tables and with their columns.
 */
public final class DBHelper {
    private static final String TAG = "DBHelper";
    static final String DATABASE_NAME = "EmailProvider.db";
    /**
     * SQLiteOpenHelper calls onCreate for a new file and onUpgrade only when a stored database has
     * a lower version than this.
     */
    static final int DATABASE_VERSION = 1;

    private static final String PREFS_NAME = "EmailProviderDb";
    /**
     * Set true by onUpgrade and reset to false by the first shouldShowEncryptionUpgradeTips call
     * that finds it true.
     */
    private static final String PREF_ENCRYPTION_UPGRADE_TIPS = "encryptionUpgradeTips";

    static final String ACCOUNT = "Account";
    static final String HOST_AUTH = "HostAuth";
    static final String MAILBOX = "Mailbox";
    static final String MESSAGE = "Message";
    static final String MESSAGE_UPDATES = "Message_Updates";
    static final String MESSAGE_DELETES = "Message_Deletes";
    static final String BODY = "Body";
    static final String ATTACHMENT = "Attachment";
    static final String POLICY = "Policy";
    static final String QUICK_RESPONSE = "QuickResponse";
    static final String VIP_MEMBER = "VipMember";
    static final String CERT_TRUST = "CertTrust";

    /**
     * First column of every table; with AUTOINCREMENT, SQLite does not reuse the ids of deleted
     * rows.
     */
    private static final String ID = "_id integer primary key autoincrement";

    /**
     * Defaults such as isValidated 1 apply only to rows inserted without that column; columns that
     * addMissingColumns adds later get no default.
     */
    private static final String ACCOUNT_COLUMNS = ID + ", displayName text, emailAddress text, "
            + "syncKey text, syncLookback integer, syncInterval integer, hostAuthKeyRecv integer, "
            + "hostAuthKeySend integer, flags integer, compatibilityUuid text, senderName text, "
            + "ringtoneUri text, protocolVersion text, newMessageCount integer, "
            + "securitySyncKey text, signature text, policyKey integer, pingDuration integer, "
            + "isDefault integer, calendarLookback integer, peakSyncInterval integer, "
            + "peakSyncStartTimeHour integer, peakSyncStartTimeMinute integer, "
            + "peakSyncEndTimeHour integer, peakSyncEndTimeMinute integer, peakSyncDays text, "
            + "peakSyncEnabled integer, isPeakDuration integer, downloadLimit integer, "
            + "syncLimit integer, isManualSyncInRoaming integer, signCertAlias text, "
            + "signingAlgorithm text, encryptCertAlias text, encryptionAlgorithm text, "
            + "isValidated integer default 1";

    private static final String HOST_AUTH_COLUMNS = ID + ", protocol text, address text, "
            + "port integer, flags integer, login text, password text, domain text, pathPrefix text, "
            + "accountKey integer, certAlias text, serverCert blob, credentialKey integer";

    private static final String MAILBOX_COLUMNS = ID + ", displayName text, serverId text, "
            + "parentServerId text, parentKey integer default -1, accountKey integer, "
            + "type integer, delimiter integer, syncKey text, syncLookback integer, "
            + "syncInterval integer, syncTime integer, flagVisible integer default 1, "
            + "flags integer, syncStatus integer, uiSyncStatus integer default 0, "
            + "uiLastSyncResult integer default 0, totalCount integer, collectionId text, "
            + "sortOrder integer, visibility integer, hierarchicalName text, "
            + "lastTouchedTime integer default 0, lastNotifiedMessageKey integer default 0, "
            + "lastNotifiedMessageCount integer default 0, lastFullSyncTime integer default 0, "
            + "messageCount integer default 0";

    /**
     * Shared by Message, Message_Updates and Message_Deletes, which therefore start with the same
     * columns.
     */
    private static final String MESSAGE_COLUMNS = ID + ", displayName text, timeStamp integer, "
            + "subject text, flagRead integer, flagSeen integer, flagLoaded integer, "
            + "flagFavorite integer, flagAttachment integer, flags integer, syncServerId text, "
            + "syncServerTimeStamp integer, clientId text, messageId text, mailboxKey integer, "
            + "accountKey integer, fromList text, toList text, ccList text, bccList text, "
            + "replyToList text, meetingInfo text, snippet text, protocolSearchInfo text, "
            + "chatId text, referencesIds text, sortValue text, displayNameSortKey text, "
            + "subjectSortKey text, subtitleDisplayName text, subtitleSubject text, "
            + "security integer default 0, smimeFlags integer default 0, smimeCachePath text, "
            + "emailPriority integer default 3, loadState integer default 0, "
            + "attachmentSize integer default 0, flagAllAttachmentInline integer default 0, "
            + "syncData text, aggregationId text, snippetCharNum integer default 0";

    private static final String BODY_COLUMNS = ID + ", messageKey integer, htmlContent text, "
            + "textContent text, htmlReply text, textReply text, sourceMessageKey integer, "
            + "introText text, quotedTextStartPos integer, searchContent text";

    private static final String ATTACHMENT_COLUMNS = ID + ", fileName text, mimeType text, "
            + "size integer, contentId text, contentUri text, cachedFile text, messageKey integer, "
            + "location text, encoding text, content text, flags integer, content_bytes blob, "
            + "accountKey integer, uiState integer default 0, uiDestination integer default 0, "
            + "uiDownloadedSize integer default 0, displayName text";

    private static final String POLICY_COLUMNS = ID + ", passwordMode integer, "
            + "passwordMinLength integer, passwordMaxFails integer, passwordHistory integer, "
            + "passwordExpirationDays integer, passwordComplexChars integer, "
            + "passwordRecoveryEnabled integer, simplePasswordAllowed integer, "
            + "maxScreenLockTime integer, requireRemoteWipe integer, requireEncryption integer, "
            + "requireEncryptionExternal integer, requireSdCardEncryption integer, "
            + "requireManualSyncRoaming integer, manualSyncRoaming integer, "
            + "dontAllowCamera integer, dontAllowAttachments integer, "
            + "hasCustomRestriction integer, maxAttachmentSize integer, maxEmailLookback integer, "
            + "maxCalendarLookback integer, flags integer, supported integer, "
            + "unsupportedPolicies text";

    /** The content class whose column list names each table's columns. */
    private static final String[][] TABLE_CLASSES = {
            {ACCOUNT, "com.android.emailcommon.provider.Account"},
            {HOST_AUTH, "com.android.emailcommon.provider.HostAuth"},
            {MAILBOX, "com.android.emailcommon.provider.Mailbox"},
            {MESSAGE, "com.android.emailcommon.provider.EmailContent$Message"},
            {BODY, "com.android.emailcommon.provider.EmailContent$Body"},
            {ATTACHMENT, "com.android.emailcommon.provider.EmailContent$Attachment"},
            {POLICY, "com.android.emailcommon.provider.Policy"},
            {QUICK_RESPONSE, "com.android.emailcommon.provider.QuickResponse"},
    };

    private DBHelper() {
    }

    /**
     * Whether the tip about the upgraded encryption of stored passwords is still to be shown. It
     * is shown once after a database upgrade, so this answers true at most once.
     */
    public static boolean shouldShowEncryptionUpgradeTips(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing preference reads as false, so a database that was only ever created reports no
        // tip.
        boolean show = prefs.getBoolean(PREF_ENCRYPTION_UPGRADE_TIPS, false);
        if (show) {
            prefs.edit().putBoolean(PREF_ENCRYPTION_UPGRADE_TIPS, false).apply();
        }
        return show;
    }

    static void createTables(SQLiteDatabase db) {
        // Called only from onCreate on an empty database; each create statement fails if its table
        // already exists.
        db.execSQL("create table " + ACCOUNT + " (" + ACCOUNT_COLUMNS + ")");
        db.execSQL("create table " + HOST_AUTH + " (" + HOST_AUTH_COLUMNS + ")");
        db.execSQL("create table " + MAILBOX + " (" + MAILBOX_COLUMNS + ")");
        db.execSQL("create table " + MESSAGE + " (" + MESSAGE_COLUMNS + ")");
        // The side tables take the Message columns but none of the indexes or triggers below,
        // which are all on Message, Mailbox or Body.
        db.execSQL("create table " + MESSAGE_UPDATES + " (" + MESSAGE_COLUMNS + ")");
        db.execSQL("create table " + MESSAGE_DELETES + " (" + MESSAGE_COLUMNS + ")");
        db.execSQL("create table " + BODY + " (" + BODY_COLUMNS + ")");
        db.execSQL("create table " + ATTACHMENT + " (" + ATTACHMENT_COLUMNS + ")");
        db.execSQL("create table " + POLICY + " (" + POLICY_COLUMNS + ")");
        db.execSQL("create table " + QUICK_RESPONSE + " (" + ID + ", quickResponse text, accountKey integer)");
        // VipMember and CertTrust have fixed columns and are not in TABLE_CLASSES, so
        // addMissingColumns never alters them.
        db.execSQL("create table " + VIP_MEMBER + " (" + ID + ", accountKey integer, emailAddress text, displayName text)");
        db.execSQL("create table " + CERT_TRUST + " (" + ID + ", serialNumber text)");
        // Indexes on the key columns that rows are looked up by, including messageKey and
        // mailboxKey, which the delete triggers filter on.
        db.execSQL("create index message_mailboxKey on " + MESSAGE + " (mailboxKey)");
        db.execSQL("create index message_accountKey on " + MESSAGE + " (accountKey)");
        db.execSQL("create index mailbox_accountKey on " + MAILBOX + " (accountKey)");
        db.execSQL("create index body_messageKey on " + BODY + " (messageKey)");
        db.execSQL("create index attachment_messageKey on " + ATTACHMENT + " (messageKey)");
        // A deleted message takes its body and attachment rows with it.
        db.execSQL("create trigger message_delete before delete on " + MESSAGE
                + " begin delete from " + BODY + " where messageKey=old._id; delete from "
                + ATTACHMENT + " where messageKey=old._id; end");
        // Each mailbox counts its messages.
        db.execSQL("create trigger message_count_insert after insert on " + MESSAGE
                + " begin update " + MAILBOX + " set messageCount=messageCount+1 where _id=new.mailboxKey; end");
        // A deleted message lowers its mailbox's count; a mailboxKey that matches no mailbox
        // changes nothing.
        db.execSQL("create trigger message_count_delete after delete on " + MESSAGE
                + " begin update " + MAILBOX + " set messageCount=messageCount-1 where _id=old.mailboxKey; end");
        // Moving a message shifts one from the old mailbox's count to the new, e.g. counts 5 and 2
        // become 4 and 3; an update that writes the same mailboxKey fires nothing.
        db.execSQL("create trigger message_count_move after update of mailboxKey on " + MESSAGE
                + " when old.mailboxKey!=new.mailboxKey begin update " + MAILBOX
                + " set messageCount=messageCount-1 where _id=old.mailboxKey; update " + MAILBOX
                + " set messageCount=messageCount+1 where _id=new.mailboxKey; end");
        // The list's search reads how long the snippet is (a full one, 200 characters, leaves more
        // in the body) and the body's text.
        db.execSQL("create trigger message_snippet after insert on " + MESSAGE + " begin update " + MESSAGE
                + " set snippetCharNum=length(new.snippet) where _id=new._id; end");
        // The new snippet's length is stored again, e.g. a 200-character snippet gives 200; a null
        // snippet gives null, since length of null is null.
        db.execSQL("create trigger message_snippet_update after update of snippet on " + MESSAGE + " begin update "
                + MESSAGE + " set snippetCharNum=length(new.snippet) where _id=new._id; end");
        // searchContent takes the plain text and falls back to the HTML only when textContent is
        // null; an empty textContent is kept as it is.
        db.execSQL("create trigger body_search after insert on " + BODY + " begin update " + BODY
                + " set searchContent=ifnull(new.textContent, new.htmlContent) where _id=new._id; end");
        db.execSQL("create trigger body_search_update after update of textContent, htmlContent on " + BODY
                + " begin update " + BODY + " set searchContent=ifnull(new.textContent, new.htmlContent)"
                + " where _id=new._id; end");
        // A deleted mailbox takes its messages with it.
        db.execSQL("create trigger mailbox_delete before delete on " + MAILBOX
                + " begin delete from " + MESSAGE + " where mailboxKey=old._id; delete from "
                + MESSAGE_UPDATES + " where mailboxKey=old._id; delete from " + MESSAGE_DELETES
                + " where mailboxKey=old._id; end");
    }

    /**
     * Adds the columns that a content class names but its table lacks, so the tables keep up with
     * the content classes' column lists.
     */
    static void addMissingColumns(SQLiteDatabase db) {
        // Only the tables listed in TABLE_CLASSES are checked; the two side tables follow Message
        // below.
        for (String[] tableClass : TABLE_CLASSES) {
            Set<String> wanted = contentColumns(tableClass[1]);
            // An empty set means the class could not be loaded or publishes no column list; the
            // table is then left as it is.
            if (wanted.isEmpty()) {
                continue;
            }
            Set<String> present = new HashSet<>();
            try (Cursor cursor = db.rawQuery("pragma table_info(" + tableClass[0] + ")", null)) {
                while (cursor.moveToNext()) {
                    present.add(cursor.getString(1));
                }
            }
            for (String column : wanted) {
                // A column is added only when its name is a plain SQL identifier, because the name
                // is pasted into the alter statement unquoted.
                if (!present.contains(column) && column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                    LogUtils.i(TAG, "addMissingColumns->%s.%s", tableClass[0], column);
                    // The type comes from the name alone, and existing rows hold null in the new
                    // column.
                    String definition = " add column " + column + " " + columnType(column);
                    db.execSQL("alter table " + tableClass[0] + definition);
                    if (MESSAGE.equals(tableClass[0])) {
                        // The side tables keep copies of message rows, so they keep its columns.
                        db.execSQL("alter table " + MESSAGE_UPDATES + definition);
                        db.execSQL("alter table " + MESSAGE_DELETES + definition);
                    }
                }
            }
        }
    }

    private static Set<String> contentColumns(String className) {
        Set<String> columns = new HashSet<>();
        try {
            Class<?> klass = Class.forName(className);
            // Both public static fields are read when present and their columns merged; a field
            // that is not a String array adds nothing.
            for (String name : new String[] {"CONTENT_PROJECTION", "PROJECTION"}) {
                try {
                    Field field = klass.getField(name);
                    Object value = field.get(null);
                    if (value instanceof String[]) {
                        for (String column : (String[]) value) {
                            columns.add(column);
                        }
                    }
                } catch (NoSuchFieldException e) {
                    // The class names its columns under the other name.
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            // A missing class is logged and yields an empty set, which makes addMissingColumns
            // skip the table.
            LogUtils.w(TAG, "contentColumns->%s: %s", className, e.getMessage());
        }
        return columns;
    }

    /** The type of a column added later: numbers for keys, flags, counts, sizes and times. */
    private static String columnType(String column) {
        // Matching ignores case and covers the whole name. uiDownloadedSize ends in size and
        // isDefault starts with is, so both become integer; displayName matches neither and
        // becomes text.
        return column.matches("(?i).*(key|flag|flags|count|size|time|stamp|type|status|state|port"
                + "|lookback|interval|priority|security|limit|enabled)$|^(is|flag).*")
                ? "integer" : "text";
    }

    /** Opens the provider's database, creating its tables the first time. */
    static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * May be null; onCreate checks for that and then skips it.
         */
        private final HnCustDBHelper custHelper;
        private final Context context;

        DatabaseHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
            this.context = context;
            custHelper = HnCustUtils.createObj(HnCustDBHelper.class);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtils.i(TAG, "onCreate->creating the email database");
            // custHelper runs only on a new database, after all the tables exist.
            createTables(db);
            if (custHelper != null) {
                custHelper.updatePolicyTable(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.i(TAG, "onUpgrade->%d to %d", oldVersion, newVersion);
            // No schema change happens here: onOpen runs after onUpgrade on the same open and adds
            // the missing columns. The upgrade only raises the flag for the encryption tip.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(PREF_ENCRYPTION_UPGRADE_TIPS, true).apply();
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // ALTER TABLE needs a writable database; a read-only open skips the column check,
            // which then runs on the next writable open.
            if (!db.isReadOnly()) {
                addMissingColumns(db);
            }
        }
    }
}

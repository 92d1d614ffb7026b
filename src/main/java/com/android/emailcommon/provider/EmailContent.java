/*
 * Maps rows of the email provider's tables to objects: each subclass fixes a table uri in baseUri,
 * fills itself from a cursor by column position in its projection and gives its values back
 * through toContentValues(). The static helpers query through the ContentResolver, turn a null
 * cursor into ProviderUnavailableException, build each row by reflection followed by restore(),
 * and close their cursors in finally blocks. An object stays unsaved while id is NOT_SAVED; save()
 * inserts it and takes the id from the returned uri, while update() needs a saved row. Message
 * saves itself in one batch with its Body and Attachment rows linked by back references, and Body
 * keeps very long texts in UTF-8 byte columns that it reads back on restore.
 */
package com.android.emailcommon.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the rows kept by the email provider: each subclass maps one table, restores itself from
 * a cursor in its projection order and writes itself back through toContentValues().
 */
public abstract class EmailContent {
    /**
     * Every content uri below is built on this authority, and Message.save passes it to
     * applyBatch, so changing it moves every table at once.
     */
    public static final String AUTHORITY = "com.android.email.provider";
    public static final String CONTENT_URI_BASE = "content://" + AUTHORITY;
    public static final String CONTENT_URI_PREFIX = CONTENT_URI_BASE;
    public static final String UI_URI_BASE = CONTENT_URI_BASE + "/ui";
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE);
    /** Target of ContentResolver.call() for provider-wide methods. */
    public static final Uri PROVIDER_URI = CONTENT_URI;
    /** Updating accountCheck/<id> tells the provider that the account's folders were checked. */
    public static final Uri ACCOUNT_CHECK_URI = Uri.parse(CONTENT_URI_BASE + "/accountCheck");
    /** Prefixes for the chat and aggregation views, e.g. authorityUri + "/uichatlist". */
    public static final String authorityUri = CONTENT_URI_BASE;
    public static final String accountAuthorityUri = CONTENT_URI_BASE + "/account";
    public static final String[] ID_PROJECTION = {"_id"};
    /**
     * Single aggregate column read by count(): the cursor has one row whose column 0 is the number
     * of matching rows.
     */
    public static final String[] COUNT_COLUMNS = {"count(*)"};
    /**
     * Id of a row never inserted; isSaved() compares against it, and save() replaces it with the
     * id the provider assigns.
     */
    public static final long NOT_SAVED = -1;

    /**
     * Set once by init() and shared by every instance and static helper.
     */
    private static Context sAppContext;

    /**
     * Table uri of the row; each subclass constructor and restore() set it, and getUri() and
     * save() build on it.
     */
    public Uri baseUri;
    /**
     * Starts at NOT_SAVED, so a newly constructed object counts as unsaved.
     */
    public long id = NOT_SAVED;

    /**
     * Remembers the application context for code that has none at hand.
     */
    public static synchronized void init(Context context) {
        // Only the first call takes effect; later calls keep the stored context. Keeping
        // getApplicationContext() rather than the passed context means an activity handed in here
        // is not the object that stays referenced.
        if (sAppContext == null) {
            sAppContext = context.getApplicationContext();
        }
    }

    protected Uri getBaseUri() {
        return baseUri;
    }

    public Uri getUri() {
        // Appends the id as the last path segment, e.g. base .../message with id 42 gives
        // .../message/42; for an unsaved row this yields .../-1, which is why update() checks
        // isSaved() first.
        return ContentUris.withAppendedId(getBaseUri(), id);
    }

    public boolean isSaved() {
        return id != NOT_SAVED;
    }

    /**
     * Fills the fields from the cursor's current row, reading columns by position in the
     * subclass's projection, so the cursor must come from that projection.
     */
    public abstract void restore(Cursor cursor);

    /**
     * Values for insert or update; the subclasses here leave out _id so the provider assigns it on
     * insert and keeps it on update.
     */
    public abstract ContentValues toContentValues();

    /**
     * Inserts this row and takes the new id; only an unsaved row may be saved.
     */
    public Uri save(Context context) {
        // A second save would insert a duplicate row, so a saved row has to go through update()
        // instead.
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        Uri uri = context.getContentResolver().insert(getBaseUri(), toContentValues());
        if (uri != null) {
            id = Long.parseLong(uri.getPathSegments().get(1));
        }
        return uri;
    }

    public int update(Context context, ContentValues contentValues) {
        // An unsaved row has no uri to update.
        if (!isSaved()) {
            throw new UnsupportedOperationException();
        }
        // Writes only the values passed in, not toContentValues(), and returns the provider's
        // count of changed rows.
        return context.getContentResolver().update(getUri(), contentValues, null, null);
    }

    public static int update(Context context, Uri baseUri, long id, ContentValues contentValues) {
        // For a row known only by its id, without loading it first; returns the number of rows
        // changed.
        return context.getContentResolver().update(ContentUris.withAppendedId(baseUri, id),
                contentValues, null, null);
    }

    public static int delete(Context context, Uri baseUri, long id) {
        return context.getContentResolver().delete(ContentUris.withAppendedId(baseUri, id), null,
                null);
    }

    public static int count(Context context, Uri uri) {
        return count(context, uri, null, null);
    }

    public static int count(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Selection and arguments go to the provider unchanged; null for both counts every row
        // under the uri.
        Cursor cursor = context.getContentResolver().query(uri, COUNT_COLUMNS, selection,
                selectionArgs, null);
        if (cursor == null) {
            // A null cursor is treated as the provider being unavailable, not as a count of zero.
            throw new ProviderUnavailableException();
        }
        try {
            // An empty cursor counts as 0; the cursor is closed on every path, including when
            // getInt throws.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds a row of the given class from the cursor's current position.
     */
    public static <T extends EmailContent> T getContent(Context context, Cursor cursor,
            Class<T> klass) {
        try {
            // Needs an accessible no-argument constructor; the subclasses in this file each
            // declare a public one that sets baseUri before restore() runs.
            T content = klass.getDeclaredConstructor().newInstance();
            content.restore(cursor);
            return content;
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, carrying the class name and the original
            // cause.
            throw new IllegalStateException("cannot create " + klass.getName(), e);
        }
    }

    /**
     * Loads the row with the id, or null when there is none. A null cursor means the provider is
     * gone. A non-null observer is registered on the row's uri.
     */
    public static <T extends EmailContent> T restoreContentWithId(Context context, Class<T> klass,
            Uri contentUri, String[] projection, long id, ContentObserver observer) {
        Uri uri = ContentUris.withAppendedId(contentUri, id);
        ContentResolver resolver = context.getContentResolver();
        // The row is picked by the id in the uri alone, with no further selection.
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor == null) {
            throw new ProviderUnavailableException();
        }
        try {
            // A missing row returns null and registers no observer.
            if (!cursor.moveToFirst()) {
                return null;
            }
            if (observer != null) {
                // Registered for exactly this row's uri; false means changes to uris below it are
                // not reported. The caller owns the registration and has to unregister it.
                resolver.registerContentObserver(uri, false, observer);
            }
            // Only the first row of the cursor is turned into an object.
            return getContent(context, cursor, klass);
        } finally {
            cursor.close();
        }
    }

    public static <T extends EmailContent> T restoreContentWithId(Context context, Class<T> klass,
            Uri contentUri, String[] projection, long id) {
        return restoreContentWithId(context, klass, contentUri, projection, id, null);
    }

    /**
     * Loads all rows matching the selection, in the given order; an empty array when none match.
     */
    static <T extends EmailContent> List<T> restoreContents(Context context, Class<T> klass,
            Uri contentUri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Filled in cursor order, so sortOrder decides the list order; a null sortOrder leaves the
        // order to the provider.
        List<T> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(contentUri, projection, selection,
                selectionArgs, sortOrder);
        if (cursor == null) {
            throw new ProviderUnavailableException();
        }
        try {
            // moveToNext from the initial position before the first row visits every row, and does
            // nothing on an empty cursor.
            while (cursor.moveToNext()) {
                list.add(getContent(context, cursor, klass));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * A sync key that has not yet been replaced by the server's: none at all, or "0".
     */
    public static boolean isInitialSyncKey(String syncKey) {
        // Null, "" and "0" count as initial; any other value, e.g. "1", counts as a key the server
        // has given.
        return TextUtils.isEmpty(syncKey) || "0".equals(syncKey);
    }

    /** Reads one long column of one row, or the default when there is no such row. */
    static long getFirstLong(Context context, Uri uri, String column, String selection,
            String[] selectionArgs, long defaultValue) {
        // Queries that one column alone, so it is always column 0 of the cursor.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection,
                selectionArgs, null);
        if (cursor == null) {
            throw new ProviderUnavailableException();
        }
        try {
            // The default comes back both when no row matches and when the first row holds SQL
            // NULL; rows after the first are ignored.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : defaultValue;
        } finally {
            cursor.close();
        }
    }

    /**
     * Column names shared by rows that mirror a server item: the server's id and its timestamp.
     */
    public interface SyncColumns {
        String ID = "_id";
        String SERVER_ID = "syncServerId";
        String SERVER_TIMESTAMP = "syncServerTimeStamp";
    }

    /**
     * Column names of the account table; the values here must match the provider's schema exactly.
     */
    public interface AccountColumns {
        String ID = "_id";
        String DISPLAY_NAME = "displayName";
        String EMAIL_ADDRESS = "emailAddress";
        String SYNC_KEY = "syncKey";
        String SYNC_LOOKBACK = "syncLookback";
        String SYNC_INTERVAL = "syncInterval";
        String HOST_AUTH_KEY_RECV = "hostAuthKeyRecv";
        String HOST_AUTH_KEY_SEND = "hostAuthKeySend";
        String FLAGS = "flags";
        String IS_DEFAULT = "isDefault";
        String COMPATIBILITY_UUID = "compatibilityUuid";
        String SENDER_NAME = "senderName";
        String RINGTONE_URI = "ringtoneUri";
        String PROTOCOL_VERSION = "protocolVersion";
        String NEW_MESSAGE_COUNT = "newMessageCount";
        String SECURITY_SYNC_KEY = "securitySyncKey";
        String SIGNATURE = "signature";
        String POLICY_KEY = "policyKey";
        String PING_DURATION = "pingDuration";
        String CALENDAR_LOOKBACK = "calendarLookback";
        String PEAK_SYNC_INTERVAL = "peakSyncInterval";
        String PEAK_SYNC_START_TIME_HOUR = "peakSyncStartTimeHour";
        String PEAK_SYNC_START_TIME_MINUTE = "peakSyncStartTimeMinute";
        String PEAK_SYNC_END_TIME_HOUR = "peakSyncEndTimeHour";
        String PEAK_SYNC_END_TIME_MINUTE = "peakSyncEndTimeMinute";
        String PEAK_SYNC_DAYS = "peakSyncDays";
        String PEAK_SYNC_ENABLED = "peakSyncEnabled";
        String IS_PEAK_DURATION = "isPeakDuration";
        String DOWNLOAD_LIMIT = "downloadLimit";
        String SYNC_LIMIT = "syncLimit";
        String IS_MANUAL_SYNC_IN_ROAMING = "isManualSyncInRoaming";
        String SIGN_CERT_ALIAS = "signCertAlias";
        String SIGNING_ALGORITHM = "signingAlgorithm";
        String ENCRYPT_CERT_ALIAS = "encryptCertAlias";
        String ENCRYPTION_ALGORITHM = "encryptionAlgorithm";
        String IS_VALIDATED = "isValidated";
    }

    public interface CertTrustColumns {
        String ID = "_id";
        String SERIAL_NUMBER = "serialNumber";
    }

    /**
     * Message columns; through SyncColumns it also brings _id, syncServerId and
     * syncServerTimeStamp, which Message reads through CONTENT_PROJECTION.
     */
    public interface MessageColumns extends SyncColumns {
        String DISPLAY_NAME = "displayName";
        String TIMESTAMP = "timeStamp";
        String SUBJECT = "subject";
        String FLAG_READ = "flagRead";
        String FLAG_SEEN = "flagSeen";
        String FLAG_LOADED = "flagLoaded";
        String FLAG_FAVORITE = "flagFavorite";
        String FLAG_ATTACHMENT = "flagAttachment";
        String FLAGS = "flags";
        String CLIENT_ID = "clientId";
        String MESSAGE_ID = "messageId";
        String MAILBOX_KEY = "mailboxKey";
        String ACCOUNT_KEY = "accountKey";
        String FROM_LIST = "fromList";
        String TO_LIST = "toList";
        String CC_LIST = "ccList";
        String BCC_LIST = "bccList";
        String REPLY_TO_LIST = "replyToList";
        String MEETING_INFO = "meetingInfo";
        String SNIPPET = "snippet";
        String PROTOCOL_SEARCH_INFO = "protocolSearchInfo";
        String CHAT_ID = "chatId";
        String REFERENCES_IDS = "referencesIds";
        String SORT_VALUE = "sortValue";
        String DISPLAY_NAME_SORT_KEY = "displayNameSortKey";
        String SUBJECT_SORT_KEY = "subjectSortKey";
        String SUBTITLE_DISPLAY_NAME = "subtitleDisplayName";
        String SUBTITLE_SUBJECT = "subtitleSubject";
        String SECURITY = "security";
        String SMIME_FLAGS = "smimeFlags";
        String SMIME_CACHE_PATH = "smimeCachePath";
        String PRIORITY = "emailPriority";
        String LOAD_STATE = "loadState";
        String ATTACHMENT_SIZE = "attachmentSize";
        String FLAG_ALL_ATTACHMENT_INLINE = "flagAllAttachmentInline";
        String PARENT_MESSAGE_KEY = "parentMessageKey";
        String FOLDER_SERVER_ID = "folderServerId";
    }

    /**
     * Columns of the Body table, one row per message, linked to it through messageKey.
     */
    public interface BodyColumns {
        String ID = "_id";
        String MESSAGE_KEY = "messageKey";
        String HTML_CONTENT = "htmlContent";
        String TEXT_CONTENT = "textContent";
        String HTML_REPLY = "htmlReply";
        String TEXT_REPLY = "textReply";
        String SOURCE_MESSAGE_KEY = "sourceMessageKey";
        String INTRO_TEXT = "introText";
        String QUOTED_TEXT_START_POS = "quotedTextStartPos";
        /** A text too long for one cursor window is kept here as UTF-8 instead. */
        String HTML_CONTENT_BYTES = "htmlContentBytes";
        /**
         * Byte counterpart of textContent, filled by putLargeContent the same way as
         * htmlContentBytes.
         */
        String TEXT_CONTENT_BYTES = "textContentBytes";
    }

    /**
     * Columns of the Attachment table; each row points at its message through messageKey and at
     * its account through accountKey.
     */
    public interface AttachmentColumns {
        String ID = "_id";
        String FILENAME = "fileName";
        String MIME_TYPE = "mimeType";
        String SIZE = "size";
        String CONTENT_ID = "contentId";
        String CONTENT_URI_COLUMN = "contentUri";
        String CACHED_FILE = "cachedFile";
        String MESSAGE_KEY = "messageKey";
        String LOCATION = "location";
        String ENCODING = "encoding";
        String CONTENT = "content";
        String FLAGS = "flags";
        String CONTENT_BYTES = "content_bytes";
        String ACCOUNT_KEY = "accountKey";
        String UI_STATE = "uiState";
        String UI_DESTINATION = "uiDestination";
        String UI_DOWNLOADED_SIZE = "uiDownloadedSize";
        String DISPLAY_NAME = "displayName";
        String STORE_DATA = "storeData";
    }

    /**
     * Columns of the mailbox table; type is the column the combined-view selections in Message
     * filter on.
     */
    public interface MailboxColumns {
        String ID = "_id";
        String DISPLAY_NAME = "displayName";
        String SERVER_ID = "serverId";
        String PARENT_SERVER_ID = "parentServerId";
        String PARENT_KEY = "parentKey";
        String ACCOUNT_KEY = "accountKey";
        String TYPE = "type";
        String DELIMITER = "delimiter";
        String SYNC_KEY = "syncKey";
        String SYNC_LOOKBACK = "syncLookback";
        String SYNC_INTERVAL = "syncInterval";
        String SYNC_TIME = "syncTime";
        String FLAG_VISIBLE = "flagVisible";
        String FLAGS = "flags";
        String SYNC_STATUS = "syncStatus";
        String UI_SYNC_STATUS = "uiSyncStatus";
        String TOTAL_COUNT = "totalCount";
        String COLLECTION_ID = "collectionId";
        String SORT_ORDER = "sortOrder";
        String VISIBILITY = "visibility";
    }

    public interface HostAuthColumns {
        String ID = "_id";
        String PROTOCOL = "protocol";
        String ADDRESS = "address";
        String PORT = "port";
        String FLAGS = "flags";
        String LOGIN = "login";
        String PASSWORD = "password";
        String PATH_PREFIX = "pathPrefix";
    }

    public interface PolicyColumns {
        String ID = "_id";
        String PASSWORD_MODE = "passwordMode";
        String PASSWORD_MIN_LENGTH = "passwordMinLength";
        String PASSWORD_MAX_FAILS = "passwordMaxFails";
        String PASSWORD_HISTORY = "passwordHistory";
        String PASSWORD_EXPIRATION_DAYS = "passwordExpirationDays";
        String PASSWORD_COMPLEX_CHARS = "passwordComplexChars";
        String PASSWORD_RECOVERY_ENABLED = "passwordRecoveryEnabled";
        String SIMPLE_PASSWORD_ALLOWED = "simplePasswordAllowed";
        String MAX_SCREEN_LOCK_TIME = "maxScreenLockTime";
        String REQUIRE_ENCRYPTION = "requireEncryption";
        String REQUIRE_ENCRYPTION_EXTERNAL = "requireEncryptionExternal";
        String REQUIRE_SD_CARD_ENCRYPTION = "requireSdCardEncryption";
        String REQUIRE_MANUAL_SYNC_WHEN_ROAMING = "requireManualSyncRoaming";
        String MANUAL_SYNC_ROAMING = "manualSyncRoaming";
        String DONT_ALLOW_CAMERA = "dontAllowCamera";
        String DONT_ALLOW_ATTACHMENTS = "dontAllowAttachments";
        String HAS_CUSTOM_RESTRICTION = "hasCustomRestriction";
        String MAX_ATTACHMENT_SIZE = "maxAttachmentSize";
        String MAX_EMAIL_LOOKBACK = "maxEmailLookback";
        String MAX_CALENDAR_LOOKBACK = "maxCalendarLookback";
        String FLAGS = "flags";
        String SUPPORTED = "supported";
        String UNSUPPORTED_POLICIES = "unsupportedPolicies";
    }

    public interface QuickResponseColumns {
        String ID = "_id";
        String TEXT = "quickResponse";
        String ACCOUNT_KEY = "accountKey";
    }

    /**
     * One mail. Addresses are kept packed as stored; the text and html bodies live in Body and are
     * carried here only while a message is composed or synced.
     */
    public static final class Message extends EmailContent implements MessageColumns {
        /**
         * Qualifies fromList in the VIP subquery of buildMailboxKeySelection, where two tables are
         * in scope.
         */
        public static final String TABLE_NAME = "Message";
        /**
         * Base of a single message uri, message/<id>; the constructor and restore() put it in
         * baseUri.
         */
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/message");
        /**
         * Same uri as CONTENT_URI under a second name.
         */
        public static final Uri CONTENT_ID_URI_BASE = CONTENT_URI;
        /** Messages of mailboxes that sync with a server: changes are tracked for upsync. */
        public static final Uri SYNCED_CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/syncedMessage");
        /** Messages of local-only mailboxes: changes are not tracked. */
        public static final Uri LOCAL_CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/localMessage");
        /** Copies of synced messages changed locally and not yet sent to the server. */
        public static final Uri UPDATED_CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/updatedMessage");
        public static final Uri DELETED_CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/deletedMessage");
        public static final String[] ID_COLUMN_PROJECTION = {"_id"};
        public static final String[] ID_SERVER_ID_PROJECTION = {"_id", SERVER_ID};
        /**
         * The order here is the index order restore() reads by: _id is 0 and folderServerId is 39.
         * Adding or moving a column means shifting the matching cursor index in restore().
         */
        public static final String[] CONTENT_PROJECTION = {"_id", DISPLAY_NAME, TIMESTAMP, SUBJECT,
                FLAG_READ, FLAG_LOADED, FLAG_FAVORITE, FLAG_ATTACHMENT, FLAGS, SERVER_ID, CLIENT_ID,
                MESSAGE_ID, MAILBOX_KEY, ACCOUNT_KEY, FROM_LIST, TO_LIST, CC_LIST, BCC_LIST,
                REPLY_TO_LIST, SERVER_TIMESTAMP, MEETING_INFO, SNIPPET, PROTOCOL_SEARCH_INFO, FLAG_SEEN,
                CHAT_ID, REFERENCES_IDS, SORT_VALUE, DISPLAY_NAME_SORT_KEY, SUBJECT_SORT_KEY,
                SUBTITLE_DISPLAY_NAME, SUBTITLE_SUBJECT, SECURITY, SMIME_FLAGS, SMIME_CACHE_PATH,
                PRIORITY, LOAD_STATE, ATTACHMENT_SIZE, FLAG_ALL_ATTACHMENT_INLINE, PARENT_MESSAGE_KEY,
                FOLDER_SERVER_ID};
        /**
         * Same array as CONTENT_PROJECTION, so restore()'s indices hold for it too.
         */
        public static final String[] PROJECTION = CONTENT_PROJECTION;

        /** Mailbox keys of the combined views (all accounts or one account). */
        private static final long COMBINED_ACCOUNT_ID = 1L << 60;
        /**
         * Fragment keeping only rows whose flagLoaded is 1 or 2; the combined inbox, unread,
         * starred, drafts and VIP views use it, the outbox, sent and trash views do not.
         */
        private static final String LOADED = "flagLoaded IN (1,2)";

        public String displayName;
        public long timeStamp;
        public String subject;
        public boolean flagRead;
        public boolean flagSeen;
        /**
         * An int rather than a boolean because more than two values occur; LOADED matches 1 and 2.
         */
        public int flagLoaded;
        public boolean flagFavorite;
        public boolean flagAttachment;
        public int flags;
        /**
         * The message's id on the server, stored as syncServerId.
         */
        public String serverId;
        public long serverTimeStamp;
        public String clientId;
        public String messageId;
        public long mailboxKey;
        public long accountKey;
        /**
         * Address lists are stored as packed strings exactly as held here; the transient Address
         * lists further down are separate fields and are never written back by toContentValues().
         */
        public String from;
        public String to;
        public String cc;
        public String bcc;
        public String replyTo;
        /**
         * Kept in packed form; PackedString reads its key/value entries.
         */
        public String meetingInfo;
        public String snippet;
        public String protocolSearchInfo;
        public String chatId;
        public String referencesIds;
        public String sortValue;
        public String displayNameSortKey;
        public String subjectSortKey;
        public String subtitleDisplayName;
        public String subtitleSubject;
        /** Bits: 0x01 S/MIME, 0x02 signed, 0x04 verified, 0x08 unverified, 0x10 encrypted,
         * 0x20 decrypted, 0x40 decrypt failed. */
        public int security;
        public int smimeFlags;
        public String smimeCachePath;
        /** 1 high, 3 normal (DBHelper's default, for mail that gives none), 5 low. */
        public int priority = 3;
        public int loadState;
        public long attachmentSize;
        public boolean allAttachmentsInline;
        /** For a message of a type 8 mailbox, the key of the mailbox the server keeps it in. */
        public long parentMessageKey;
        /** The server id of the folder the message is fetched from, when not its mailbox's. */
        public String folderServerId;

        // Carried while composing or syncing, not stored in this row.
        public transient String text;
        public transient String html;
        public transient String textReply;
        public transient String htmlReply;
        public transient String introText;
        /**
         * Written to the body by addSaveOps every time, 0 included.
         */
        public transient int quotedTextStartPos;
        /**
         * Written to the body as sourceMessageKey only when it is not 0.
         */
        public transient long sourceKey;
        public transient String quotedText;
        public transient String inReplyTo;
        public transient String references;
        /**
         * Inserted with a new message by addSaveOps and given their ids back by save(); ignored
         * when the message is already saved.
         */
        public transient ArrayList<Attachment> attachments;
        public transient ArrayList<Address> toAddresses;
        public transient ArrayList<Address> ccAddresses;
        public transient ArrayList<Address> bccAddresses;
        public transient ArrayList<Address> draftTo;
        public transient ArrayList<Address> draftCc;
        public transient ArrayList<Address> draftBcc;
        public transient String content;
        /**
         * Sender the S/MIME choice was made for; isSmimeDirty compares it with from.
         */
        public transient String smimeFrom;
        public transient byte[] smimeData;
        public transient String filePath;
        public transient int inlineAttachmentCount;
        /** False while the S/MIME content parsed with this message is not yet stored. */
        public transient boolean saved = true;

        public Message() {
            // A new message starts unsaved, with id NOT_SAVED and the message table as base.
            baseUri = CONTENT_URI;
        }

        public static Message restoreMessageWithId(Context context, long id) {
            // Null when no row has the id; ProviderUnavailableException when the provider returns
            // no cursor.
            return restoreContentWithId(context, Message.class, CONTENT_URI, CONTENT_PROJECTION, id);
        }

        public static Message restoreMessage(Context context, long id) {
            return restoreMessageWithId(context, id);
        }

        /**
         * One column of the message row, e.g. its accountKey; -1 when the message is gone.
         */
        public static long getKeyColumnLong(Context context, long messageId, String column) {
            // Queries message/<id> for one column, e.g. accountKey; -1 also comes back when that
            // column is NULL in the row.
            return getFirstLong(context, ContentUris.withAppendedId(CONTENT_URI, messageId), column,
                    null, null, -1L);
        }

        public static int getInboxMessageCount(Context context, long accountId) {
            // Counts every message of the account in type 0 mailboxes, the type the combined inbox
            // view selects, without the LOADED filter; the account id fills both placeholders.
            return count(context, CONTENT_URI, "accountKey=? AND mailboxKey IN (SELECT _id FROM "
                    + Mailbox.TABLE_NAME + " WHERE type=0 AND accountKey=?)",
                    new String[]{Long.toString(accountId), Long.toString(accountId)});
        }

        /**
         * Sync extras that upload one message of the mailbox, e.g. one outbox message.
         */
        public static Bundle createMessageSyncBundle(long mailboxId, long messageId) {
            // Starts from the mailbox's own sync extras and adds the message id under
            // __messageId__.
            Bundle bundle = Mailbox.createSyncBundle(mailboxId);
            bundle.putLong("__messageId__", messageId);
            return bundle;
        }

        /**
         * Extras for a send of one outbox message of the account.
         */
        public static Bundle buildSyncExtras(long accountKey, long messageId) {
            Bundle bundle = new Bundle();
            bundle.putLong("account_id", accountKey);
            bundle.putLong("__messageId__", messageId);
            // "force" and "expedited" are the values of ContentResolver.SYNC_EXTRAS_MANUAL and
            // SYNC_EXTRAS_EXPEDITED, so the framework handles the request as a manual, expedited
            // sync.
            bundle.putBoolean("force", true);
            bundle.putBoolean("expedited", true);
            return bundle;
        }

        /**
         * Selection for a combined view: -2 inbox, -3 unread in inbox, -4 starred, -5 drafts,
         * -6 outbox, -7 sent, -8 trash, -17/-18 VIP senders. An account other than the combined
         * one restricts the result to that account.
         */
        public static String buildMailboxKeySelection(long accountKey, long mailboxKey) {
            // Built from the mailbox key alone first; e.g. account 5 and key -3 give " flagRead=0
            // AND flagLoaded IN (1,2) AND mailboxKey IN (SELECT _id FROM <mailbox table> WHERE
            // type=0) AND accountKey=? " with args [5].
            String clause;
            if (mailboxKey == -2L) {
                clause = LOADED + " AND " + mailboxTypeIs("=0");
            } else if (mailboxKey == -3L) {
                clause = "flagRead=0 AND " + LOADED + " AND " + mailboxTypeIs("=0");
            } else if (mailboxKey == -4L) {
                // Starred leaves out mailbox types 3, 4 and 6, the types the drafts, outbox and
                // trash views select.
                clause = "flagFavorite=1 AND " + LOADED + " AND " + mailboxTypeIs(" NOT IN (3,4,6)");
            } else if (mailboxKey == -5L) {
                clause = LOADED + " AND " + mailboxTypeIs("=3");
            } else if (mailboxKey == -6L) {
                // Outbox, sent and trash skip LOADED, so their rows match whatever flagLoaded
                // holds.
                clause = mailboxTypeIs("=4");
            } else if (mailboxKey == -7L) {
                clause = mailboxTypeIs("=5");
            } else if (mailboxKey == -8L) {
                clause = mailboxTypeIs("=6");
            } else if (mailboxKey == -17L || mailboxKey == -18L) {
                // A message is shown when any VIP member's address occurs, ignoring case,
                // somewhere inside its packed fromList; instr is a substring test, not a
                // comparison of whole addresses.
                clause = LOADED + " AND " + mailboxTypeIs("=0") + " AND EXISTS (SELECT 1 FROM "
                        + "VipMember WHERE instr(lower(" + TABLE_NAME + ".fromList), "
                        + "lower(VipMember.emailAddress)) > 0)";
            } else {
                // Any other key, a real mailbox id included, is matched directly and bound as the
                // first argument.
                clause = "mailboxKey=?";
            }
            // Only negative, combined keys get the account filter, and not when the account is the
            // combined one; e.g. account 5 with key 12 gives just mailboxKey=? with args [12].
            if (accountKey != COMBINED_ACCOUNT_ID && mailboxKey < 0) {
                clause += " AND accountKey=?";
            }
            // Spaces on both sides let callers concatenate the clause with other SQL without
            // adding their own.
            return " " + clause + " ";
        }

        /**
         * The arguments of the selection that {@link #buildMailboxKeySelection} gives for the
         * same keys, in the order of its placeholders.
         */
        public static String[] buildMailboxKeySelectionArgs(long accountKey, long mailboxKey) {
            ArrayList<String> args = new ArrayList<>();
            // Asking with the combined account keeps accountKey=? out, so only the mailboxKey
            // placeholder can show; it appears only in the default branch, where it comes first.
            if (buildMailboxKeySelection(COMBINED_ACCOUNT_ID, mailboxKey).contains("?")) {
                args.add(Long.toString(mailboxKey));
            }
            // Mirrors the account condition in buildMailboxKeySelection, so the account argument
            // always follows the mailbox argument; the two conditions have to change together.
            if (accountKey != COMBINED_ACCOUNT_ID && mailboxKey < 0) {
                args.add(Long.toString(accountKey));
            }
            return args.toArray(new String[0]);
        }

        private static String mailboxTypeIs(String typeCondition) {
            // The condition is pasted after "type" as given, e.g. "=0" gives mailboxKey IN (SELECT
            // _id FROM <mailbox table> WHERE type=0).
            return "mailboxKey IN (SELECT _id FROM " + Mailbox.TABLE_NAME + " WHERE type"
                    + typeCondition + ")";
        }

        /**
         * Puts a text into values; a text too long for one cursor window goes to the bytes column
         * as UTF-8 instead, leaving the text column null.
         */
        public static void putLargeContent(String content, ContentValues values, String column,
                String bytesColumn) {
            // Length counts UTF-16 chars, not bytes: 524288 chars stay in the text column, 524289
            // go to the bytes column. A null content writes null to both columns.
            if (content != null && content.length() > Body.MAX_TEXT_LENGTH) {
                // The text column is nulled so a reader finding it null falls back to the bytes,
                // as Body.largeContent does.
                values.putNull(column);
                values.put(bytesColumn, content.getBytes(StandardCharsets.UTF_8));
            } else {
                values.put(column, content);
                // Clearing the bytes column drops any long copy left from an earlier, longer text.
                values.putNull(bytesColumn);
            }
        }

        @Override
        public void restore(Cursor cursor) {
            // Every column is read by its position in CONTENT_PROJECTION, so the cursor must use
            // that projection or one in the same order.
            baseUri = CONTENT_URI;
            id = cursor.getLong(0);
            displayName = cursor.getString(1);
            timeStamp = cursor.getLong(2);
            subject = cursor.getString(3);
            // Stored booleans are 0 or 1; any value other than 1 reads as false.
            flagRead = cursor.getInt(4) == 1;
            flagLoaded = cursor.getInt(5);
            flagFavorite = cursor.getInt(6) == 1;
            flagAttachment = cursor.getInt(7) == 1;
            flags = cursor.getInt(8);
            serverId = cursor.getString(9);
            clientId = cursor.getString(10);
            messageId = cursor.getString(11);
            mailboxKey = cursor.getLong(12);
            accountKey = cursor.getLong(13);
            from = cursor.getString(14);
            to = cursor.getString(15);
            cc = cursor.getString(16);
            bcc = cursor.getString(17);
            replyTo = cursor.getString(18);
            serverTimeStamp = cursor.getLong(19);
            meetingInfo = cursor.getString(20);
            snippet = cursor.getString(21);
            protocolSearchInfo = cursor.getString(22);
            flagSeen = cursor.getInt(23) == 1;
            chatId = cursor.getString(24);
            referencesIds = cursor.getString(25);
            sortValue = cursor.getString(26);
            displayNameSortKey = cursor.getString(27);
            subjectSortKey = cursor.getString(28);
            subtitleDisplayName = cursor.getString(29);
            subtitleSubject = cursor.getString(30);
            security = cursor.getInt(31);
            smimeFlags = cursor.getInt(32);
            smimeCachePath = cursor.getString(33);
            // Replaces the field default of 3 with whatever the row holds.
            priority = cursor.getInt(34);
            loadState = cursor.getInt(35);
            attachmentSize = cursor.getLong(36);
            allAttachmentsInline = cursor.getInt(37) == 1;
            parentMessageKey = cursor.getLong(38);
            folderServerId = cursor.getString(39);
        }

        @Override
        public ContentValues toContentValues() {
            // Leaves out _id, so an insert gets a fresh id and an update keeps the row's; no
            // transient field is written here.
            ContentValues values = new ContentValues();
            values.put(DISPLAY_NAME, displayName);
            values.put(TIMESTAMP, timeStamp);
            values.put(SUBJECT, subject);
            values.put(FLAG_READ, flagRead);
            values.put(FLAG_SEEN, flagSeen);
            values.put(FLAG_LOADED, flagLoaded);
            values.put(FLAG_FAVORITE, flagFavorite);
            values.put(FLAG_ATTACHMENT, flagAttachment);
            values.put(FLAGS, flags);
            values.put(SERVER_ID, serverId);
            values.put(SERVER_TIMESTAMP, serverTimeStamp);
            values.put(CLIENT_ID, clientId);
            values.put(MESSAGE_ID, messageId);
            values.put(MAILBOX_KEY, mailboxKey);
            values.put(ACCOUNT_KEY, accountKey);
            values.put(FROM_LIST, from);
            values.put(TO_LIST, to);
            values.put(CC_LIST, cc);
            values.put(BCC_LIST, bcc);
            values.put(REPLY_TO_LIST, replyTo);
            values.put(MEETING_INFO, meetingInfo);
            values.put(SNIPPET, snippet);
            values.put(PROTOCOL_SEARCH_INFO, protocolSearchInfo);
            values.put(CHAT_ID, chatId);
            values.put(REFERENCES_IDS, referencesIds);
            values.put(SORT_VALUE, sortValue);
            values.put(DISPLAY_NAME_SORT_KEY, displayNameSortKey);
            values.put(SUBJECT_SORT_KEY, subjectSortKey);
            values.put(SUBTITLE_DISPLAY_NAME, subtitleDisplayName);
            values.put(SUBTITLE_SUBJECT, subtitleSubject);
            values.put(SECURITY, security);
            values.put(SMIME_FLAGS, smimeFlags);
            values.put(SMIME_CACHE_PATH, smimeCachePath);
            values.put(PRIORITY, priority);
            values.put(LOAD_STATE, loadState);
            values.put(ATTACHMENT_SIZE, attachmentSize);
            values.put(FLAG_ALL_ATTACHMENT_INLINE, allAttachmentsInline);
            values.put(PARENT_MESSAGE_KEY, parentMessageKey);
            values.put(FOLDER_SERVER_ID, folderServerId);
            return values;
        }

        /**
         * Saves the message with its body and attachments in one batch. An already saved message
         * is updated in place and only its body is replaced.
         */
        @Override
        public Uri save(Context context) {
            // A fresh list puts the message op at index 0, the body at 1 and attachment i at i +
            // 2, which the result indices below depend on.
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            addSaveOps(ops);
            try {
                // One applyBatch call carries all the operations, so the back references can fill
                // messageKey of the body and attachments from the message insert.
                android.content.ContentProviderResult[] results =
                        context.getContentResolver().applyBatch(AUTHORITY, ops);
                // Only a new message whose insert produced a uri takes ids from the results;
                // otherwise getUri() is returned.
                if (!isSaved() && results.length > 0 && results[0].uri != null) {
                    id = Long.parseLong(results[0].uri.getPathSegments().get(1));
                    if (attachments != null) {
                        for (int i = 0; i < attachments.size(); i++) {
                            // e.g. with two attachments the results are [message, body, att0,
                            // att1], so attachment 0 reads results[2].
                            Uri uri = results[i + 2].uri;
                            if (uri != null) {
                                attachments.get(i).id = Long.parseLong(uri.getPathSegments().get(1));
                                // The provider filled messageKey through the back reference;
                                // copying it here makes the object match its stored row.
                                attachments.get(i).messageKey = id;
                            }
                        }
                    }
                    return results[0].uri;
                }
                return getUri();
            } catch (android.content.OperationApplicationException | android.os.RemoteException e) {
                // A failed batch is logged and reported as null; the message and attachment ids
                // are left as they were.
                LogUtils.w("EmailContent", "Message save failed: " + e.getMessage());
                return null;
            }
        }

        /**
         * Adds the operations that store this message: the message row first, then its body, then
         * its attachments, the last two pointing back at the message row. For a new message the
         * order is [message, body, attachment...].
         */
        public void addSaveOps(ArrayList<ContentProviderOperation> ops) {
            // Decided before any op is added; isSaved() does not change until save() reads the
            // results.
            boolean isNew = !isSaved();
            // Position of the message op in the caller's list, so the back references point at it
            // even when ops already holds other operations.
            int messageIndex = ops.size();
            if (isNew) {
                ops.add(ContentProviderOperation.newInsert(CONTENT_URI)
                        .withValues(toContentValues()).build());
            } else {
                ops.add(ContentProviderOperation.newUpdate(getUri())
                        .withValues(toContentValues()).build());
            }
            // Only fields that are set go into the body values, so on update a null text or html
            // leaves the stored column unchanged.
            ContentValues body = new ContentValues();
            if (text != null) {
                putLargeContent(text, body, BodyColumns.TEXT_CONTENT, BodyColumns.TEXT_CONTENT_BYTES);
            }
            if (html != null) {
                putLargeContent(html, body, BodyColumns.HTML_CONTENT, BodyColumns.HTML_CONTENT_BYTES);
            }
            if (textReply != null) {
                body.put(BodyColumns.TEXT_REPLY, textReply);
            }
            if (htmlReply != null) {
                body.put(BodyColumns.HTML_REPLY, htmlReply);
            }
            if (sourceKey != 0) {
                body.put(BodyColumns.SOURCE_MESSAGE_KEY, sourceKey);
            }
            if (introText != null) {
                body.put(BodyColumns.INTRO_TEXT, introText);
            }
            // Always written, so the body values are never empty.
            body.put(BodyColumns.QUOTED_TEXT_START_POS, quotedTextStartPos);
            if (isNew) {
                ops.add(ContentProviderOperation.newInsert(Body.CONTENT_URI).withValues(body)
                        .withValueBackReference(BodyColumns.MESSAGE_KEY, messageIndex).build());
                if (attachments != null) {
                    for (Attachment att : attachments) {
                        // Each attachment takes the message's account key before its values are
                        // read.
                        att.accountKey = accountKey;
                        ops.add(ContentProviderOperation.newInsert(Attachment.CONTENT_URI)
                                .withValues(att.toContentValues())
                                .withValueBackReference(AttachmentColumns.MESSAGE_KEY, messageIndex)
                                .build());
                    }
                }
            } else {
                // Updates the body rows selected by messageKey; the attachments of a saved message
                // are not touched.
                ops.add(ContentProviderOperation.newUpdate(Body.CONTENT_URI)
                        .withSelection(BodyColumns.MESSAGE_KEY + "=?", new String[]{Long.toString(id)})
                        .withValues(body).build());
            }
        }

        public boolean isSmimeSecured() {
            // Bit 0x01 is set by both setSigned and setEncrypted, so it marks any S/MIME message.
            return (security & 0x01) != 0;
        }

        public boolean isSmimeMessage() {
            return isSmimeSecured();
        }

        public boolean isSmime() {
            return isSmimeSecured();
        }

        /** Whether a body fetch asks the server for the MIME form: for S/MIME messages. */
        public boolean getMimeOption() {
            return isSmimeSecured();
        }

        public boolean isSigned() {
            return (security & 0x02) != 0;
        }

        public boolean isSignedMessage() {
            return isSigned();
        }

        public boolean hasSmimeSignature() {
            return isSigned();
        }

        public boolean isEncrypted() {
            return (security & 0x10) != 0;
        }

        public boolean isEncryptedMessage() {
            return isEncrypted();
        }

        public void setSigned() {
            // Sets S/MIME and signed together; the verification bits are left as they are.
            security |= 0x01 | 0x02;
        }

        public void setEncrypted() {
            security |= 0x01 | 0x10;
        }

        public void markVerified() {
            // Verified and unverified exclude each other: e.g. 0x0B (S/MIME, signed, unverified)
            // becomes 0x07.
            security = (security & ~0x08) | 0x04;
        }

        public void markUnverified() {
            // Clears verified and sets unverified: 0x07 becomes 0x0B.
            security = (security & ~0x04) | 0x08;
        }

        public void markDecrypted() {
            // Decrypted and decrypt failed exclude each other: 0x51 becomes 0x31.
            security = (security & ~0x40) | 0x20;
        }

        public void markDecryptFailed() {
            // Clears decrypted and sets decrypt failed: 0x31 becomes 0x51.
            security = (security & ~0x20) | 0x40;
        }

        /**
         * A draft whose sign or encrypt choice was set for a sender other than the current one.
         */
        public boolean isSmimeDirty() {
            // TextUtils.equals treats two nulls as equal, so a secured draft with neither from nor
            // smimeFrom is not dirty, and a message without bit 0x01 never is.
            return isSmimeSecured() && !TextUtils.equals(smimeFrom, from);
        }

        /**
         * True while the S/MIME content parsed with this message still has to be stored.
         */
        public boolean isNewMessage() {
            // saved starts true, so this is true only after some code clears it.
            return !saved;
        }

        @Override
        public String toString() {
            return "[Message " + id + " mailbox:" + mailboxKey + " account:" + accountKey + "]";
        }
    }

    /**
     * The text and html of one message, kept apart from the Message row.
     */
    public static final class Body extends EmailContent implements BodyColumns {
        public static final String TABLE_NAME = "Body";
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/body");
        /**
         * Indices 9 and 10 hold the byte columns restore() falls back to for html and text.
         */
        public static final String[] CONTENT_PROJECTION = {ID, MESSAGE_KEY, HTML_CONTENT,
                TEXT_CONTENT, HTML_REPLY, TEXT_REPLY, SOURCE_MESSAGE_KEY, INTRO_TEXT,
                QUOTED_TEXT_START_POS, HTML_CONTENT_BYTES, TEXT_CONTENT_BYTES};
        /** Longer texts are stored as bytes, see Message.putLargeContent. */
        static final int MAX_TEXT_LENGTH = 512 * 1024;

        /**
         * Id of the Message row this body belongs to.
         */
        public long messageKey;
        public String htmlContent;
        public String textContent;
        public String htmlReply;
        public String textReply;
        public long sourceKey;
        public String introText;
        public int quotedTextStartPos;

        public Body() {
            baseUri = CONTENT_URI;
        }

        public static Body restoreBodyWithMessageId(Context context, long messageId) {
            // Selects by messageKey and uses only the first row; null when the message has no body
            // row.
            Cursor cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION,
                    MESSAGE_KEY + "=?", new String[]{Long.toString(messageId)}, null);
            if (cursor == null) {
                throw new ProviderUnavailableException();
            }
            try {
                return cursor.moveToFirst() ? getContent(context, cursor, Body.class) : null;
            } finally {
                cursor.close();
            }
        }

        public static Body restoreBodyForMessage(Context context, long messageId) {
            return restoreBodyWithMessageId(context, messageId);
        }

        /**
         * Whether a body row read without its bytes columns lacks the content: both texts are null
         * (a long text is kept in the bytes columns), so it is restored through the provider.
         */
        public static boolean isContentElsewhere(Context context, String htmlContent, String textContent,
                long messageId) {
            return htmlContent == null && textContent == null;
        }

        /** The html of the message's body, or null. */
        public static String restoreBodyHtmlWithMessageId(Context context, long messageId) {
            // Loads the whole body row, byte columns included, and returns just the html.
            Body body = restoreBodyWithMessageId(context, messageId);
            return body != null ? body.htmlContent : null;
        }

        /** The plain text of the message's body, or null. */
        public static String restoreBodyTextWithMessageId(Context context, long messageId) {
            Body body = restoreBodyWithMessageId(context, messageId);
            return body != null ? body.textContent : null;
        }

        private static String largeContent(Cursor cursor, int textIndex, int bytesIndex) {
            // The text column wins when set; the bytes are decoded as UTF-8 only when it is null,
            // as putLargeContent wrote them. Both null gives null.
            String text = cursor.getString(textIndex);
            if (text == null && !cursor.isNull(bytesIndex)) {
                text = new String(cursor.getBlob(bytesIndex), StandardCharsets.UTF_8);
            }
            return text;
        }

        @Override
        public void restore(Cursor cursor) {
            baseUri = CONTENT_URI;
            id = cursor.getLong(0);
            messageKey = cursor.getLong(1);
            // Html pairs column 2 with 9, text pairs column 3 with 10.
            htmlContent = largeContent(cursor, 2, 9);
            textContent = largeContent(cursor, 3, 10);
            htmlReply = cursor.getString(4);
            textReply = cursor.getString(5);
            sourceKey = cursor.getLong(6);
            introText = cursor.getString(7);
            quotedTextStartPos = cursor.getInt(8);
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(MESSAGE_KEY, messageKey);
            // Goes through putLargeContent, so a long html or text lands in its bytes column and
            // the text column of that pair is nulled.
            Message.putLargeContent(htmlContent, values, HTML_CONTENT, HTML_CONTENT_BYTES);
            Message.putLargeContent(textContent, values, TEXT_CONTENT, TEXT_CONTENT_BYTES);
            values.put(HTML_REPLY, htmlReply);
            values.put(TEXT_REPLY, textReply);
            values.put(SOURCE_MESSAGE_KEY, sourceKey);
            values.put(INTRO_TEXT, introText);
            values.put(QUOTED_TEXT_START_POS, quotedTextStartPos);
            return values;
        }
    }

    /**
     * One attachment of a message; contentUri points at the loaded file, cachedFile at a copy
     * made for sending.
     */
    public static final class Attachment extends EmailContent implements AttachmentColumns,
            Parcelable {
        public static final String TABLE_NAME = "Attachment";
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/attachment");
        /** attachment/message/<messageId>: all attachments of one message. */
        public static final Uri MESSAGE_ID_URI = Uri.parse(CONTENT_URI_BASE + "/attachment/message");
        /**
         * accountKey of an attachment not tied to an account; fromJson falls back to it too.
         */
        public static final long NO_ACCOUNT_ID = -1;
        /**
         * The order gives the indices restore() reads by: _id is 0 and storeData is 18.
         */
        public static final String[] CONTENT_PROJECTION = {ID, FILENAME, MIME_TYPE, SIZE,
                CONTENT_ID, CONTENT_URI_COLUMN, CACHED_FILE, MESSAGE_KEY, LOCATION, ENCODING, CONTENT, FLAGS,
                CONTENT_BYTES, ACCOUNT_KEY, UI_STATE, UI_DESTINATION, UI_DOWNLOADED_SIZE, DISPLAY_NAME,
                STORE_DATA};

        public String fileName;
        public String mimeType;
        public long size;
        public String contentId;
        public String contentUri;
        public String cachedFile;
        public long messageKey;
        public int location;
        public String encoding;
        public String content;
        public int flags;
        /**
         * Data held in the row itself; the JSON form does not carry it.
         */
        public byte[] contentBytes;
        /**
         * Replaced by the message's accountKey when the message is saved through addSaveOps.
         */
        public long accountKey = NO_ACCOUNT_ID;
        public int state;
        public int uiDestination;
        public int downloadedSize;
        public String displayName;
        /** What the store finds the attachment's data by, e.g. the IMAP part number "2.1". */
        public String storeData;

        /**
         * Lets the framework rebuild attachments from a Parcel through the Parcel constructor.
         */
        public static final Parcelable.Creator<Attachment> CREATOR =
                new Parcelable.Creator<Attachment>() {
                    @Override
                    public Attachment createFromParcel(Parcel in) {
                        return new Attachment(in);
                    }

                    @Override
                    public Attachment[] newArray(int size) {
                        return new Attachment[size];
                    }
                };

        public Attachment() {
            baseUri = CONTENT_URI;
        }

        /** A stored attachment known by its ids, e.g. to copy its loaded data elsewhere. */
        public Attachment(long id, long accountKey, String fileName, String mimeType) {
            // Runs the no-argument constructor first so baseUri is set.
            this();
            this.id = id;
            this.accountKey = accountKey;
            this.fileName = fileName;
            this.mimeType = mimeType;
        }

        /** Reads the fields in the order writeToParcel writes them. */
        public Attachment(Parcel in) {
            // Sets baseUri first, since it is not part of the parcel.
            this();
            id = in.readLong();
            fileName = in.readString();
            mimeType = in.readString();
            size = in.readLong();
            contentId = in.readString();
            contentUri = in.readString();
            cachedFile = in.readString();
            messageKey = in.readLong();
            location = in.readInt();
            encoding = in.readString();
            content = in.readString();
            flags = in.readInt();
            // createByteArray gives null when writeByteArray was handed null, so an absent
            // contentBytes stays absent.
            contentBytes = in.createByteArray();
            accountKey = in.readLong();
            state = in.readInt();
            uiDestination = in.readInt();
            downloadedSize = in.readInt();
            displayName = in.readString();
            storeData = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int parcelFlags) {
            // Field order must match the Parcel constructor exactly; a field added to one side
            // only shifts every later read.
            dest.writeLong(id);
            dest.writeString(fileName);
            dest.writeString(mimeType);
            dest.writeLong(size);
            dest.writeString(contentId);
            dest.writeString(contentUri);
            dest.writeString(cachedFile);
            dest.writeLong(messageKey);
            dest.writeInt(location);
            dest.writeString(encoding);
            dest.writeString(content);
            dest.writeInt(flags);
            dest.writeByteArray(contentBytes);
            dest.writeLong(accountKey);
            dest.writeInt(state);
            dest.writeInt(uiDestination);
            dest.writeInt(downloadedSize);
            dest.writeString(displayName);
            dest.writeString(storeData);
        }

        public static Attachment restoreAttachmentWithId(Context context, long id) {
            return restoreContentWithId(context, Attachment.class, CONTENT_URI, CONTENT_PROJECTION,
                    id);
        }

        public static Attachment[] restoreAttachmentsWithMessageId(Context context, long messageId) {
            // Queries attachment/message/<messageId> with no selection or sort, so the provider
            // decides the order; an empty array when the message has none.
            List<Attachment> list = restoreContents(context, Attachment.class,
                    ContentUris.withAppendedId(MESSAGE_ID_URI, messageId), CONTENT_PROJECTION, null,
                    null, null);
            return list.toArray(new Attachment[0]);
        }

        /**
         * For a forward all attachments of the source message; for a reply only the inline ones,
         * the images its quoted html shows.
         */
        public static Attachment[] restoreAttachmentsWithMessageId(Context context, long messageId,
                boolean isForward) {
            List<Attachment> result = new ArrayList<>();
            for (Attachment att : restoreAttachmentsWithMessageId(context, messageId)) {
                // A reply keeps only attachments with a non-empty contentId; e.g. of a picture
                // with cid image001 and a PDF without one, only the picture is kept.
                if (isForward || !TextUtils.isEmpty(att.contentId)) {
                    result.add(att);
                }
            }
            return result.toArray(new Attachment[0]);
        }

        public static Attachment[] getAttachments(Context context, long messageId) {
            return restoreAttachmentsWithMessageId(context, messageId);
        }

        public static Attachment[] getAttachmentsForMessage(Context context, long messageId) {
            return restoreAttachmentsWithMessageId(context, messageId);
        }

        public static Attachment[] getAttachmentsWithMessageId(Context context, long messageId) {
            return restoreAttachmentsWithMessageId(context, messageId);
        }

        /**
         * Stores the attachments of a draft in the message row's "attachments" column, the same
         * JSON form as toJsonString.
         */
        public static String serializeAttachments(List<Attachment> attachments) {
            return toJsonString(attachments);
        }

        public static String toJsonString(List<Attachment> attachments) {
            // Null or empty input gives "[]".
            JSONArray array = new JSONArray();
            if (attachments != null) {
                for (Attachment att : attachments) {
                    array.put(att.toJson());
                }
            }
            return array.toString();
        }

        public static List<Attachment> fromJsonArray(String json) {
            List<Attachment> list = new ArrayList<>();
            // Null or empty input gives an empty list rather than a parse error.
            if (TextUtils.isEmpty(json)) {
                return list;
            }
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(fromJson(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // A parse failure is logged and the entries read before it are returned; the later
                // ones are dropped.
                LogUtils.w("EmailContent", "fromJsonArray: bad attachment json " + e.getMessage());
            }
            return list;
        }

        private JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                // Android's JSONObject removes a key put with a null value, so null fields are
                // simply absent from the JSON; contentBytes is never written.
                object.put(ID, id);
                object.put(FILENAME, fileName);
                object.put(MIME_TYPE, mimeType);
                object.put(SIZE, size);
                object.put(CONTENT_ID, contentId);
                object.put(CONTENT_URI_COLUMN, contentUri);
                object.put(CACHED_FILE, cachedFile);
                object.put(MESSAGE_KEY, messageKey);
                object.put(LOCATION, location);
                object.put(CONTENT, content);
                object.put(ENCODING, encoding);
                object.put(FLAGS, flags);
                object.put(ACCOUNT_KEY, accountKey);
                object.put(UI_STATE, state);
                object.put(UI_DESTINATION, uiDestination);
                object.put(UI_DOWNLOADED_SIZE, downloadedSize);
                object.put(DISPLAY_NAME, displayName);
                object.put(STORE_DATA, storeData);
            } catch (JSONException e) {
                LogUtils.w("EmailContent", "toJson: " + e.getMessage());
            }
            return object;
        }

        private static Attachment fromJson(JSONObject object) {
            Attachment att = new Attachment();
            // Absent keys fall back to the defaults of a new Attachment: NOT_SAVED for id,
            // NO_ACCOUNT_ID for accountKey, 0 for numbers and null for strings.
            att.id = object.optLong(ID, NOT_SAVED);
            att.fileName = object.optString(FILENAME, null);
            att.mimeType = object.optString(MIME_TYPE, null);
            att.size = object.optLong(SIZE);
            att.contentId = object.optString(CONTENT_ID, null);
            att.contentUri = object.optString(CONTENT_URI_COLUMN, null);
            att.cachedFile = object.optString(CACHED_FILE, null);
            att.messageKey = object.optLong(MESSAGE_KEY);
            att.location = object.optInt(LOCATION);
            att.content = object.optString(CONTENT, null);
            att.encoding = object.optString(ENCODING, null);
            att.flags = object.optInt(FLAGS);
            att.accountKey = object.optLong(ACCOUNT_KEY, NO_ACCOUNT_ID);
            att.state = object.optInt(UI_STATE);
            att.uiDestination = object.optInt(UI_DESTINATION);
            att.downloadedSize = object.optInt(UI_DOWNLOADED_SIZE);
            att.displayName = object.optString(DISPLAY_NAME, null);
            att.storeData = object.optString(STORE_DATA, null);
            return att;
        }

        public String getContentUri() {
            return contentUri;
        }

        public void setContentUri(String contentUri) {
            this.contentUri = contentUri;
        }

        public String getCachedFilePath() {
            return cachedFile;
        }

        public void setCachedFilePath(String cachedFile) {
            this.cachedFile = cachedFile;
        }

        /** The cached copy as a file uri, or null when there is none. */
        public String getCachedFileUri() {
            return TextUtils.isEmpty(cachedFile) ? null : Uri.fromFile(new File(cachedFile)).toString();
        }

        /** The path of a file uri, or null for any other content. */
        public String getFilePath() {
            if (contentUri == null) {
                return null;
            }
            Uri uri = Uri.parse(contentUri);
            return "file".equals(uri.getScheme()) ? uri.getPath() : null;
        }

        /** The uri to read the data from: the loaded content, else the cached copy. */
        public String getLocalUri() {
            // An empty contentUri counts as absent, so the cached copy is used, and null comes
            // back when neither is set.
            return !TextUtils.isEmpty(contentUri) ? contentUri : getCachedFileUri();
        }

        /** What an html img tag refers to this inline attachment by, e.g. "cid:image001". */
        public String getHtmlSrc() {
            return "cid:" + contentId;
        }

        /**
         * Whether the data has been loaded: its content uri opens.
         */
        public boolean isSaved(Context context) {
            // Overloads EmailContent.isSaved(): this one tests the data, not whether the row has
            // an id.
            if (TextUtils.isEmpty(contentUri)) {
                return false;
            }
            try {
                // Opening the stream shows the uri resolves and can be read; it is closed at once
                // without reading.
                java.io.InputStream in =
                        context.getContentResolver().openInputStream(Uri.parse(contentUri));
                if (in == null) {
                    return false;
                }
                in.close();
                return true;
            } catch (java.io.IOException | SecurityException | IllegalArgumentException e) {
                return false;
            }
        }

        /** Whether the data is already on the device: its content uri opens. */
        public boolean isCached(Context context) {
            // Same test as isSaved(Context).
            return isSaved(context);
        }

        @Override
        public void restore(Cursor cursor) {
            // Positions follow CONTENT_PROJECTION.
            baseUri = CONTENT_URI;
            id = cursor.getLong(0);
            fileName = cursor.getString(1);
            mimeType = cursor.getString(2);
            size = cursor.getLong(3);
            contentId = cursor.getString(4);
            contentUri = cursor.getString(5);
            cachedFile = cursor.getString(6);
            messageKey = cursor.getLong(7);
            location = cursor.getInt(8);
            encoding = cursor.getString(9);
            content = cursor.getString(10);
            flags = cursor.getInt(11);
            // getBlob returns null for a NULL column, so contentBytes may be null after restore.
            contentBytes = cursor.getBlob(12);
            accountKey = cursor.getLong(13);
            state = cursor.getInt(14);
            uiDestination = cursor.getInt(15);
            downloadedSize = cursor.getInt(16);
            displayName = cursor.getString(17);
            storeData = cursor.getString(18);
        }

        @Override
        public ContentValues toContentValues() {
            // Leaves out _id, like the other tables here, so the provider assigns it.
            ContentValues values = new ContentValues();
            values.put(FILENAME, fileName);
            values.put(MIME_TYPE, mimeType);
            values.put(SIZE, size);
            values.put(CONTENT_ID, contentId);
            values.put(CONTENT_URI_COLUMN, contentUri);
            values.put(CACHED_FILE, cachedFile);
            values.put(MESSAGE_KEY, messageKey);
            values.put(LOCATION, location);
            values.put(ENCODING, encoding);
            values.put(CONTENT, content);
            values.put(FLAGS, flags);
            values.put(CONTENT_BYTES, contentBytes);
            values.put(ACCOUNT_KEY, accountKey);
            values.put(UI_STATE, state);
            values.put(UI_DESTINATION, uiDestination);
            values.put(UI_DOWNLOADED_SIZE, downloadedSize);
            values.put(DISPLAY_NAME, displayName);
            values.put(STORE_DATA, storeData);
            return values;
        }

        @Override
        public String toString() {
            return "[Attachment " + id + " message:" + messageKey + " " + mimeType + " " + size + "]";
        }
    }
}

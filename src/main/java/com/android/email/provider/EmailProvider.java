package com.android.email.provider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.webkit.MimeTypeMap;

import com.android.baseutils.LogUtils;
import com.android.email.NotificationController;
import com.android.email.Preferences;
import com.android.email.service.AttachmentService;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.EmailServiceStatus;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.TextUtilities;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.preferences.FolderPreferences;
import com.android.mail.providers.UIProvider$CursorStatus;
import com.android.mail.utils.NotificationUtils;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.email.searchservice.IndexUtil;
import com.hihonor.email.utils.ExchangeMessgeUtil;
import com.hihonor.email.utils.SearchUtil;
import com.hihonor.emailcommon.providers.MailboxCache;
import com.hihonor.emailcommon.utility.ChatUtils;
import com.hihonor.emailcommon.utility.FetchMessageUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.EmailProviderSortUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mail data of the app: accounts, their server settings, mailboxes, messages with bodies and
 * attachments, policies, quick responses and VIP members, kept in one SQLite database. Besides
 * the tables of the content classes it answers the "ui" URIs that the mail screens read, in the
 * columns of {@link com.android.mail.providers.UIProvider}, and their writes (read, star, move,
 * delete, drafts and sending).
 */
public class EmailProvider extends ContentProvider {
    private static final String TAG = "EmailProvider";
    public static final String AUTHORITY = EmailContent.AUTHORITY;
    private static final String BASE = "content://" + AUTHORITY + "/";

    /** Account id of the view of all accounts together. */
    public static final long COMBINED_ACCOUNT_ID = 0x10000000L;
    /** Mailbox type of the virtual folders of starred and of VIP mail. */
    private static final int VIRTUAL_TYPE_STARRED = 9;
    private static final int VIRTUAL_TYPE_VIP = 99;
    /** The mailbox types whose mail the chat panel lists (uichatlist): the folders that take chat mode. */
    private static final List<Integer> CHAT_TYPES = Arrays.asList(Mailbox.TYPE_INBOX, Mailbox.TYPE_MAIL,
            Mailbox.TYPE_OUTBOX, Mailbox.TYPE_SENT);

    /** The receiver that runs only while there are accounts. */
    private static final String BOOT_RECEIVER = "com.hihonor.email.receiver.BootCompleteReceiver";
    private static final String ACCOUNT_TYPE_EMAIL = "com.android.email";
    private static final String ACCOUNT_TYPE_EXCHANGE = "com.android.email.exchange";

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int ACCOUNT = 0;
    private static final int ACCOUNT_ID = 1;
    private static final int ACCOUNT_PREFERENCE_NAME = 2;
    private static final int ACCOUNT_CHECK = 3;
    private static final int ACCOUNT_BACKUP = 4;
    private static final int HOSTAUTH = 10;
    private static final int HOSTAUTH_ID = 11;
    private static final int MAILBOX = 20;
    private static final int MAILBOX_ID = 21;
    private static final int MESSAGE = 30;
    private static final int MESSAGE_ID = 31;
    private static final int SYNCED_MESSAGE_ID = 32;
    private static final int UPDATED_MESSAGE = 33;
    private static final int UPDATED_MESSAGE_ID = 34;
    private static final int DELETED_MESSAGE = 35;
    private static final int DELETED_MESSAGE_ID = 36;
    private static final int BODY = 40;
    private static final int BODY_ID = 41;
    private static final int ATTACHMENT = 50;
    private static final int ATTACHMENT_ID = 51;
    private static final int ATTACHMENTS_MESSAGE_ID = 52;
    private static final int ATTACHMENT_CACHED_FILE = 53;
    private static final int ATTACHMENT_LIST = 54;
    private static final int POLICY = 60;
    private static final int POLICY_ID = 61;
    private static final int QUICK_RESPONSE = 70;
    private static final int QUICK_RESPONSE_ID = 71;
    private static final int QUICK_RESPONSE_ACCOUNT_ID = 72;
    private static final int VIP_MEMBER = 80;
    private static final int VIP_MEMBER_ID = 81;
    private static final int UI_VIP_MEMBER = 82;
    private static final int CERT_TRUST = 90;
    private static final int CERT_TRUST_ID = 91;
    private static final int UI_ACCOUNTS = 100;
    private static final int UI_ACCOUNT = 101;
    private static final int UI_FOLDERS = 102;
    private static final int UI_FULL_FOLDERS = 103;
    private static final int UI_SUBFOLDERS = 104;
    private static final int UI_FOLDER = 105;
    private static final int UI_MESSAGES = 106;
    private static final int UI_MESSAGE = 107;
    private static final int UI_CONVERSATION = 108;
    private static final int UI_ATTACHMENTS = 109;
    private static final int UI_ATTACHMENT = 110;
    private static final int UI_REFRESH = 111;
    private static final int DRAWER_ALL_FOLDERS = 112;
    private static final int GLOBAL_SEARCH = 113;
    private static final int GLOBAL_SEARCH_ID = 114;
    private static final int VOICE_SEARCH = 115;
    private static final int SYNC_DATA_FOR_SEARCH = 116;
    private static final int UI_CHAT_LIST = 117;

    /** Table of each raw match, by match / 10. */
    private static final String[] TABLES = {DBHelper.ACCOUNT, DBHelper.HOST_AUTH, DBHelper.MAILBOX,
            DBHelper.MESSAGE, DBHelper.BODY, DBHelper.ATTACHMENT, DBHelper.POLICY,
            DBHelper.QUICK_RESPONSE, DBHelper.VIP_MEMBER, DBHelper.CERT_TRUST};

    /** Roots of the URIs whose cursors change when any mail data changes. */
    private static final String[] UI_NOTIFY_ROOTS = {"uiaccts", "uiaccount", "uifolders",
            "uifullfolders", "uisubfolders", "uifolder", "uimessages", "uimessage",
            "uiconversation", "uiattachments", "uiattachment", "uivipmember", "drawer", "uichatlist"};

    static {
        MATCHER.addURI(AUTHORITY, "account", ACCOUNT);
        MATCHER.addURI(AUTHORITY, "account/#", ACCOUNT_ID);
        MATCHER.addURI(AUTHORITY, "account/accountPreferenceName", ACCOUNT_PREFERENCE_NAME);
        MATCHER.addURI(AUTHORITY, "accountCheck/#", ACCOUNT_CHECK);
        MATCHER.addURI(AUTHORITY, "accountBackup", ACCOUNT_BACKUP);
        MATCHER.addURI(AUTHORITY, "hostauth", HOSTAUTH);
        MATCHER.addURI(AUTHORITY, "hostauth/#", HOSTAUTH_ID);
        MATCHER.addURI(AUTHORITY, "mailbox", MAILBOX);
        MATCHER.addURI(AUTHORITY, "mailbox/#", MAILBOX_ID);
        MATCHER.addURI(AUTHORITY, "message", MESSAGE);
        MATCHER.addURI(AUTHORITY, "message/#", MESSAGE_ID);
        MATCHER.addURI(AUTHORITY, "localMessage", MESSAGE);
        MATCHER.addURI(AUTHORITY, "localMessage/#", MESSAGE_ID);
        MATCHER.addURI(AUTHORITY, "syncedMessage", MESSAGE);
        MATCHER.addURI(AUTHORITY, "syncedMessage/#", SYNCED_MESSAGE_ID);
        MATCHER.addURI(AUTHORITY, "updatedMessage", UPDATED_MESSAGE);
        MATCHER.addURI(AUTHORITY, "updatedMessage/#", UPDATED_MESSAGE_ID);
        MATCHER.addURI(AUTHORITY, "deletedMessage", DELETED_MESSAGE);
        MATCHER.addURI(AUTHORITY, "deletedMessage/#", DELETED_MESSAGE_ID);
        MATCHER.addURI(AUTHORITY, "body", BODY);
        MATCHER.addURI(AUTHORITY, "body/#", BODY_ID);
        MATCHER.addURI(AUTHORITY, "attachment", ATTACHMENT);
        MATCHER.addURI(AUTHORITY, "attachment/#", ATTACHMENT_ID);
        MATCHER.addURI(AUTHORITY, "attachment/message/#", ATTACHMENTS_MESSAGE_ID);
        MATCHER.addURI(AUTHORITY, "attachment/cachedFile", ATTACHMENT_CACHED_FILE);
        MATCHER.addURI(AUTHORITY, "attachment/attachmentlist", ATTACHMENT_LIST);
        MATCHER.addURI(AUTHORITY, "policy", POLICY);
        MATCHER.addURI(AUTHORITY, "policy/#", POLICY_ID);
        MATCHER.addURI(AUTHORITY, "quickresponse", QUICK_RESPONSE);
        MATCHER.addURI(AUTHORITY, "quickresponse/#", QUICK_RESPONSE_ID);
        MATCHER.addURI(AUTHORITY, "quickresponse/account/#", QUICK_RESPONSE_ACCOUNT_ID);
        MATCHER.addURI(AUTHORITY, "vipmember", VIP_MEMBER);
        MATCHER.addURI(AUTHORITY, "vipmember/#", VIP_MEMBER_ID);
        MATCHER.addURI(AUTHORITY, "uivipmember", UI_VIP_MEMBER);
        MATCHER.addURI(AUTHORITY, "certtrust", CERT_TRUST);
        MATCHER.addURI(AUTHORITY, "certtrust/#", CERT_TRUST_ID);
        MATCHER.addURI(AUTHORITY, "uiaccts", UI_ACCOUNTS);
        MATCHER.addURI(AUTHORITY, "uiaccount/#", UI_ACCOUNT);
        MATCHER.addURI(AUTHORITY, "uifolders/#", UI_FOLDERS);
        MATCHER.addURI(AUTHORITY, "uifullfolders/#", UI_FULL_FOLDERS);
        MATCHER.addURI(AUTHORITY, "uisubfolders/#", UI_SUBFOLDERS);
        MATCHER.addURI(AUTHORITY, "uifolder/#", UI_FOLDER);
        MATCHER.addURI(AUTHORITY, "uimessages/#", UI_MESSAGES);
        MATCHER.addURI(AUTHORITY, "uimessage/#", UI_MESSAGE);
        MATCHER.addURI(AUTHORITY, "uiconversation/#", UI_CONVERSATION);
        MATCHER.addURI(AUTHORITY, "uiattachments/#", UI_ATTACHMENTS);
        MATCHER.addURI(AUTHORITY, "uiattachment/#", UI_ATTACHMENT);
        MATCHER.addURI(AUTHORITY, "uirefresh/#", UI_REFRESH);
        MATCHER.addURI(AUTHORITY, "drawer/allfolders", DRAWER_ALL_FOLDERS);
        MATCHER.addURI(AUTHORITY, "globalSearch", GLOBAL_SEARCH);
        MATCHER.addURI(AUTHORITY, "globalSearch/#", GLOBAL_SEARCH_ID);
        MATCHER.addURI(AUTHORITY, "hiVoiceSearch", VOICE_SEARCH);
        MATCHER.addURI(AUTHORITY, "synDataForSearch", SYNC_DATA_FOR_SEARCH);
        MATCHER.addURI(AUTHORITY, "uichatlist/#", UI_CHAT_LIST);
    }

    private static volatile CacheArray CACHE = new CacheArray();
    private static volatile EmailProvider instance;
    private static volatile boolean initialized;
    private static volatile boolean checkAccountDeletedEnabled = true;

    private DBHelper.DatabaseHelper helper;
    private HnCustEmailProvider cust;

    // ---------------------------------------------------------------- static helpers

    /** content://AUTHORITY/type/id, the form of every "ui" URI. */
    public static Uri uiUri(String type, long id) {
        return Uri.parse(BASE + type + "/" + id);
    }

    public static Uri buildUri(String type, long id) {
        return uiUri(type, id);
    }

    public static Uri t7(String type, long id) {
        return uiUri(type, id);
    }

    /** The uri whose change redraws every list the provider feeds. */
    public static Uri getNotifyUri() {
        return EmailContent.CONTENT_URI;
    }

    /** The uri an update of which copies the accounts aside; null while the provider is not up. */
    public static Uri getAccountBackupUri() {
        return instance == null ? null : Uri.parse(BASE + "accountBackup");
    }

    /** Virtual mailbox ids put the account in the high and the type in the low 32 bits. */
    public static long getVirtualMailboxId(long accountId, int type) {
        return (accountId << 32) + type;
    }

    public static boolean isVirtualMailbox(long mailboxId) {
        return mailboxId >= 1L << 32;
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public static void setCheckAccountDeletedEnabled(boolean enabled) {
        checkAccountDeletedEnabled = enabled;
    }

    /** Opens the database ahead of the first screen's query. */
    public static void warmUp(Context context) {
        try (Cursor cursor = context.getContentResolver().query(Account.CONTENT_URI,
                EmailContent.ID_PROJECTION, null, null, null)) {
            LogUtils.d(TAG, "warmUp->%d accounts", cursor == null ? -1 : cursor.getCount());
        }
    }

    /** The ids of the accounts, as cached by the provider. */
    public static List<Long> getAccountIds() {
        return CACHE.getAccountIds();
    }

    /** Reads the accounts and their mailboxes into the cache again. */
    public static void refreshAccountCache(Context context) {
        EmailProvider provider = instance;
        if (provider != null) {
            provider.loadCache();
        } else {
            warmUp(context);
        }
    }

    /** After accounts were added or removed: refresh the cache and redraw the account lists. */
    public static void refreshAccountList(Context context) {
        refreshAccountCache(context);
        notifyAccountsChanged(context);
    }

    public static void notifyAccountsChanged(Context context) {
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(Uri.parse(BASE + "uiaccts"), null);
        resolver.notifyChange(Uri.parse(BASE + "uiaccount"), null);
    }

    public static void notifyAccountChanged(Context context) {
        notifyAccountsChanged(context);
        context.getContentResolver().notifyChange(Account.getUiUri(), null);
    }

    /** Turns on the components that only run while there are accounts. */
    public static void enableServices(Context context) {
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, BOOT_RECEIVER),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /** {@link #enableServices} off the calling thread, after an account was added. */
    public static void v6(Context context) {
        final Context app = context.getApplicationContext();
        runInBackground(() -> enableServices(app));
    }

    private static void runInBackground(Runnable runnable) {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public boolean onCreate() {
        Context context = getContext();
        EmailContent.init(context);
        helper = new DBHelper.DatabaseHelper(context, DBHelper.DATABASE_NAME);
        cust = HnCustUtils.createObj(HnCustEmailProvider.class, context);
        if (cust == null) {
            cust = new HnCustEmailProvider(context);
        }
        instance = this;
        return true;
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    private SQLiteDatabase db() {
        SQLiteDatabase database = helper.getWritableDatabase();
        if (!initialized) {
            initialized = true;
            loadCache();
            if (checkAccountDeletedEnabled) {
                final Context context = getContext();
                runInBackground(() -> AccountReconciler.reconcileAccounts(context));
            }
        }
        return database;
    }

    /**
     * Reads the accounts and mailboxes into a new cache that then replaces the old one, so that
     * other threads never see it half read; a failure leaves the cache empty.
     */
    private void loadCache() {
        SQLiteDatabase database = helper.getWritableDatabase();
        CacheArray cache = new CacheArray();
        try {
            fillCache(database, cache);
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "loadCache->%s", e.toString());
            cache.clear();
        }
        CACHE = cache;
    }

    private void fillCache(SQLiteDatabase database, CacheArray cache) {
        try (Cursor accounts = database.rawQuery("select a._id, a.emailAddress, a.syncInterval, "
                + "h.protocol, a.displayName from Account a left join HostAuth h on a.hostAuthKeyRecv=h._id", null)) {
            while (accounts.moveToNext()) {
                long accountId = accounts.getLong(0);
                String protocol = accounts.getString(3);
                LongSparseArray<MailboxCache> mailboxes = new LongSparseArray<>();
                try (Cursor cursor = database.query(DBHelper.MAILBOX, Mailbox.CONTENT_PROJECTION,
                        "accountKey=?", new String[] {String.valueOf(accountId)}, null, null, null)) {
                    while (cursor.moveToNext()) {
                        Mailbox mailbox = EmailContent.getContent(getContext(), cursor, Mailbox.class);
                        mailboxes.put(mailbox.id, CacheArray.createMailboxCache(getContext(), protocol, mailbox));
                    }
                }
                cache.putAccountCache(accountId, accounts.getString(1), accounts.getInt(2),
                        accounts.getString(4), mailboxes);
            }
        }
    }

    // ---------------------------------------------------------------- query

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        if (match < 0 && String.valueOf(uri.getLastPathSegment()).matches("-\\d+")) {
            // An id no row has (-1: none chosen) finds no row; it is no unknown uri.
            return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }
        SQLiteDatabase database = db();
        Cursor cursor;
        switch (match) {
            case ACCOUNT:
            case ACCOUNT_ID: {
                String where = cust.getValidAccountSelection(withId(uri, match == ACCOUNT_ID, selection), ACCOUNT);
                cursor = database.query(DBHelper.ACCOUNT, projection, where,
                        idArgs(uri, match == ACCOUNT_ID, selectionArgs), null, null, sortOrder);
                break;
            }
            case ACCOUNT_PREFERENCE_NAME:
                cursor = queryUiAccounts(database, projection, "a._id=?", selectionArgs);
                break;
            case MESSAGE:
            case MESSAGE_ID:
            case SYNCED_MESSAGE_ID:
            case UPDATED_MESSAGE:
            case UPDATED_MESSAGE_ID:
            case DELETED_MESSAGE:
            case DELETED_MESSAGE_ID: {
                if (match == MESSAGE && selection != null && selection.startsWith("search_message\u0001")) {
                    cursor = searchMessageIds(database, selection.split("\u0001"), sortOrder);
                    break;
                }
                cursor = database.query(messageTable(match), projection,
                        withId(uri, isIdMatch(match), selection), idArgs(uri, isIdMatch(match), selectionArgs),
                        null, null, sortOrder);
                break;
            }
            case ATTACHMENTS_MESSAGE_ID:
                cursor = database.query(DBHelper.ATTACHMENT, projection,
                        and("messageKey=?", selection), idArgs(uri, true, selectionArgs),
                        null, null, sortOrder);
                break;
            case QUICK_RESPONSE_ACCOUNT_ID:
                cursor = database.query(DBHelper.QUICK_RESPONSE, projection,
                        and("accountKey=?", selection), idArgs(uri, true, selectionArgs),
                        null, null, sortOrder);
                break;
            case ATTACHMENT_LIST:
                cursor = database.rawQuery(select(projection, attachmentListColumns())
                        + " from Attachment t join Message m on t.messageKey=m._id where t.uiState=3"
                        + (TextUtils.isEmpty(selection) ? "" : " and (" + selection + ")")
                        + " order by " + (TextUtils.isEmpty(sortOrder) ? "m.timeStamp desc" : sortOrder),
                        selectionArgs);
                break;
            case UI_VIP_MEMBER:
                cursor = database.rawQuery(select(projection, vipMemberColumns()) + " from VipMember"
                        + (TextUtils.isEmpty(selection) ? "" : " where " + selection), selectionArgs);
                break;
            case UI_ACCOUNTS:
                cursor = queryUiAccounts(database, projection, null, null);
                break;
            case UI_ACCOUNT: {
                long id = ContentUris.parseId(uri);
                cursor = id == COMBINED_ACCOUNT_ID ? combinedAccountCursor(database, projection)
                        : queryUiAccounts(database, projection, "a._id=?", new String[] {String.valueOf(id)});
                break;
            }
            case UI_FOLDERS:
            case UI_FULL_FOLDERS: {
                long accountId = ContentUris.parseId(uri);
                if (accountId == COMBINED_ACCOUNT_ID) {
                    cursor = virtualFoldersCursor(database, projection, accountId);
                } else {
                    String where = "mb.accountKey=? and mb.type<" + Mailbox.TYPE_NOT_EMAIL
                            + (match == UI_FOLDERS ? " and mb.flagVisible=1" : "");
                    cursor = database.rawQuery(select(projection, folderColumns())
                            + " from Mailbox mb where " + where + " order by mb.type=1, mb.type, mb.displayName",
                            new String[] {String.valueOf(accountId)});
                }
                break;
            }
            case UI_SUBFOLDERS:
                cursor = database.rawQuery(select(projection, folderColumns())
                        + " from Mailbox mb where mb.parentKey=? order by mb.displayName",
                        new String[] {uri.getLastPathSegment()});
                break;
            case UI_FOLDER: {
                long mailboxId = ContentUris.parseId(uri);
                cursor = isVirtualMailbox(mailboxId) ? virtualFolderCursor(database, projection, mailboxId)
                        : database.rawQuery(select(projection, folderColumns())
                        + " from Mailbox mb where mb._id=?", new String[] {String.valueOf(mailboxId)});
                break;
            }
            case DRAWER_ALL_FOLDERS:
                cursor = database.rawQuery(select(projection, folderColumns())
                        + " from Mailbox mb where mb.type<" + Mailbox.TYPE_NOT_EMAIL
                        + (TextUtils.isEmpty(selection) ? "" : " and (" + selection + ")")
                        + " order by mb.accountKey, mb.type=1, mb.type, mb.displayName", selectionArgs);
                break;
            case UI_MESSAGES: {
                long mailboxId = ContentUris.parseId(uri);
                List<String> args = new ArrayList<>();
                String where = conversationSelection(mailboxId, args);
                if ("false".equals(uri.getQueryParameter("seen"))) {
                    where += " and m.flagSeen=0";
                }
                String serverIds = uri.getQueryParameter("server_id_query");
                if (!TextUtils.isEmpty(serverIds)) {
                    // A list of quoted server ids: "a","b".
                    StringBuilder in = new StringBuilder();
                    for (String serverId : serverIds.split(",")) {
                        in.append(in.length() == 0 ? "?" : ",?");
                        args.add(serverId.trim().replace("\"", ""));
                    }
                    where += " and m.syncServerId in (" + in + ")";
                }
                String query = uri.getQueryParameter("query");
                if (!TextUtils.isEmpty(query)) {
                    // A virtual folder searches under SearchUtil's keys across the accounts (1L << 60):
                    // -4 starred, -18 VIP, -2 the inboxes, -5 to -8 drafts, outbox, sent and trash; the folder's
                    // own selection keeps its account.
                    boolean virtual = isVirtualMailbox(mailboxId);
                    int virtualType = (int) (mailboxId & 0xffffffffL);
                    long accountKey = virtual ? 1L << 60 : DatabaseUtils.longForQuery(database,
                            "select accountKey from Mailbox where _id=?", new String[] {String.valueOf(mailboxId)});
                    long searchKey = !virtual ? mailboxId : virtualType == VIRTUAL_TYPE_STARRED ? -4L
                            : virtualType == VIRTUAL_TYPE_VIP ? -18L : -2L - virtualType;
                    int type = Integer.parseInt(uri.getQueryParameter("searchType"));
                    where += " and m._id in (select _id from Message where " + SearchUtil.buildSearchIdSelection(
                            query, accountKey, searchKey, -1, false, type, database, database) + ")";
                }
                // The folder's chosen sort (a virtual folder's kept in the preferences). The ungrouped orders apply
                // (not the grouped MIN(flagRead), a second min/max that would leave a chat row's message unchosen).
                int folderSortOrder = (int) DatabaseUtils.longForQuery(database, "select coalesce((select sortOrder"
                        + " from Mailbox where _id=?), ?)", new String[] {String.valueOf(mailboxId),
                        String.valueOf(Preferences.getInstance(getContext()).getFolderSortType(mailboxId))});
                // In chat mode, in a folder that takes it (not a search's results, nor a query "without aggregation"
                // as the notifications ask) a row stands for a chat: its newest message (SQLite takes the other
                // columns from max()'s row), the chat's count and its unread count.
                boolean chats = Preferences.getInstance(getContext()).isConversationChatMode() && TextUtils.isEmpty(query)
                        && !"false".equals(uri.getQueryParameter("aggregate_query"))
                        && isChatFolder(database, mailboxId);
                Map<String, String> columns = conversationColumns();
                if (chats) {
                    columns.put("dateReceivedMs", "max(m.timeStamp)");
                    columns.put("numMessages", "count(*)");
                    columns.put("unreadCount", "sum(m.flagRead=0)");
                    columns.put("read", "sum(m.flagRead=0)=0");
                }
                cursor = withStatus(database, mailboxId, database.rawQuery(select(projection, columns)
                        + " from Message m left join Mailbox mb on m.mailboxKey=mb._id where " + where
                        + (chats ? " group by ifnull(m.chatId, m._id)" : "")
                        + " order by " + EmailProviderSortUtils.getSortOrder(folderSortOrder, true),
                        args.toArray(new String[0])));
                break;
            }
            case GLOBAL_SEARCH:
                cursor = search(database, uri.getQueryParameter("globalSearchKey"), uri.getQueryParameter("limit"));
                break;
            case VOICE_SEARCH:
                cursor = search(database, uri.getQueryParameter("hiVoiceSearchKey"), uri.getQueryParameter("limit"));
                break;
            case SYNC_DATA_FOR_SEARCH: {
                // The rows that IndexUtil makes the search index's items of: its message, body and
                // mailbox columns for the message ids that it joins with commas into one argument.
                String[] ids = selectionArgs == null ? new String[0] : selectionArgs[0].split(",");
                cursor = database.rawQuery("select " + TextUtils.join(", ", IndexUtil.getMessageColumns())
                        + " from Message left join Body on Body.messageKey=Message._id left join Mailbox"
                        + " on Mailbox._id=Message.mailboxKey where Message._id in ("
                        + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", ids);
                break;
            }
            case GLOBAL_SEARCH_ID:
            case UI_CONVERSATION:
                cursor = database.rawQuery(select(projection, conversationColumns())
                        + " from Message m left join Mailbox mb on m.mailboxKey=mb._id where m._id=?",
                        new String[] {uri.getLastPathSegment()});
                break;
            case UI_CHAT_LIST:
                // The messages of a chat (ChatUtils.queryChatListMember2: its chat id and account as
                // the selection args), received and sent, oldest first as the chat panel lists them.
                cursor = database.rawQuery(select(projection, conversationColumns())
                        + " from Message m join Mailbox mb on m.mailboxKey=mb._id where m.chatId=? and m.accountKey=?"
                        + " and mb.type in (?,?,?,?) order by m.timeStamp, m._id", new String[] {selectionArgs[0],
                        selectionArgs[1], String.valueOf(Mailbox.TYPE_INBOX), String.valueOf(Mailbox.TYPE_MAIL),
                        String.valueOf(Mailbox.TYPE_OUTBOX), String.valueOf(Mailbox.TYPE_SENT)});
                break;
            case UI_MESSAGE:
                cursor = withAttachmentsJson(database, database.rawQuery(select(projection, messageColumns())
                        + " from Message m left join Mailbox mb on m.mailboxKey=mb._id where m._id=?",
                        new String[] {uri.getLastPathSegment()}));
                break;
            case UI_ATTACHMENTS:
                cursor = database.rawQuery(select(projection, attachmentColumns())
                        + " from Attachment where messageKey=? order by _id", new String[] {uri.getLastPathSegment()});
                break;
            case UI_ATTACHMENT:
                cursor = database.rawQuery(select(projection, attachmentColumns())
                        + " from Attachment where _id=?", new String[] {uri.getLastPathSegment()});
                break;
            case UI_REFRESH:
                refresh(ContentUris.parseId(uri), uri.getQueryParameter("mailbox"), uri.getQueryParameter("delta"));
                return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
            default:
                if (match < 0 || match >= UI_ACCOUNTS || match % 10 > 1) {
                    throw new IllegalArgumentException("Unknown uri: " + uri);
                }
                cursor = database.query(TABLES[match / 10], projection,
                        withId(uri, match % 10 == 1, selection), idArgs(uri, match % 10 == 1, selectionArgs),
                        null, null, sortOrder);
                break;
        }
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Mail whose subject, sender or snippet contains the key, newest first: id, subject, account,
     * mailbox, sender, snippet, time and read state.
     */
    private static Cursor search(SQLiteDatabase database, String key, String limit) {
        String like = "%" + (key == null ? "" : key.replace("/", "//").replace("%", "/%")
                .replace("_", "/_")) + "%";
        int rows = 50;
        try {
            rows = Integer.parseInt(limit);
        } catch (NumberFormatException e) {
            LogUtils.d(TAG, "search->default limit");
        }
        return database.rawQuery("select m._id, m.subject, m.accountKey, m.mailboxKey, "
                + "m.displayName, m.snippet, m.timeStamp, m.flagRead from Message m join Mailbox mb "
                + "on m.mailboxKey=mb._id where mb.type<" + Mailbox.TYPE_NOT_EMAIL
                + " and (m.subject like ? escape '/' or m.fromList like ? escape '/' or "
                + "m.snippet like ? escape '/') order by m.timeStamp desc limit ?",
                new String[] {like, like, like, String.valueOf(rows)});
    }

    /**
     * Gives a conversation list the "cursor_status" extra: loading while its mailbox (for a
     * virtual folder, any inbox it shows) syncs, complete otherwise.
     */
    private static Cursor withStatus(SQLiteDatabase database, long mailboxId, Cursor cursor) {
        boolean virtual = isVirtualMailbox(mailboxId);
        boolean allAccounts = virtual && (mailboxId >>> 32) == COMBINED_ACCOUNT_ID;
        String where = virtual ? "type=" + Mailbox.TYPE_INBOX + (allAccounts ? "" : " and accountKey=?") : "_id=?";
        long syncing = DatabaseUtils.longForQuery(database,
                "select count(*) from Mailbox where (uiSyncStatus & 7)!=0 and " + where,
                allAccounts ? null : new String[] {String.valueOf(virtual ? mailboxId >>> 32 : mailboxId)});
        final Bundle extras = new Bundle();
        extras.putInt("cursor_status", syncing > 0 ? UIProvider$CursorStatus.LOADING
                : UIProvider$CursorStatus.COMPLETE);
        return new CursorWrapper(cursor) {
            @Override
            public Bundle getExtras() {
                return extras;
            }
        };
    }

    private static boolean isIdMatch(int match) {
        return match == MESSAGE_ID || match == SYNCED_MESSAGE_ID || match == UPDATED_MESSAGE_ID
                || match == DELETED_MESSAGE_ID;
    }

    private static String messageTable(int match) {
        if (match == UPDATED_MESSAGE || match == UPDATED_MESSAGE_ID) {
            return DBHelper.MESSAGE_UPDATES;
        }
        if (match == DELETED_MESSAGE || match == DELETED_MESSAGE_ID) {
            return DBHelper.MESSAGE_DELETES;
        }
        return DBHelper.MESSAGE;
    }

    private static String withId(Uri uri, boolean hasId, String selection) {
        return hasId ? and("_id=?", selection) : selection;
    }

    /** The selection args of a selection that withId (or and) put the uri's id in front of. */
    private static String[] idArgs(Uri uri, boolean hasId, String[] selectionArgs) {
        if (!hasId) {
            return selectionArgs;
        }
        String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    private static String and(String first, String selection) {
        return TextUtils.isEmpty(selection) ? first : first + " and (" + selection + ")";
    }

    /**
     * The select clause of the requested columns, each from its expression. An unknown column name
     * reads as null; anything else that is no plain name (such as count(*)) is used as it is.
     */
    private static String select(String[] projection, Map<String, String> columns) {
        StringBuilder sb = new StringBuilder("select ");
        String[] wanted = projection == null ? columns.keySet().toArray(new String[0]) : projection;
        for (int i = 0; i < wanted.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            String expression = columns.get(wanted[i]);
            if (expression == null && !wanted[i].matches("[A-Za-z_][A-Za-z0-9_]*")) {
                sb.append(wanted[i]);
                continue;
            }
            sb.append(expression == null ? "null" : expression).append(" as \"").append(wanted[i]).append('"');
        }
        return sb.toString();
    }

    private static Map<String, String> accountColumns() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("_id", "a._id");
        map.put("name", "a.displayName");
        map.put("senderName", "a.senderName");
        map.put("accountManagerName", "a.emailAddress");
        map.put("type", "case when h.protocol='eas' then '" + ACCOUNT_TYPE_EXCHANGE + "' else '"
                + ACCOUNT_TYPE_EMAIL + "' end");
        map.put("protocol", "h.protocol");
        map.put("uri", "'" + BASE + "uiaccount/'||a._id");
        map.put("folderListUri", "'" + BASE + "uifolders/'||a._id");
        map.put("fullFolderListUri", "'" + BASE + "uifullfolders/'||a._id");
        map.put("settingsIntentUri", "'content://ui.email.android.com/settings?ACCOUNT_ID='||a._id");
        map.put("capabilities", "0");
        // The sync bits of its mailboxes, and 32 while the account has no inbox yet, that is
        // before its first folder sync.
        map.put("syncStatus", "ifnull((select max(uiSyncStatus) from Mailbox where accountKey=a._id), 0)"
                + " | (case when exists (select 1 from Mailbox where accountKey=a._id and type="
                + Mailbox.TYPE_INBOX + ") then 0 else 32 end)");
        map.put("flags", "a.flags");
        map.put("mimeType", "'application/email-ls'");
        map.put("defaultInbox", "'" + BASE + "uifolder/'||(select min(_id) from Mailbox where "
                + "accountKey=a._id and type=" + Mailbox.TYPE_INBOX + ")");
        map.put("viewMode", "0");
        map.put("color", "0");
        map.put("emailAddress", "a.emailAddress");
        map.put("displayName", "a.displayName");
        return map;
    }

    private Cursor queryUiAccounts(SQLiteDatabase database, String[] projection, String where,
            String[] args) {
        String sql = select(projection, accountColumns())
                + " from Account a left join HostAuth h on a.hostAuthKeyRecv=h._id";
        String valid = cust.getUiAccountsQueryString("select _id from Account");
        sql += " where a._id in (" + valid + ")" + (where == null ? "" : " and " + where)
                + " order by a.isDefault desc, a._id";
        Cursor accounts = database.rawQuery(sql, args);
        // The list of all accounts ends with the combined account once there are two.
        return where == null && accounts.getCount() > 1 ? new android.database.MergeCursor(
                new Cursor[] {accounts, combinedAccountCursor(database, projection)}) : accounts;
    }

    private Cursor combinedAccountCursor(SQLiteDatabase database, String[] projection) {
        String[] columns = projection == null ? accountColumns().keySet().toArray(new String[0]) : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        MatrixCursor.RowBuilder row = cursor.newRow();
        for (String column : columns) {
            switch (column) {
                case "_id":
                    row.add(COMBINED_ACCOUNT_ID);
                    break;
                case "uri":
                    row.add(BASE + "uiaccount/" + COMBINED_ACCOUNT_ID);
                    break;
                case "folderListUri":
                case "fullFolderListUri":
                    row.add(BASE + "uifolders/" + COMBINED_ACCOUNT_ID);
                    break;
                case "defaultInbox":
                    row.add(BASE + "uifolder/" + getVirtualMailboxId(COMBINED_ACCOUNT_ID, Mailbox.TYPE_INBOX));
                    break;
                case "type":
                    row.add(ACCOUNT_TYPE_EMAIL);
                    break;
                case "name":
                case "displayName":
                case "accountManagerName":
                    row.add(getContext().getString(R.string.email_account_all));
                    break;
                case "mimeType":
                    row.add("application/email-ls");
                    break;
                default:
                    row.add(null);
                    break;
            }
        }
        return cursor;
    }

    private static String uiFolderType(String typeColumn) {
        return "case " + typeColumn + " when 0 then 2 when 3 then 4 when 4 then 8 when 5 then 16 "
                + "when 6 then 32 when 7 then 64 when 8 then 1024 else 1 end";
    }

    private static Map<String, String> folderColumns() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("_id", "mb._id");
        map.put("persistentId", "mb.serverId");
        map.put("folderUri", "'" + BASE + "uifolder/'||mb._id");
        map.put("name", "mb.displayName");
        map.put("hasChildren", "exists (select 1 from Mailbox c where c.parentKey=mb._id)");
        // syncable 1, parent 2, holds mail 4, accepts moved mail 8, delete 32, mark read 64,
        // chat mode 4096 (the folders whose mail the chat panel lists), swipe 16384; the outbox is not synced and
        // nothing moves into drafts, outbox or sent.
        map.put("capabilities", "(case when mb.type=4 then 0 else 1 end) | 4 | 32 | 64 | 16384"
                + " | (case when mb.type in (0,1,4,5) then 4096 else 0 end)"
                + " | (case when mb.type in (3,4,5) then 0 else 8 end)"
                + " | (case when exists (select 1 from Mailbox c where c.parentKey=mb._id) then 2 else 0 end)");
        map.put("conversationListUri", "'" + BASE + "uimessages/'||mb._id");
        map.put("childFoldersListUri", "'" + BASE + "uisubfolders/'||mb._id");
        map.put("unreadCount", "(select count(*) from Message where mailboxKey=mb._id and flagRead=0)");
        map.put("unseenCount", "(select count(*) from Message where mailboxKey=mb._id and flagSeen=0)");
        map.put("totalCount", "(select count(*) from Message where mailboxKey=mb._id)");
        map.put("syncStatus", "mb.uiSyncStatus");
        map.put("lastSyncResult", "mb.uiLastSyncResult");
        map.put("type", uiFolderType("mb.type"));
        map.put("parentKey", "mb.parentKey");
        map.put("accountKey", "mb.accountKey");
        map.put("flags", "case when mb.flagVisible=0 then 1 else 0 end");
        map.put("level", "0");
        return map;
    }

    /** The virtual folders of an account: its inbox, drafts, outbox, sent, trash, starred and VIP mail. */
    private Cursor virtualFoldersCursor(SQLiteDatabase database, String[] projection, long accountId) {
        MatrixCursor result = new MatrixCursor(projection == null
                ? folderColumns().keySet().toArray(new String[0]) : projection);
        for (int type : new int[] {Mailbox.TYPE_INBOX, Mailbox.TYPE_DRAFTS, Mailbox.TYPE_OUTBOX, Mailbox.TYPE_SENT,
                Mailbox.TYPE_TRASH, VIRTUAL_TYPE_STARRED, VIRTUAL_TYPE_VIP}) {
            addVirtualFolderRow(database, result, getVirtualMailboxId(accountId, type));
        }
        return result;
    }

    private Cursor virtualFolderCursor(SQLiteDatabase database, String[] projection, long mailboxId) {
        MatrixCursor result = new MatrixCursor(projection == null
                ? folderColumns().keySet().toArray(new String[0]) : projection);
        addVirtualFolderRow(database, result, mailboxId);
        return result;
    }

    private void addVirtualFolderRow(SQLiteDatabase database, MatrixCursor result, long mailboxId) {
        int type = (int) (mailboxId & 0xffffffffL);
        List<String> args = new ArrayList<>();
        String where = conversationSelection(mailboxId, args);
        String[] selectionArgs = args.toArray(new String[0]);
        long total = DatabaseUtils.longForQuery(database,
                "select count(*) from Message m where " + where, selectionArgs);
        long unread = DatabaseUtils.longForQuery(database,
                "select count(*) from Message m where m.flagRead=0 and " + where, selectionArgs);
        long accountId = mailboxId >>> 32;
        // Drafts, outbox, sent and trash (3 to 6) take uiFolderType's 4 to 32.
        int uiType = type == Mailbox.TYPE_INBOX ? 4096 | 2 : type == VIRTUAL_TYPE_STARRED ? 128
                : type == VIRTUAL_TYPE_VIP ? 2048 : 1 << (type - 1);
        String name = type == VIRTUAL_TYPE_STARRED ? "Starred" : type == VIRTUAL_TYPE_VIP ? "VIP"
                : Mailbox.getSystemMailboxName(getContext(), type);
        MatrixCursor.RowBuilder row = result.newRow();
        for (String column : result.getColumnNames()) {
            switch (column) {
                case "_id":
                    row.add(mailboxId);
                    break;
                case "persistentId":
                    row.add(String.valueOf(mailboxId));
                    break;
                case "folderUri":
                    row.add(BASE + "uifolder/" + mailboxId);
                    break;
                case "name":
                    row.add(name);
                    break;
                case "capabilities":
                    row.add(4 | 32 | 64 | 16384 | (isChatFolder(database, mailboxId) ? 4096 : 0));
                    break;
                case "conversationListUri":
                    row.add(BASE + "uimessages/" + mailboxId);
                    break;
                case "unreadCount":
                case "unseenCount":
                    row.add(unread);
                    break;
                case "totalCount":
                    row.add(total);
                    break;
                case "type":
                    row.add(uiType);
                    break;
                case "accountKey":
                    row.add(accountId);
                    break;
                case "parentKey":
                    row.add(-1L);
                    break;
                default:
                    row.add(null);
                    break;
            }
        }
    }

    /** Whether the folder takes chat mode: the chat panel lists its mail (VIP's is Inbox mail; Starred's, any box's). */
    private static boolean isChatFolder(SQLiteDatabase database, long mailboxId) {
        int type = isVirtualMailbox(mailboxId) ? (int) (mailboxId & 0xffffffffL) : (int) DatabaseUtils.longForQuery(
                database, "select coalesce((select type from Mailbox where _id=?), -1)",
                new String[] {String.valueOf(mailboxId)});
        return CHAT_TYPES.contains(type) || isVirtualMailbox(mailboxId) && type == VIRTUAL_TYPE_VIP;
    }

    /** Which messages a folder lists: a real mailbox's own, or a virtual folder's across mailboxes. */
    private static String conversationSelection(long mailboxId, List<String> args) {
        if (!isVirtualMailbox(mailboxId)) {
            args.add(String.valueOf(mailboxId));
            return "m.mailboxKey=?";
        }
        long accountId = mailboxId >>> 32;
        int type = (int) (mailboxId & 0xffffffffL);
        String account = "";
        if (type != VIRTUAL_TYPE_STARRED && type != VIRTUAL_TYPE_VIP) {
            args.add(String.valueOf(type));
        }
        if (accountId != COMBINED_ACCOUNT_ID) {
            account = " and m.accountKey=?";
            args.add(String.valueOf(accountId));
        }
        if (type == VIRTUAL_TYPE_STARRED) {
            return "m.flagFavorite=1" + account;
        }
        String inbox = "m.mailboxKey in (select _id from Mailbox where type=" + Mailbox.TYPE_INBOX + ")";
        if (type == VIRTUAL_TYPE_VIP) {
            return inbox + account + " and exists (select 1 from VipMember v where "
                    + "instr(lower(m.fromList), lower(v.emailAddress)) > 0)";
        }
        return "m.mailboxKey in (select _id from Mailbox where type=?)" + account;
    }

    private static Map<String, String> conversationColumns() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("_id", "m._id");
        map.put("conversationUri", "'" + BASE + "uiconversation/'||m._id");
        map.put("messageListUri", "'" + BASE + "uimessage/'||m._id");
        map.put("subject", "m.subject");
        map.put("snippet", "m.snippet");
        map.put("dateReceivedMs", "m.timeStamp");
        map.put("hasAttachments", "m.flagAttachment");
        map.put("numMessages", "1");
        map.put("sendingState", "case when mb.type=4 then 1 else 0 end");
        map.put("read", "m.flagRead");
        map.put("seen", "m.flagSeen");
        map.put("starred", "m.flagFavorite");
        map.put("conversationFlags", "case when mb.type in (3,4,5) then 1 else 0 end");
        map.put("accountUri", "'" + BASE + "uiaccount/'||m.accountKey");
        map.put("accountKey", "m.accountKey");
        map.put("mailboxKey", "m.mailboxKey");
        map.put("mailboxType", "mb.type");
        map.put("fromAddress", "m.fromList");
        map.put("toAddresses", "m.toList");
        map.put("ccAddresses", "m.ccList");
        map.put("chatId", "m.chatId");
        map.put("attachmentListUri", "'" + BASE + "uiattachments/'||m._id");
        map.put("flags", "m.flags");
        map.put("calendar", "m.meetingInfo");
        map.put("folderUri", "'" + BASE + "uifolder/'||m.mailboxKey");
        map.put("isVip", "exists (select 1 from VipMember v where instr(lower(m.fromList), lower(v.emailAddress)) > 0)");
        map.put("priority", "m.emailPriority");
        map.put("loadState", "m.flagLoaded");
        map.put("security", "m.security");
        return map;
    }

    private static Map<String, String> messageColumns() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("_id", "m._id");
        map.put("serverMessageId", "m.syncServerId");
        map.put("messageUri", "'" + BASE + "uimessage/'||m._id");
        map.put("conversationId", "'" + BASE + "uiconversation/'||m._id");
        map.put("subject", "m.subject");
        map.put("snippet", "m.snippet");
        map.put("fromAddress", "m.fromList");
        map.put("toAddresses", "m.toList");
        map.put("ccAddresses", "m.ccList");
        map.put("bccAddresses", "m.bccList");
        map.put("replyToAddress", "m.replyToList");
        map.put("dateReceivedMs", "m.timeStamp");
        map.put("bodyHtml", "(select htmlContent from Body where messageKey=m._id)");
        map.put("bodyText", "(select textContent from Body where messageKey=m._id)");
        map.put("draftType", "0");
        map.put("hasAttachments", "m.flagAttachment");
        map.put("attachmentListUri", "'" + BASE + "uiattachments/'||m._id");
        map.put("messageFlags", "m.flags");
        map.put("alwaysShowImages", "0");
        map.put("read", "m.flagRead");
        map.put("seen", "m.flagSeen");
        map.put("starred", "m.flagFavorite");
        map.put("attachments", "null");
        map.put("messageAccountUri", "'" + BASE + "uiaccount/'||m.accountKey");
        map.put("isSending", "case when mb.type=4 then 1 else 0 end");
        map.put("loadState", "m.flagLoaded");
        map.put("security", "m.security");
        map.put("encryptType", "m.smimeFlags");
        map.put("mailboxKey", "m.mailboxKey");
        map.put("accountKey", "m.accountKey");
        map.put("meetingInfo", "m.meetingInfo");
        map.put("priority", "m.emailPriority");
        return map;
    }

    private static Map<String, String> attachmentColumns() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("_id", "_id");
        map.put("_display_name", "fileName");
        map.put("_size", "size");
        map.put("uri", "'" + BASE + "uiattachment/'||_id");
        map.put("contentType", "mimeType");
        map.put("state", "uiState");
        map.put("destination", "uiDestination");
        map.put("downloadedSize", "uiDownloadedSize");
        map.put("contentUri", "contentUri");
        map.put("supportsDownloadAgain", "1");
        map.put("flags", "flags");
        map.put("contentId", "contentId");
        return map;
    }

    private static Map<String, String> attachmentListColumns() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("_id", "t._id");
        map.put("mimeType", "t.mimeType");
        map.put("fileName", "t.fileName");
        map.put("size", "t.size");
        map.put("contentUri", "t.contentUri");
        map.put("contentId", "t.contentId");
        map.put("timeStamp", "m.timeStamp");
        map.put("displayName", "m.displayName");
        map.put("accountKey", "m.accountKey");
        map.put("messageKey", "t.messageKey");
        return map;
    }

    private static Map<String, String> vipMemberColumns() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("_id", "_id");
        map.put("accountKey", "accountKey");
        map.put("emailAddress", "emailAddress");
        map.put("displayName", "displayName");
        map.put("uri", "'" + BASE + "vipmember/'||_id");
        map.put("notify_uri", "'" + BASE + "uivipmember'");
        return map;
    }

    /** Fills the "attachments" column of a one message cursor with its attachments as json. */
    private Cursor withAttachmentsJson(SQLiteDatabase database, Cursor cursor) {
        int column = cursor.getColumnIndex("attachments");
        int idColumn = cursor.getColumnIndex("_id");
        if (column < 0 || idColumn < 0 || !cursor.moveToFirst()) {
            cursor.moveToPosition(-1);
            return cursor;
        }
        JSONArray array = new JSONArray();
        try (Cursor attachments = database.rawQuery(select(null, attachmentColumns())
                + " from Attachment where messageKey=? order by _id",
                new String[] {String.valueOf(cursor.getLong(idColumn))})) {
            while (attachments.moveToNext()) {
                JSONObject json = new JSONObject();
                for (int i = 0; i < attachments.getColumnCount(); i++) {
                    json.put(attachments.getColumnName(i), attachments.isNull(i) ? JSONObject.NULL
                            : attachments.getType(i) == Cursor.FIELD_TYPE_INTEGER
                            ? (Object) attachments.getLong(i) : attachments.getString(i));
                }
                array.put(json);
            }
        } catch (JSONException e) {
            LogUtils.w(TAG, "withAttachmentsJson->%s", e.getMessage());
        }
        MatrixCursor result = new MatrixCursor(cursor.getColumnNames(), 1);
        Object[] values = new Object[cursor.getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            if (i == column) {
                values[i] = array.toString();
            } else if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                values[i] = cursor.getLong(i);
            } else if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                values[i] = cursor.getBlob(i);
            } else {
                values[i] = cursor.getString(i);
            }
        }
        result.addRow(values);
        cursor.close();
        return result;
    }

    // ---------------------------------------------------------------- insert, update, delete

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == ATTACHMENT_CACHED_FILE) {
            String path = uri.getQueryParameter("filePath");
            String extension = path == null ? null : MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
            String type = extension == null ? null
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(java.util.Locale.ENGLISH));
            return type == null ? "application/octet-stream" : type;
        }
        return match == UI_MESSAGE || match == MESSAGE_ID ? "vnd.android.cursor.item/email-message"
                : "vnd.android.cursor.dir/email";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        SQLiteDatabase database = db();
        String table;
        Uri base;
        switch (match) {
            case MESSAGE:
                table = DBHelper.MESSAGE;
                base = EmailContent.Message.CONTENT_URI;
                break;
            case UI_VIP_MEMBER:
            case VIP_MEMBER:
                table = DBHelper.VIP_MEMBER;
                base = Uri.parse(BASE + "vipmember");
                break;
            default:
                if (match < 0 || match >= UI_ACCOUNTS || match % 10 != 0 || match / 10 >= TABLES.length) {
                    throw new IllegalArgumentException("Unknown uri for insert: " + uri);
                }
                table = TABLES[match / 10];
                base = Uri.parse(BASE + uri.getPathSegments().get(0));
                break;
        }
        long id = database.insert(table, null, values);
        if (id < 0) {
            LogUtils.w(TAG, "insert->failed for %s", uri);
            return null;
        }
        if (match == ACCOUNT || match == MAILBOX) {
            loadCache();
        }
        if (match == MESSAGE && TextUtils.isEmpty(values.getAsString(EmailContent.MessageColumns.CHAT_ID))) {
            assignChatId(id);
        }
        notifyChanged(uri, table);
        return ContentUris.withAppendedId(base, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        SQLiteDatabase database = db();
        int count;
        switch (match) {
            case ACCOUNT_CHECK:
                // The number of the account's mailboxes whose server id another of its mailboxes
                // holds too (duplicates, which the folder sync then starts over from).
                try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + DBHelper.MAILBOX
                        + " m WHERE accountKey=? AND serverId IS NOT NULL AND EXISTS (SELECT 1 FROM "
                        + DBHelper.MAILBOX + " d WHERE d.accountKey=m.accountKey AND"
                        + " d.serverId=m.serverId AND d._id<>m._id)",
                        new String[] {uri.getLastPathSegment()})) {
                    count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                }
                notifyChanged(uri, DBHelper.ACCOUNT);
                return count;
            case ACCOUNT_BACKUP:
                return backupAccounts(database);
            case SYNCED_MESSAGE_ID:
                count = updateSyncedMessage(database, ContentUris.parseId(uri), values);
                notifyChanged(uri, DBHelper.MESSAGE);
                return count;
            case UI_MESSAGE:
            case UI_CONVERSATION:
                count = uiUpdateMessage(database, ContentUris.parseId(uri), values);
                notifyChanged(uri, DBHelper.MESSAGE);
                return count;
            case UI_FOLDER:
                count = uiUpdateFolder(database, ContentUris.parseId(uri), values);
                notifyChanged(uri, DBHelper.MESSAGE);
                return count;
            case UI_ATTACHMENT:
                count = database.update(DBHelper.ATTACHMENT, uiAttachmentValues(values), "_id=?",
                        new String[] {uri.getLastPathSegment()});
                notifyChanged(uri, DBHelper.ATTACHMENT);
                if (count > 0 && Integer.valueOf(com.android.mail.providers.Attachment.STATE_DOWNLOADING).equals(values.getAsInteger("state"))) {
                    AttachmentService.attachmentChanged(getContext(), ContentUris.parseId(uri));
                }
                return count;
            case MESSAGE:
            case MESSAGE_ID:
            case UPDATED_MESSAGE:
            case UPDATED_MESSAGE_ID:
            case DELETED_MESSAGE:
            case DELETED_MESSAGE_ID:
                count = database.update(messageTable(match), values,
                        withId(uri, isIdMatch(match), selection), idArgs(uri, isIdMatch(match), selectionArgs));
                notifyChanged(uri, DBHelper.MESSAGE);
                return count;
            default:
                if (match < 0 || match >= UI_ACCOUNTS || match % 10 > 1) {
                    throw new IllegalArgumentException("Unknown uri for update: " + uri);
                }
                String table = TABLES[match / 10];
                count = database.update(table, values, withId(uri, match % 10 == 1, selection),
                        idArgs(uri, match % 10 == 1, selectionArgs));
                if (match / 10 == ACCOUNT / 10 || match / 10 == MAILBOX / 10) {
                    loadCache();
                }
                notifyChanged(uri, table);
                return count;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        SQLiteDatabase database = db();
        int count;
        switch (match) {
            case ACCOUNT_ID:
            case UI_ACCOUNT:
                count = deleteAccount(database, ContentUris.parseId(uri));
                loadCache();
                notifyChanged(uri, DBHelper.ACCOUNT);
                return count;
            case SYNCED_MESSAGE_ID:
                count = deleteSyncedMessage(database, ContentUris.parseId(uri));
                notifyChanged(uri, DBHelper.MESSAGE);
                return count;
            case UI_MESSAGE:
            case UI_CONVERSATION:
                count = uiDeleteMessage(database, ContentUris.parseId(uri));
                notifyChanged(uri, DBHelper.MESSAGE);
                return count;
            case UI_VIP_MEMBER:
                count = database.delete(DBHelper.VIP_MEMBER, selection, selectionArgs);
                notifyChanged(uri, DBHelper.VIP_MEMBER);
                return count;
            case MESSAGE:
            case MESSAGE_ID:
            case UPDATED_MESSAGE:
            case UPDATED_MESSAGE_ID:
            case DELETED_MESSAGE:
            case DELETED_MESSAGE_ID:
                count = database.delete(messageTable(match), withId(uri, isIdMatch(match), selection),
                        idArgs(uri, isIdMatch(match), selectionArgs));
                notifyChanged(uri, DBHelper.MESSAGE);
                return count;
            case ATTACHMENTS_MESSAGE_ID:
                count = database.delete(DBHelper.ATTACHMENT, and("messageKey=?", selection),
                        idArgs(uri, true, selectionArgs));
                notifyChanged(uri, DBHelper.ATTACHMENT);
                return count;
            default:
                if (match < 0 || match >= UI_ACCOUNTS || match % 10 > 1) {
                    throw new IllegalArgumentException("Unknown uri for delete: " + uri);
                }
                String table = TABLES[match / 10];
                count = database.delete(table, withId(uri, match % 10 == 1, selection),
                        idArgs(uri, match % 10 == 1, selectionArgs));
                if (match / 10 == ACCOUNT / 10 || match / 10 == MAILBOX / 10) {
                    loadCache();
                }
                notifyChanged(uri, table);
                return count;
        }
    }

    /**
     * Gives a stored message the chat id that ChatUtils makes for it in its mailbox (the contact
     * session of a mail between two people, else its thread's, else its own), by which the chat
     * panel's "uichatlist" gathers a chat's messages: a new message that has none, and each draft
     * or message to send as it is saved.
     */
    private void assignChatId(long messageId) {
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(getContext(), messageId);
        Mailbox mailbox = message == null ? null : Mailbox.restoreMailboxWithId(getContext(), message.mailboxKey);
        if (mailbox == null) {
            return;
        }
        ChatUtils.assignChatId(getContext(), mailbox.type, message, false);
        ContentValues values = new ContentValues();
        values.put(EmailContent.MessageColumns.CHAT_ID, message.chatId);
        db().update(DBHelper.MESSAGE, values, "_id=?", new String[] {String.valueOf(messageId)});
    }

    /** Tells the observers of the changed uri, of its table's content uri and of all ui lists. */
    private void notifyChanged(Uri uri, String table) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        resolver.notifyChange(Uri.parse(BASE + table.toLowerCase(java.util.Locale.ENGLISH)), null);
        if (DBHelper.ACCOUNT.equals(table)) {
            resolver.notifyChange(Account.getUiUri(), null);
        }
        for (String root : UI_NOTIFY_ROOTS) {
            resolver.notifyChange(Uri.parse(BASE + root), null);
        }
    }

    private int backupAccounts(SQLiteDatabase database) {
        database.beginTransaction();
        try {
            database.execSQL("create table if not exists AccountBackup as select * from Account where 0");
            database.execSQL("create table if not exists HostAuthBackup as select * from HostAuth where 0");
            database.execSQL("delete from AccountBackup");
            database.execSQL("delete from HostAuthBackup");
            database.execSQL("insert into AccountBackup select * from Account");
            database.execSQL("insert into HostAuthBackup select * from HostAuth");
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return (int) DatabaseUtils.queryNumEntries(database, "AccountBackup");
    }

    private int deleteAccount(SQLiteDatabase database, long accountId) {
        String[] args = {String.valueOf(accountId)};
        database.beginTransaction();
        try {
            database.execSQL("delete from HostAuth where _id in (select hostAuthKeyRecv from Account "
                    + "where _id=?) or _id in (select hostAuthKeySend from Account where _id=?)",
                    new Object[] {accountId, accountId});
            database.execSQL("delete from Policy where _id in (select policyKey from Account where _id=?)",
                    new Object[] {accountId});
            database.delete(DBHelper.MAILBOX, "accountKey=?", args);
            database.delete(DBHelper.MESSAGE, "accountKey=?", args);
            database.delete(DBHelper.QUICK_RESPONSE, "accountKey=?", args);
            int count = database.delete(DBHelper.ACCOUNT, "_id=?", args);
            database.setTransactionSuccessful();
            return count;
        } finally {
            database.endTransaction();
        }
    }

    /** Whether changes of the message are to be sent to its server, from its mailbox's cache. */
    private boolean isSynced(SQLiteDatabase database, long messageId) {
        long mailboxId = DatabaseUtils.longForQuery(database,
                "select ifnull(max(mailboxKey), -1) from Message where _id=?",
                new String[] {String.valueOf(messageId)});
        MailboxCache mailbox = CACHE.getMailboxCache(mailboxId);
        return mailbox != null && EmailContent.Message.SYNCED_CONTENT_URI.equals(mailbox.messageContentUri);
    }

    /** Keeps the message as it was on the server in a side table, once, before it changes. */
    private void saveOriginal(SQLiteDatabase database, String sideTable, long messageId) {
        database.execSQL("insert into " + sideTable + " select * from Message where _id=? and "
                + "not exists (select 1 from " + sideTable + " where _id=?)",
                new Object[] {messageId, messageId});
    }

    private int updateSyncedMessage(SQLiteDatabase database, long messageId, ContentValues values) {
        database.beginTransaction();
        try {
            saveOriginal(database, DBHelper.MESSAGE_UPDATES, messageId);
            int count = database.update(DBHelper.MESSAGE, values, "_id=?",
                    new String[] {String.valueOf(messageId)});
            database.setTransactionSuccessful();
            return count;
        } finally {
            database.endTransaction();
        }
    }

    private int deleteSyncedMessage(SQLiteDatabase database, long messageId) {
        database.beginTransaction();
        try {
            saveOriginal(database, DBHelper.MESSAGE_DELETES, messageId);
            database.delete(DBHelper.MESSAGE_UPDATES, "_id=?", new String[] {String.valueOf(messageId)});
            int count = database.delete(DBHelper.MESSAGE, "_id=?", new String[] {String.valueOf(messageId)});
            database.setTransactionSuccessful();
            return count;
        } finally {
            database.endTransaction();
        }
    }

    /** Applies a screen's change of a message: read, seen, starred or its folder. */
    private int uiUpdateMessage(SQLiteDatabase database, long messageId, ContentValues values) {
        ContentValues row = new ContentValues();
        if (values.containsKey("read")) {
            row.put(EmailContent.MessageColumns.FLAG_READ, flag(values, "read"));
        }
        if (values.containsKey("seen")) {
            row.put(EmailContent.MessageColumns.FLAG_SEEN, flag(values, "seen"));
        }
        if (values.containsKey("starred")) {
            row.put(EmailContent.MessageColumns.FLAG_FAVORITE, flag(values, "starred"));
        }
        if (values.containsKey("mailboxKey")) {
            row.put(EmailContent.MessageColumns.MAILBOX_KEY, values.getAsLong("mailboxKey"));
        } else if (values.containsKey("folderUri")) {
            row.put(EmailContent.MessageColumns.MAILBOX_KEY,
                    Long.parseLong(Uri.parse(values.getAsString("folderUri")).getLastPathSegment()));
        }
        if (row.size() == 0) {
            return 0;
        }
        int count = isSynced(database, messageId) ? updateSyncedMessage(database, messageId, row)
                : database.update(DBHelper.MESSAGE, row, "_id=?", new String[] {String.valueOf(messageId)});
        requestUpload(database, messageId);
        return count;
    }

    private static int flag(ContentValues values, String key) {
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return values.getAsInteger(key) != null && values.getAsInteger(key) != 0 ? 1 : 0;
    }

    /** Marks all messages of a folder seen (or read) as the screen asks. */
    private int uiUpdateFolder(SQLiteDatabase database, long mailboxId, ContentValues values) {
        List<String> args = new ArrayList<>();
        String where = conversationSelection(mailboxId, args).replace("m.", "");
        ContentValues row = new ContentValues();
        if (values.containsKey("seen")) {
            row.put(EmailContent.MessageColumns.FLAG_SEEN, flag(values, "seen"));
        }
        if (values.containsKey("read")) {
            row.put(EmailContent.MessageColumns.FLAG_READ, flag(values, "read"));
        }
        return row.size() == 0 ? 0 : database.update(DBHelper.MESSAGE, row, where, args.toArray(new String[0]));
    }

    private static ContentValues uiAttachmentValues(ContentValues values) {
        ContentValues row = new ContentValues();
        if (values.containsKey("state")) {
            row.put(EmailContent.AttachmentColumns.UI_STATE, values.getAsInteger("state"));
        }
        if (values.containsKey("destination")) {
            row.put(EmailContent.AttachmentColumns.UI_DESTINATION, values.getAsInteger("destination"));
        }
        if (values.containsKey("downloadedSize")) {
            row.put(EmailContent.AttachmentColumns.UI_DOWNLOADED_SIZE, values.getAsInteger("downloadedSize"));
        }
        if (values.containsKey("contentUri")) {
            row.put(EmailContent.AttachmentColumns.CONTENT_URI_COLUMN, values.getAsString("contentUri"));
        }
        return row;
    }

    /**
     * Deletes a message the way the screens mean it: into the account's trash, or for good when
     * it is in the trash, drafts or outbox already or the account has no trash.
     */
    private int uiDeleteMessage(SQLiteDatabase database, long messageId) {
        String[] args = {String.valueOf(messageId)};
        long trashId = DatabaseUtils.longForQuery(database, "select ifnull(max(t._id), -1) from Message m "
                + "join Mailbox t on t.accountKey=m.accountKey and t.type=" + Mailbox.TYPE_TRASH
                + " where m._id=?", args);
        int type = (int) DatabaseUtils.longForQuery(database, "select ifnull(max(mb.type), -1) from Message m "
                + "join Mailbox mb on m.mailboxKey=mb._id where m._id=?", args);
        // A draft that the sync put on the server goes with the pending deletes, as in sendOrSave.
        boolean synced = isSynced(database, messageId) || type == Mailbox.TYPE_DRAFTS && DatabaseUtils.longForQuery(
                database, "select count(*) from Message where _id=? and syncServerId<>''", args) > 0;
        if (trashId < 0 || type == Mailbox.TYPE_TRASH || type == Mailbox.TYPE_DRAFTS
                || type == Mailbox.TYPE_OUTBOX) {
            int count = synced ? deleteSyncedMessage(database, messageId)
                    : database.delete(DBHelper.MESSAGE, "_id=?", args);
            return count;
        }
        ContentValues row = new ContentValues();
        row.put(EmailContent.MessageColumns.MAILBOX_KEY, trashId);
        int count = synced ? updateSyncedMessage(database, messageId, row)
                : database.update(DBHelper.MESSAGE, row, "_id=?", args);
        requestUpload(database, messageId);
        return count;
    }

    // ---------------------------------------------------------------- sync requests

    private android.accounts.Account systemAccount(SQLiteDatabase database, long accountId) {
        try (Cursor cursor = database.rawQuery("select a.emailAddress, h.protocol from Account a "
                + "left join HostAuth h on a.hostAuthKeyRecv=h._id where a._id=?",
                new String[] {String.valueOf(accountId)})) {
            if (!cursor.moveToFirst() || cursor.getString(0) == null) {
                return null;
            }
            return new android.accounts.Account(cursor.getString(0),
                    "eas".equals(cursor.getString(1)) ? ACCOUNT_TYPE_EXCHANGE : ACCOUNT_TYPE_EMAIL);
        }
    }

    private void requestSync(SQLiteDatabase database, long accountId, Bundle extras) {
        android.accounts.Account account = systemAccount(database, accountId);
        if (account == null) {
            LogUtils.w(TAG, "requestSync->no account %d", accountId);
            return;
        }
        ContentResolver.requestSync(account, AUTHORITY, extras);
    }

    /** Asks the account's sync to send the local changes of a message to its server. */
    private void requestUpload(SQLiteDatabase database, long messageId) {
        long accountId = DatabaseUtils.longForQuery(database,
                "select ifnull(max(accountKey), -1) from Message where _id=?",
                new String[] {String.valueOf(messageId)});
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
        requestSync(database, accountId, extras);
    }

    /**
     * A refresh of an account (all accounts for the combined one): syncs its inbox and the mailbox
     * that is open (when given), and the sync sends what waits in its outbox. A delta asks the open
     * mailbox's sync for that many older messages too.
     */
    private void refresh(long accountId, String mailbox, String delta) {
        SQLiteDatabase database = db();
        List<String> args = new ArrayList<>();
        // A virtual folder's id (as the combined Sent's) names no mailbox: its accounts' mailboxes of its type sync.
        long mailboxId = mailbox == null ? 0 : Long.parseLong(mailbox);
        boolean virtual = mailbox != null && isVirtualMailbox(mailboxId);
        String where = "(type in (" + Mailbox.TYPE_INBOX + "," + Mailbox.TYPE_OUTBOX + ")"
                + (mailbox == null ? "" : virtual ? " or type=?" : " or _id=?") + ")"
                + (accountId == COMBINED_ACCOUNT_ID ? "" : " and accountKey=?");
        if (mailbox != null) {
            args.add(virtual ? String.valueOf(mailboxId & 0xffffffffL) : mailbox);
        }
        if (accountId != COMBINED_ACCOUNT_ID) {
            args.add(String.valueOf(accountId));
        }
        try (Cursor cursor = database.query(DBHelper.MAILBOX, new String[] {"_id", "accountKey", "type"}, where,
                args.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                Bundle extras = Mailbox.createSyncBundle(cursor.getLong(0));
                extras.putString(EmailServiceStatus.SYNC_EXTRAS_CALLBACK_URI, EmailContent.CONTENT_URI.toString());
                extras.putString(EmailServiceStatus.SYNC_EXTRAS_CALLBACK_METHOD, "sync_status");
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                extras.putInt("__mailboxType__", cursor.getInt(2));
                if (delta != null && (virtual ? cursor.getInt(2) == (int) (mailboxId & 0xffffffffL)
                        : cursor.getString(0).equals(mailbox))) {
                    extras.putInt("__deltaMessageCount__", Integer.parseInt(delta));
                }
                requestSync(database, cursor.getLong(1), extras);
            }
        }
    }

    /** Runs a batch in one transaction, so that a batch such as an account's save is all or nothing. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase database = db();
        database.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            database.setTransactionSuccessful();
            return results;
        } finally {
            database.endTransaction();
        }
    }

    // ---------------------------------------------------------------- files

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != ATTACHMENT_CACHED_FILE) {
            throw new FileNotFoundException("No file at " + uri);
        }
        String path = uri.getQueryParameter("filePath");
        if (TextUtils.isEmpty(path)) {
            throw new FileNotFoundException("No file path in " + uri);
        }
        File file = new File(path);
        try {
            String canonical = file.getCanonicalPath();
            String dataDir = getContext().getApplicationInfo().dataDir;
            File external = getContext().getExternalCacheDir();
            File databases = getContext().getDatabasePath(DBHelper.DATABASE_NAME).getParentFile();
            if (!canonical.startsWith(new File(dataDir).getCanonicalPath())
                    && (external == null || !canonical.startsWith(external.getCanonicalPath()))) {
                throw new FileNotFoundException("Not an attachment file: " + uri);
            }
            // The database and preference files themselves are no attachment files.
            if (canonical.startsWith(new File(dataDir, "shared_prefs").getCanonicalPath() + File.separator)
                    || databases != null && databases.getCanonicalPath().equals(new File(canonical).getParent())) {
                throw new FileNotFoundException("Not an attachment file: " + uri);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * The ids of the account's local messages that a server search also covers: the search text
     * (part 1) in the subject, addresses or snippet, in the mailbox of part 3 (all when not above
     * 0) of the account of part 2.
     */
    private Cursor searchMessageIds(SQLiteDatabase database, String[] parts, String sortOrder) {
        String like = "%" + parts[1] + "%";
        return database.query(DBHelper.MESSAGE, new String[] {"_id"}, "accountKey=? AND (mailboxKey=? OR ?<=0)"
                + " AND (subject LIKE ? OR fromList LIKE ? OR toList LIKE ? OR snippet LIKE ?)",
                new String[] {parts[2], parts[3], parts[3], like, like, like, like}, null, null, sortOrder);
    }

    // ---------------------------------------------------------------- calls

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        SQLiteDatabase database = db();
        switch (method) {
            case "send_message":
            case "save_message":
                return sendOrSave(database, Uri.parse(arg), extras, "send_message".equals(method));
            case "mathod_copy_attachment_to_sdcard":
                return AttachmentUtilities.saveAttachmentToCache(getContext(), extras);
            case "sync_status": {
                // A sync's progress on a mailbox, reported by the sync it was asked for.
                long mailboxId = extras.getLong(EmailServiceStatus.SYNC_STATUS_ID);
                int result = extras.getInt(EmailServiceStatus.SYNC_RESULT);
                ContentValues values = new ContentValues();
                values.put(EmailContent.MailboxColumns.UI_SYNC_STATUS,
                        extras.getInt(EmailServiceStatus.SYNC_STATUS_CODE) == EmailServiceStatus.IN_PROGRESS
                                ? Math.max(1, result & 0x0f) : 0);
                values.put("uiLastSyncResult", result >> 4);
                database.update(DBHelper.MAILBOX, values, "_id=?", new String[] {String.valueOf(mailboxId)});
                notifyChanged(uiUri("uifolder", mailboxId), DBHelper.MAILBOX);
                return null;
            }
            case "get_account_protocol": {
                Bundle result = new Bundle();
                try (Cursor cursor = database.rawQuery("select h.protocol from Account a join HostAuth h "
                        + "on a.hostAuthKeyRecv=h._id where a._id=?", new String[] {arg})) {
                    if (cursor.moveToFirst()) {
                        result.putString("accountProtocol", cursor.getString(0));
                    }
                }
                return result;
            }
            case "get_sync_time": {
                Bundle result = new Bundle();
                long mailboxId = extras == null ? -1L : extras.getLong("mailbox_id", -1L);
                result.putLong("sync_time", DatabaseUtils.longForQuery(database,
                        "select ifnull(max(syncTime), 0) from Mailbox where _id=?",
                        new String[] {String.valueOf(mailboxId)}));
                return result;
            }
            case "createSystemMailboxIfNeeded":
                return createSystemMailboxes(database, extras == null ? -1L : extras.getLong("account_id", -1L));
            case "updateAttachmentFlagMethod": {
                ContentValues values = new ContentValues();
                values.put(EmailContent.MessageColumns.FLAG_ATTACHMENT,
                        extras != null && extras.getBoolean("hasAttachment"));
                database.update(DBHelper.MESSAGE, values, "_id=?", new String[] {arg});
                notifyChanged(uiUri("uimessage", Long.parseLong(arg)), DBHelper.MESSAGE);
                return null;
            }
            case "delete_outbox_message": {
                int count = database.delete(DBHelper.MESSAGE, "accountKey=? and mailboxKey in (select _id "
                        + "from Mailbox where type=" + Mailbox.TYPE_OUTBOX + ")", new String[] {arg});
                LogUtils.i(TAG, "call->deleted %d outbox messages", count);
                notifyChanged(Mailbox.CONTENT_URI, DBHelper.MESSAGE);
                return null;
            }
            case "query_mail_count": {
                Bundle result = new Bundle();
                try (Cursor cursor = database.rawQuery("select a.emailAddress, (select min(_id) from "
                        + "Mailbox where accountKey=a._id and type=" + Mailbox.TYPE_OUTBOX + ") from Account a "
                        + "where a._id=?", new String[] {arg})) {
                    if (cursor.moveToFirst()) {
                        result.putString("accountName", cursor.getString(0));
                        result.putString("outboxId", cursor.isNull(1) ? null
                                : uiUri("uifolder", cursor.getLong(1)).toString());
                        result.putInt("countOfMsgInOutBox", cursor.isNull(1) ? 0
                                : (int) DatabaseUtils.queryNumEntries(database, DBHelper.MESSAGE,
                                "mailboxKey=?", new String[] {cursor.getString(1)}));
                    }
                }
                return result;
            }
            case "query_draft_mailboxid": {
                Bundle result = new Bundle();
                result.putString("draftMailboxId", String.valueOf(DatabaseUtils.longForQuery(database,
                        "select ifnull(min(_id), -1) from Mailbox where accountKey=? and type="
                                + Mailbox.TYPE_DRAFTS, new String[] {arg})));
                return result;
            }
            case "getAccountSyncAutomatically": {
                Bundle result = new Bundle();
                long accountId = DatabaseUtils.longForQuery(database, "select ifnull(min(_id), -1) "
                        + "from Account where emailAddress=?", new String[] {String.valueOf(
                        extras == null ? null : extras.getString("AccountEmailAddressProtocol"))});
                android.accounts.Account account = systemAccount(database, accountId);
                result.putBoolean("AccountSync", account != null
                        && ContentResolver.getSyncAutomatically(account, AUTHORITY));
                return result;
            }
            case "UpdateAggregationIdOnSearchOnServer": {
                // The search results join the aggregation of the account's own copy of each message.
                String searchMailbox = String.valueOf(extras.getLong("searchMailBoxId"));
                database.execSQL("UPDATE " + DBHelper.MESSAGE + " SET aggregationId=(SELECT o.aggregationId FROM "
                        + DBHelper.MESSAGE + " o WHERE o.accountKey=" + DBHelper.MESSAGE + ".accountKey AND"
                        + " o.syncServerId=" + DBHelper.MESSAGE + ".protocolSearchInfo AND o.mailboxKey<>?)"
                        + " WHERE mailboxKey=? AND protocolSearchInfo IS NOT NULL", new Object[] {searchMailbox,
                        searchMailbox});
                notifyChanged(EmailContent.Message.CONTENT_URI, DBHelper.MESSAGE);
                return null;
            }
            case "chat_mode": {
                Bundle result = new Bundle();
                result.putBoolean("isChatMode",
                        com.android.email.Preferences.getInstance(getContext()).isConversationChatMode());
                return result;
            }
            case "all_inbox_sync_finished": {
                Bundle result = new Bundle();
                result.putBoolean("isAllInboxSyncFinished", DatabaseUtils.longForQuery(database,
                        "select count(*) from Mailbox where type=" + Mailbox.TYPE_INBOX
                                + " and uiSyncStatus!=0", null) == 0);
                return result;
            }
            case "ExchangeSentSucceed":
            case "ExchangeSentFailed":
            case "ExchangeMessageChanged":
            case "CalendarSyncFailedCounter":
                // Exchange's reports of a send, of new mail and of a calendar sync.
                ExchangeMessgeUtil.handleExchangeMessages(getContext(), extras, method);
                return null;
            default:
                return callForServices(database, method, arg, extras);
        }
    }

    /** The calls of the message view's fetch, of the sync schedule, of the boot handler and of Exchange. */
    private Bundle callForServices(SQLiteDatabase database, String method, String arg, Bundle extras) {
        Context context = getContext();
        switch (method) {
            case "fetchEasMessage": {
                // The message view asks for the whole of a message that came truncated: the
                // account's service fetches it, and a failure comes back as fetchEasMessageFailed.
                long messageId = extras.getLong("messageId");
                Bundle result = new Bundle();
                result.putBoolean("canFetch", !FetchMessageUtils.isPendingMessage(messageId)
                        && DatabaseUtils.longForQuery(database, "select count(*) from Message where _id=? and "
                        + "flagLoaded=2", new String[] {String.valueOf(messageId)}) > 0);
                if (result.getBoolean("canFetch")) {
                    FetchMessageUtils.addPendingMessage(messageId);
                    EmailServiceUtils.getServiceForAccount(context, extras.getLong("accountId")).loadMore(messageId);
                }
                return result;
            }
            case "fetchEasMessageFailed": {
                // The view then shows that the message is not complete (HnUtils.getAccountSyncCounts).
                long messageId = extras.getLong("messageId");
                HnUtils.getAccountSyncCounts().put(messageId, extras.getInt("result"));
                FetchMessageUtils.removePendingMessage(messageId);
                notifyChanged(uiUri("uimessage", messageId), DBHelper.MESSAGE);
                return null;
            }
            case "TriggerPeriodSync": {
                // The periodic sync of the account (of every account with -1) runs now, as the
                // schedule runs it: after roaming ends, or when the schedule or roaming choice changes.
                long accountId = extras == null ? -1L : extras.getLong("account_id", -1L);
                try (Cursor cursor = database.rawQuery("select _id from Account where syncInterval!=-1"
                        + (accountId < 0 ? "" : " and _id=?"),
                        accountId < 0 ? null : new String[] {String.valueOf(accountId)})) {
                    while (cursor.moveToNext()) {
                        android.accounts.Account account = systemAccount(database, cursor.getLong(0));
                        if (account != null && ContentResolver.getSyncAutomatically(account, AUTHORITY)) {
                            Bundle period = new Bundle();
                            period.putBoolean("__isPeriodSync__", true);
                            period.putBoolean("__isUpdateUISyncStatus__", false);
                            ContentResolver.requestSync(account, AUTHORITY, period);
                        }
                    }
                }
                return null;
            }
            case "triggerAllAccountsDelayedSync": {
                // The account's mailboxes of the types given (every account's with -1), else its Inbox.
                long accountId = extras.getLong("need_refreash_account", -1L);
                int[] types = extras.getIntArray("trigger_sync_mailbox_type");
                List<String> args = new ArrayList<>();
                for (int type : types == null ? new int[] {Mailbox.TYPE_INBOX} : types) {
                    args.add(String.valueOf(type));
                }
                String where = "type in (" + TextUtils.join(",", java.util.Collections.nCopies(args.size(), "?")) + ")";
                if (accountId >= 0) {
                    where += " and accountKey=?";
                    args.add(String.valueOf(accountId));
                }
                try (Cursor cursor = database.query(DBHelper.MAILBOX, new String[] {"_id", "accountKey"},
                        where, args.toArray(new String[0]), null, null, null)) {
                    while (cursor.moveToNext()) {
                        requestSync(database, cursor.getLong(1), Mailbox.createSyncBundle(cursor.getLong(0)));
                    }
                }
                return null;
            }
            case "lastviewedAccountSyncBroadcast": {
                // The app's background start task: the account last viewed syncs its Inbox.
                String last = com.android.mail.providers.MailAppProvider.getInstance().getLastViewedAccount();
                long accountId = last == null ? -1L : HnUtils.parseLongOrDefault(Uri.parse(last).getLastPathSegment(), -1L);
                if (accountId > 0) {
                    refresh(accountId, null, null);
                }
                return null;
            }
            case "NotifyNetworkChanged":
                // The screens read the accounts again, and with them their roaming sync state.
                notifyAccountsChanged(context);
                return null;
            case "killSelfIfNeed":
                // The boot handler is done: a process started only for it, with no screen opened, ends.
                if (!com.android.email.EmailApplication.hasStartedActivities()) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return null;
            case "set_eas_ringtone": {
                // An Exchange account's first Inbox sync: the notification choice of its setup and
                // the system's sound move to its Inbox's preferences.
                Account account = Account.restoreAccountWithId(context, Long.parseLong(arg));
                Mailbox inbox = Mailbox.restoreMailboxOfType(context, Long.parseLong(arg), Mailbox.TYPE_INBOX);
                if (account != null && inbox != null) {
                    NotificationUtils.moveNotificationSettings(context,
                            new AccountPreferences(context, account.emailAddress),
                            new FolderPreferences(context, account.emailAddress, inbox.serverId, true));
                }
                return null;
            }
            case "deviceFriendlyName": {
                // The device's name as its user set it, for Exchange's device information.
                Bundle result = new Bundle();
                result.putString(method, android.provider.Settings.Global.getString(context.getContentResolver(),
                        android.provider.Settings.Global.DEVICE_NAME));
                return result;
            }
            case "show_eas_auth_error_notification":
                NotificationController.getInstance(context).showLoginFailedNotification(Long.parseLong(arg));
                return null;
            default:
                LogUtils.w(TAG, "call->unhandled method %s", method);
                return null;
        }
    }

    private long systemMailbox(SQLiteDatabase database, long accountId, int type, boolean[] created) {
        long id = DatabaseUtils.longForQuery(database, "select ifnull(min(_id), -1) from Mailbox "
                + "where accountKey=? and type=?", new String[] {String.valueOf(accountId), String.valueOf(type)});
        if (id < 0) {
            Mailbox mailbox = Mailbox.newSystemMailbox(getContext(), accountId, type);
            id = database.insert(DBHelper.MAILBOX, null, mailbox.toContentValues());
            created[0] = true;
        }
        return id;
    }

    private Bundle createSystemMailboxes(SQLiteDatabase database, long accountId) {
        int[] types = Mailbox.SYSTEM_MAILBOX_TYPES;
        long[] ids = new long[types.length];
        boolean[] newlyCreated = new boolean[types.length];
        boolean any = false;
        for (int i = 0; i < types.length; i++) {
            boolean[] created = new boolean[1];
            ids[i] = systemMailbox(database, accountId, types[i], created);
            newlyCreated[i] = created[0];
            any |= created[0];
        }
        if (any) {
            loadCache();
            notifyChanged(Mailbox.CONTENT_URI, DBHelper.MAILBOX);
        }
        Bundle result = new Bundle();
        result.putLongArray("mailbox_id_array", ids);
        result.putBooleanArray("mailbox_is_new_create_array", newlyCreated);
        return result;
    }

    /**
     * Stores a draft from the compose screen, in the account's drafts, or puts the message in its
     * outbox and asks the account to send. Answers the message's "uimessage" uri.
     */
    private Bundle sendOrSave(SQLiteDatabase database, Uri accountUri, Bundle extras, boolean send) {
        long accountId = Long.parseLong(accountUri.getLastPathSegment());
        boolean[] created = new boolean[1];
        long mailboxId = systemMailbox(database, accountId, send ? Mailbox.TYPE_OUTBOX : Mailbox.TYPE_DRAFTS, created);
        String html = extras.getString("bodyHtml");
        String text = extras.getString("bodyText");
        // The snippet holds the text before the quoted message, cut as the chat panel cuts the body.
        String plain = text != null ? text : html == null ? "" : TextUtilities.stripQuotedText(html,
                getContext().getString(R.string.quoted_message_info)).replaceAll("<[^>]*>", " ");
        ContentValues message = new ContentValues();
        message.put(EmailContent.MessageColumns.ACCOUNT_KEY, accountId);
        message.put(EmailContent.MessageColumns.MAILBOX_KEY, mailboxId);
        message.put(EmailContent.MessageColumns.FROM_LIST, extras.getString("fromAddress"));
        message.put(EmailContent.MessageColumns.TO_LIST, extras.getString("toAddresses"));
        message.put(EmailContent.MessageColumns.CC_LIST, extras.getString("ccAddresses"));
        message.put(EmailContent.MessageColumns.BCC_LIST, extras.getString("bccAddresses"));
        message.put(EmailContent.MessageColumns.REPLY_TO_LIST, extras.getString("replyToAddress"));
        // A reply's or forward's References (their last is the original's Message-ID, which the
        // sent message's In-Reply-To names); absent, a draft keeps those it has.
        if (extras.containsKey("references")) {
            message.put(EmailContent.MessageColumns.REFERENCES_IDS, extras.getString("references"));
        }
        message.put(EmailContent.MessageColumns.DISPLAY_NAME, extras.getString("toAddresses"));
        message.put(EmailContent.MessageColumns.SUBJECT, extras.getString("subject"));
        message.put(EmailContent.MessageColumns.SNIPPET, plain.trim().replaceAll("\\s+", " ")
                .substring(0, Math.min(200, plain.trim().replaceAll("\\s+", " ").length())));
        message.put(EmailContent.MessageColumns.TIMESTAMP, System.currentTimeMillis());
        message.put(EmailContent.MessageColumns.FLAG_READ, 1);
        message.put(EmailContent.MessageColumns.FLAG_SEEN, 1);
        message.put(EmailContent.MessageColumns.FLAG_LOADED, 1);
        message.put(EmailContent.MessageColumns.FLAGS, extras.getInt("messageFlags"));
        EmailContent.Message meeting = new EmailContent.Message();
        meeting.meetingInfo = extras.getString("meetingInfo");
        cust.uiSaveMessageField(meeting, extras);
        message.put(EmailContent.MessageColumns.MEETING_INFO, meeting.meetingInfo);
        message.put(EmailContent.MessageColumns.PRIORITY, extras.getInt("priority", 3));
        message.put(EmailContent.MessageColumns.SECURITY, extras.getInt("security"));
        String attachmentsJson = extras.getString("attachments");
        List<EmailContent.Attachment> attachments = EmailContent.Attachment.fromJsonArray(attachmentsJson);
        message.put(EmailContent.MessageColumns.FLAG_ATTACHMENT, !attachments.isEmpty());
        ContentValues body = new ContentValues();
        body.put(EmailContent.BodyColumns.HTML_CONTENT, html);
        body.put(EmailContent.BodyColumns.TEXT_CONTENT, text);
        body.put(EmailContent.BodyColumns.QUOTED_TEXT_START_POS, extras.getInt("quotedTextStartPos", -1));
        String ref = extras.getString("refMessageId");
        if (!TextUtils.isEmpty(ref)) {
            body.put(EmailContent.BodyColumns.SOURCE_MESSAGE_KEY, Long.parseLong(Uri.parse(ref).getLastPathSegment()));
        }
        long messageId = extras.getLong("_id", -1L);
        List<Long> load = new ArrayList<>();
        database.beginTransaction();
        try {
            if (messageId > 0) {
                // A draft that the IMAP sync uploaded: its server copy goes with the pending deletes,
                // and the draft, saved again, goes up anew (sent, it stays out of the server's Drafts).
                if (DatabaseUtils.longForQuery(database, "select count(*) from Message m join Account a on "
                        + "m.accountKey=a._id join HostAuth h on a.hostAuthKeyRecv=h._id where m._id=? and "
                        + "m.syncServerId<>'' and h.protocol=?", new String[] {String.valueOf(messageId), "imap"})
                        > 0) {
                    saveOriginal(database, DBHelper.MESSAGE_DELETES, messageId);
                    message.putNull(EmailContent.SyncColumns.SERVER_ID);
                }
                database.update(DBHelper.MESSAGE, message, "_id=?", new String[] {String.valueOf(messageId)});
                database.delete(DBHelper.BODY, "messageKey=?", new String[] {String.valueOf(messageId)});
                database.delete(DBHelper.ATTACHMENT, "messageKey=?", new String[] {String.valueOf(messageId)});
            } else {
                messageId = database.insert(DBHelper.MESSAGE, null, message);
            }
            body.put(EmailContent.BodyColumns.MESSAGE_KEY, messageId);
            database.insert(DBHelper.BODY, null, body);
            for (EmailContent.Attachment attachment : attachments) {
                ContentValues values = attachment.toContentValues();
                values.remove("_id");
                values.put(EmailContent.AttachmentColumns.MESSAGE_KEY, messageId);
                values.put(EmailContent.AttachmentColumns.ACCOUNT_KEY, accountId);
                // One marked for download (2) that is not on the phone is loaded before the send.
                boolean unloaded = send && (attachment.flags & 2) != 0 && TextUtils.isEmpty(attachment.contentUri);
                if (unloaded) {
                    values.put(EmailContent.AttachmentColumns.UI_STATE, com.android.mail.providers.Attachment.STATE_DOWNLOADING);
                }
                long attachmentId = database.insert(DBHelper.ATTACHMENT, null, values);
                if (unloaded) {
                    load.add(attachmentId);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        if (created[0]) {
            loadCache();
        }
        for (long attachmentId : load) {
            AttachmentService.attachmentChanged(getContext(), attachmentId);
        }
        assignChatId(messageId);
        Uri messageUri = uiUri("uimessage", messageId);
        notifyChanged(messageUri, DBHelper.MESSAGE);
        if (send) {
            Bundle syncExtras = Mailbox.createSyncBundle(mailboxId);
            syncExtras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            syncExtras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            syncExtras.putBoolean("__send_only__", true);
            requestSync(database, accountId, syncExtras);
        }
        Bundle result = new Bundle();
        result.putParcelable("messageUri", messageUri);
        return result;
    }
}

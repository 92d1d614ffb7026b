// Stands for the device's contacts provider (authority com.android.contacts), which this host
// lacks. It keeps raw contacts, their data rows (name, e-mail address, group membership) and
// groups in its own SQLite tables; its views carry the platform provider's column names, so the
// app's selections, projections, group_by and sort orders run over them as given. It answers the
// uris the app uses: data, data/emails, data/emails/filter/TEXT (a name word or the address
// starting with TEXT), data/emails/lookup/ADDRESS, raw_contacts, groups, groups_summary (with
// each group's count of members and of members with an e-mail address), contacts/ID/photo and
// directories (none are registered). A contact is one raw contact, so contact_id is the raw
// contact's id.
package contacts;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsStandIn extends ContentProvider {
    private static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String MEMBER = ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;
    private static final String PHOTO = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
    private static final int DATA = 0;
    private static final int EMAILS = 1;
    private static final int EMAIL_FILTER = 2;
    private static final int EMAIL_LOOKUP = 3;
    private static final int RAW_CONTACTS = 4;
    private static final int GROUPS = 5;
    private static final int CONTACT_PHOTO = 7;
    private static final String[] TABLES = {"view_data", "view_data", "view_data", "view_data",
            "view_raw_contacts", "view_groups", "view_groups_summary", "view_data", "directories"};
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"data", "data/emails", "data/emails/filter/*", "data/emails/lookup/*", "raw_contacts",
                "groups", "groups_summary", "contacts/#/photo", "directories"};
        for (int i = 0; i < paths.length; i++) {
            URIS.addURI(ContactsContract.AUTHORITY, paths[i], i);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "contacts-standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, data_set TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
                        + " starred INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT NOT NULL, is_super_primary INTEGER NOT NULL DEFAULT 0, data1 TEXT,"
                        + " data2 TEXT, data3 TEXT, data15 BLOB)");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, data_set TEXT, title TEXT, title_res INTEGER, res_package TEXT,"
                        + " group_visible INTEGER NOT NULL DEFAULT 0, group_is_read_only INTEGER NOT NULL DEFAULT 0,"
                        + " favorites INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0, sync1 TEXT,"
                        + " sync4 TEXT)");
                // The directories table starts empty, so a directories query gives no rows, while
                // the platform provider always lists its built-in default and local-invisible
                // directories.
                db.execSQL("CREATE TABLE directories (_id INTEGER PRIMARY KEY, accountName TEXT, accountType TEXT,"
                        + " displayName TEXT)");
                db.execSQL("CREATE VIEW view_raw_contacts AS SELECT *, _id AS contact_id, (SELECT data1 FROM data"
                        + " WHERE raw_contact_id = raw_contacts._id AND mimetype = '" + NAME + "') AS display_name"
                        + " FROM raw_contacts");
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, r.contact_id, r.account_name, r.account_type,"
                        + " r.data_set, r.deleted, r.starred, r.times_contacted, r.display_name,"
                        + " r.display_name AS sort_key, r._id AS name_raw_contact_id, CAST(r._id AS TEXT) AS lookup,"
                        + " " + ContactsContract.DisplayNameSources.STRUCTURED_NAME + " AS display_name_source,"
                        + " (SELECT _id FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '" + PHOTO + "')"
                        + " AS photo_id, NULL AS photo_thumb_uri, NULL AS contact_presence, NULL AS contact_status"
                        + " FROM data JOIN view_raw_contacts r ON data.raw_contact_id = r._id");
                db.execSQL("CREATE VIEW view_groups AS SELECT * FROM groups");
                String members = "SELECT COUNT(DISTINCT m.contact_id) FROM view_data m WHERE m.mimetype = '"
                        + MEMBER + "' AND m.data1 = g._id AND m.deleted = 0";
                db.execSQL("CREATE VIEW view_groups_summary AS SELECT g.*, (" + members + ") AS summ_count, ("
                        + members + " AND m.contact_id IN (SELECT contact_id FROM view_data WHERE mimetype = '"
                        + EMAIL + "')) AS SUMMARY_WITH_EMAIL FROM view_groups g");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int match = URIS.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return match;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        String where = null;
        String[] args = null;
        if (match == EMAILS) {
            where = "mimetype = ?";
            args = new String[] {EMAIL};
        } else if (match == EMAIL_FILTER) {
            String text = uri.getLastPathSegment();
            where = "mimetype = ? AND (display_name LIKE ? OR display_name LIKE ? OR data1 LIKE ?)";
            args = new String[] {EMAIL, text + "%", "% " + text + "%", text + "%"};
        } else if (match == EMAIL_LOOKUP) {
            where = "mimetype = ? AND data1 = ? COLLATE NOCASE";
            args = new String[] {EMAIL, uri.getLastPathSegment()};
        } else if (match == CONTACT_PHOTO) {
            where = "mimetype = ? AND contact_id = ?";
            args = new String[] {PHOTO, uri.getPathSegments().get(1)};
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLES[match], projection,
                DatabaseUtils.concatenateWhere(where, selection),
                args == null || selectionArgs == null ? (args == null ? selectionArgs : args)
                        : DatabaseUtils.appendSelectionArgs(args, selectionArgs),
                uri.getQueryParameter("group_by"), null, sortOrder, uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        String table = match == DATA ? "data" : match == RAW_CONTACTS ? "raw_contacts" : match == GROUPS ? "groups" : null;
        if (table == null) {
            throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
        long id = helper.getWritableDatabase().insertOrThrow(table, null, values);
        changed();
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the data uri can be deleted from here, and its rows are removed outright. The
        // platform provider also deletes through raw_contacts, contacts and groups, and marks raw
        // contacts as deleted until their sync adapter removes them.
        if (match(uri) != DATA) {
            throw new UnsupportedOperationException("Delete not supported on " + uri);
        }
        int count = helper.getWritableDatabase().delete("data",
                "_id IN (SELECT _id FROM view_data WHERE " + (selection == null ? "1" : selection) + ")", selectionArgs);
        changed();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws in this stub, while the platform provider updates rows through the
        // data, raw_contacts, groups and other uris.
        throw new UnsupportedOperationException("Update not supported on " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // The type is null for every uri here, while the platform provider gives each uri's MIME
        // type, such as vnd.android.cursor.dir/email_v2 for data/emails.
        return null;
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }

    /**
     * What the device's contacts app saves: each "Name <address>" of contacts (separated by ";")
     * as a contact of the phone's own account, and each "Title=address,address" of groups (";")
     * as a group of that account holding the contacts of those addresses.
     */
    public static void put(ContentResolver resolver, String contacts, String groups) {
        java.util.Map<String, Long> byAddress = new java.util.HashMap<>();
        for (String contact : contacts.split(";")) {
            if (contact.isBlank()) {
                continue;
            }
            android.text.util.Rfc822Token token = android.text.util.Rfc822Tokenizer.tokenize(contact)[0];
            long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, account()));
            ContentValues name = new ContentValues();
            name.put("raw_contact_id", raw);
            name.put("mimetype", NAME);
            name.put("data1", token.getName());
            resolver.insert(ContactsContract.Data.CONTENT_URI, name);
            ContentValues email = new ContentValues();
            email.put("raw_contact_id", raw);
            email.put("mimetype", EMAIL);
            email.put("data1", token.getAddress());
            email.put("data2", ContactsContract.CommonDataKinds.Email.TYPE_HOME);
            resolver.insert(ContactsContract.Data.CONTENT_URI, email);
            byAddress.put(token.getAddress().toLowerCase(java.util.Locale.ROOT), raw);
        }
        for (String group : groups.split(";")) {
            if (group.isBlank()) {
                continue;
            }
            String[] parts = group.split("=", 2);
            ContentValues values = account();
            values.put("title", parts[0].trim());
            values.put("group_visible", 1);
            long id = ContentUris.parseId(resolver.insert(ContactsContract.Groups.CONTENT_URI, values));
            for (String address : parts.length > 1 ? parts[1].split(",") : new String[0]) {
                Long raw = byAddress.get(address.trim().toLowerCase(java.util.Locale.ROOT));
                if (raw != null) {
                    ContentValues member = new ContentValues();
                    member.put("raw_contact_id", raw);
                    member.put("mimetype", MEMBER);
                    member.put("data1", id);
                    resolver.insert(ContactsContract.Data.CONTENT_URI, member);
                }
            }
        }
    }

    /** The phone's own account, which the app's group screens and group service use. */
    private static ContentValues account() {
        ContentValues values = new ContentValues();
        values.put("account_name", "Phone");
        values.put("account_type", "com.android.hihonor.phone");
        return values;
    }
}

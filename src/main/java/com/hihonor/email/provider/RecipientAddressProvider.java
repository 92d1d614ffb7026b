/*
 * Serves a content provider over one SQLite table of recipient addresses, each row holding a name,
 * address, use count, last-use time, account key and office. Each call first maps the URI path to
 * a code through a static UriMatcher. Query returns rows, capped at 100 on the filter path. Insert
 * merges into an existing row with the same address or adds a new one, and delete removes by the
 * caller's selection or trims the table by use count. The database comes from
 * RecipientDatabaseHelper, and the shared custHelper decides whether a merge bumps the use count;
 * most errors are logged and turned into null or zero results.
 */
package com.hihonor.email.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.emailcommon.provider.RecipientAddress;
import com.hihonor.emailcommon.utility.HnUtility;

public class RecipientAddressProvider extends ContentProvider {
    /**
     * Set in onCreate, which the framework runs before the other calls; each request gets its
     * database from it.
     */
    private RecipientDatabaseHelper dbHelper;

    private static final String AUTHORITY = "com.android.email.address_provider";

    private static final String TAG = "RecipientProvider";

    private static final String PATH_RECIPIENT_ADDRESS = "recipient_address";

    private static final String PATH_INSERT_OR_UPDATE_ADDRESS = "inserted_or_updated_address";

    private static final String PATH_RECIPIENT_ADDRESS_FILTER = "recipient_address_filter";

    private static final String PATH_CLEANBY_TIMESTAMP = "recipient_address_clean_by_timestamp";

    private static final String PATH_CLEANBY_COUNT = "recipient_address_clean_by_count";

    private static final String PATH_ALL = "all";

    private static final String PATH_INSERT_OR_UPDATE_RECIPIENT_ADDRESS_WITH_OFFICE =
            "update_recipient_address_with_office";

    private static final String PATH_INSERT_RECIPIENT_ADDRESS_WITH_OFFICE =
            "insert_recipient_address_with_office";

    /**
     * Match codes from uriMatcher; the table index is taken as code >> 12, and since every code
     * here is below 4096 that index is always 0, the only entry of tableNames.
     */
    private static final int RECIPIENT_ADDRESS_OPERATION = 0;

    private static final int INSERT_OR_UPDATE_ADDRESS_OPERATION = 3;

    private static final int RECIPIENT_ADDRESS_OPERATION_ID = 2;

    private static final int INSERT_OR_UPDATE_ADDRESS_OPERATION_ID = 4;

    private static final int RECIPIENT_ADDRESS_OPERATION_FILTER = 5;

    private static final int RECIPIENT_ADDRESS_CLEANBY_TIMESTAMP_OPERATION = 6;

    private static final int RECIPIENT_ADDRESS_CLEANBY_COUNT_OPERATION = 7;

    private static final int RECIPIENT_ADDRESS_ALL_OPERATION = 9;

    private static final int RECIPIENT_ADDRESS_OPERATION_UPDATE_OFFICE = 10;

    private static final int RECIPIENT_ADDRESS_OPERATION_INSERT_WITH_OFFICE = 11;

    private static final String RECIPIENT_ADDRESS_TABLE = "RecipientAddress";

    /**
     * Customization hook shared with RecipientDatabaseHelper: it may add columns when the table is
     * created, and in insert it decides whether an existing row's count and timestamp are left
     * alone.
     */
    static final HnCustRecipientDBHelper custHelper =
            (HnCustRecipientDBHelper) HnCustUtils.createObj(HnCustRecipientDBHelper.class);

    /**
     * The exception for an unregistered path is raised before the try blocks of query, insert and
     * delete, so unlike their database errors it reaches the caller.
     */
    private static int matchUri(Uri uri, String from) {
        int match = uriMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return match;
    }

    /**
     * Returns every column of rows whose address matches exactly, using a bound argument; insert
     * reads columns from it by position, so the column order in
     * RecipientDatabaseHelper.createTable matters.
     */
    private Cursor queryByAddress(SQLiteDatabase db, String address) {
        return db.query(
                RECIPIENT_ADDRESS_TABLE,
                null,
                "address = ?",
                new String[]{address}, null, null, null);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper opens or creates the file on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new RecipientDatabaseHelper(getContext(), "RecipientAddressProvider.db");
        return true;
    }

    /**
     * Unregistered URIs give NO_MATCH (-1), which matchUri turns into an exception.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    //tables info
    private static final String[] tableNames = new String[]{
            RECIPIENT_ADDRESS_TABLE
    };

    static {
        // A trailing "/#" matches one numeric segment, so recipient_address/42 maps to
        // RECIPIENT_ADDRESS_OPERATION_ID while plain recipient_address maps to
        // RECIPIENT_ADDRESS_OPERATION.
        uriMatcher.addURI(AUTHORITY, PATH_INSERT_OR_UPDATE_ADDRESS + "/#", INSERT_OR_UPDATE_ADDRESS_OPERATION_ID);
        uriMatcher.addURI(AUTHORITY, PATH_INSERT_OR_UPDATE_ADDRESS, INSERT_OR_UPDATE_ADDRESS_OPERATION);
        uriMatcher.addURI(AUTHORITY, PATH_RECIPIENT_ADDRESS + "/#", RECIPIENT_ADDRESS_OPERATION_ID);
        uriMatcher.addURI(AUTHORITY, PATH_RECIPIENT_ADDRESS, RECIPIENT_ADDRESS_OPERATION);
        uriMatcher.addURI(AUTHORITY, PATH_RECIPIENT_ADDRESS_FILTER, RECIPIENT_ADDRESS_OPERATION_FILTER);
        uriMatcher.addURI(AUTHORITY, PATH_CLEANBY_TIMESTAMP, RECIPIENT_ADDRESS_CLEANBY_TIMESTAMP_OPERATION);
        uriMatcher.addURI(AUTHORITY, PATH_CLEANBY_COUNT, RECIPIENT_ADDRESS_CLEANBY_COUNT_OPERATION);
        uriMatcher.addURI(AUTHORITY, PATH_ALL, RECIPIENT_ADDRESS_ALL_OPERATION);
        uriMatcher.addURI(AUTHORITY, PATH_INSERT_OR_UPDATE_RECIPIENT_ADDRESS_WITH_OFFICE,
                RECIPIENT_ADDRESS_OPERATION_UPDATE_OFFICE);
        uriMatcher.addURI(AUTHORITY, PATH_INSERT_RECIPIENT_ADDRESS_WITH_OFFICE,
                RECIPIENT_ADDRESS_OPERATION_INSERT_WITH_OFFICE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        final int match = matchUri(uri, "query");
        final int table = match >> 12;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only the plain and filter paths return rows; any other registered path falls to
            // default and yields null.
            switch (match) {
                case RECIPIENT_ADDRESS_OPERATION: {
                    return db.query(tableNames[table], projection, selection,
                            selectionArgs, null, null, sortOrder);
                }
                case RECIPIENT_ADDRESS_OPERATION_FILTER: {
                    // Same query with SQL LIMIT 100, so at most 100 rows come back.
                    return db.query(tableNames[table], projection,
                            selection, selectionArgs, null, null, sortOrder, "100");
                }
                default:
                    break;
            }
        } catch (IllegalStateException | IllegalArgumentException | SQLException e) {
            // Database failures are logged and the caller receives null rather than an exception.
            LogUtils.w(TAG, "query->address may be collision! e:", e);
        } catch (Exception e) {
            LogUtils.w(TAG, "query->address may be collision, unknown exception. e:", e);
        }

        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always returns 0 and writes nothing; existing rows change only through insert's merge
        // paths.
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matchUri(uri, "insert");
        final int table = match >> 12;
        SQLiteDatabase db = null;
        String selection = "";
        String[] selectionArgs = null;
        Cursor c = null;
        try {
            db = dbHelper.getWritableDatabase();
            // For these four paths a row with the same address is updated instead of duplicated;
            // other paths and a null address go straight to a plain insert.
            if (match == INSERT_OR_UPDATE_ADDRESS_OPERATION
                    || match == INSERT_OR_UPDATE_ADDRESS_OPERATION_ID
                    || match == RECIPIENT_ADDRESS_OPERATION_UPDATE_OFFICE
                    || match == RECIPIENT_ADDRESS_OPERATION_INSERT_WITH_OFFICE) {
                final String address = values.getAsString("address");
                if (address != null) {
                    c = queryByAddress(db, address);
                    if (c.getCount() == 1) {
                        c.moveToFirst();
                        // Positions 3 and 6 are count and office in the column order of
                        // createTable (_id 0, name 1, address 2, count 3, lastUseTimestamp 4,
                        // accountKey 5, office 6).
                        final int count = c.getInt(3);
                        String office = c.getString(6);
                        // On the office paths, a row that already has an office is kept as it is:
                        // null is returned and nothing is written.
                        if ((match == RECIPIENT_ADDRESS_OPERATION_UPDATE_OFFICE
                                || match == RECIPIENT_ADDRESS_OPERATION_INSERT_WITH_OFFICE)
                                && !TextUtils.isEmpty(office)) {
                            return null;
                        }
                        // Unless the hook claims the values (blacklist "1" in
                        // HnCustRecipientDBHelperImpl), the stored count is bumped: a row with
                        // count 4 is written back with count 5 and the current time in
                        // milliseconds.
                        if (!custHelper.customizeValuesToBeInserted(values)) {
                            values.put("count", count + 1);
                            values.put("lastUseTimestamp", String.valueOf(System.currentTimeMillis()));
                        }
                        // The row is then targeted by its _id rather than by address, so the
                        // update below touches exactly this row.
                        long id = c.getLong(0);
                        selection = BaseColumns._ID + " = ?";
                        selectionArgs = new String[]{String.valueOf(id)};
                    } else if (1 < c.getCount()) {
                        // The generic catch below logs this, and null is returned with
                        // nothing written.
                        throw new Exception("address is collision");
                    } else {
                        // No row has this address; for update_recipient_address_with_office there
                        // is then nothing to update, so the URI comes back unchanged with no
                        // insert, while the other merge paths fall through to insert a new row.
                        LogUtils.d(TAG, "insert-> do nothing");
                        if (match == RECIPIENT_ADDRESS_OPERATION_UPDATE_OFFICE) {
                            if (c != null) {
                                c.close();
                            }
                            return uri;
                        }
                    }

                    // Repeats the single-row test from above; the cursor still sits on the first
                    // row, so its _id is read again.
                    if (c.getCount() == 1) {
                        long id = c.getLong(0);
                        db.update(tableNames[table], values, selection, selectionArgs);
                        // An update returns .../update/<id>, while a new row returns .../<rowId>,
                        // so the two outcomes have different URI shapes.
                        uri = uri.buildUpon().appendPath("update").build();
                        uri = ContentUris.withAppendedId(uri, id);
                        return uri;
                    }
                }
            }
            // db.insert returns -1 on failure instead of throwing, in which case the returned URI
            // ends in -1.
            long rowId = db.insert(tableNames[table], null, values);
            uri = ContentUris.withAppendedId(uri, rowId);
            LogUtils.d(TAG, "insert->" + uri + " has been inserted!");
            return uri;

        } catch (IllegalStateException | IllegalArgumentException | SQLException e) {
            LogUtils.w(TAG, "insert->doInsertOrUpdate failed! e:" + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.w(TAG, "insert->address may be collision Unknown Exception");
        } finally {
            // Closes the cursor on every path, including the early returns inside the try.
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The whole delete runs in one transaction, which commits only if no exception reaches
        // this method's catch blocks; otherwise endTransaction rolls everything back.
        int match = matchUri(uri, "delete");
        final int table = match >> 12;
        SQLiteDatabase db = null;
        int rowsAffected = 0;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            switch (match) {
                case RECIPIENT_ADDRESS_CLEANBY_COUNT_OPERATION: {
                    // Trims by use count, keeping the 1500 most-used rows once the table holds
                    // more than 2000.
                    rowsAffected = processClearAddress(db, tableNames[table], null,
                            "count desc ", String.valueOf(1500));
                    break;
                }
                default: {
                    // Every other registered path, such as clean_by_timestamp and all, deletes
                    // rows matching the caller's selection; a null selection deletes every row.
                    rowsAffected = db.delete(tableNames[table], selection, selectionArgs);
                    break;
                }
            }
            // The trim helpers catch their own errors, so a partly finished trim still reaches
            // this commit.
            db.setTransactionSuccessful();
        } catch (IllegalStateException | IllegalArgumentException | SQLException e) {
            LogUtils.w(TAG, "delete->exception:" + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.w(TAG, "delete Unknown exception");
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return rowsAffected;
    }

    /**
     * Reads the total row count and leaves the table alone at 2000 rows or fewer; otherwise it
     * collects the ids of all rows after the first leaveCount in sortOrder and deletes them in
     * batches. Example: with 2300 rows and leaveCount 1500 the limit becomes "2300 offset 1500",
     * which yields the 800 rows with the lowest counts.
     */
    private int processClearAddress(SQLiteDatabase db, String table, String idName,
            String sortOrder, String leaveCount) {
        Cursor c = db.query(table, RecipientAddress.getCountProjection(), null, null, null, null, null);
        if (c == null) {
            LogUtils.w(TAG, "processClearAddress-> count cursor is null!!");
            return 0;
        }
        c.moveToFirst();
        // Column 0 of the first row is taken as the total row count.
        int totalRecipientAddressCount = c.getInt(0);
        c.close();
        if (totalRecipientAddressCount <= 2000) {
            LogUtils.d(TAG, "processClearAddress-> count is "
                    + totalRecipientAddressCount + " <= 2000"
                    + ", no need to delete addresses");
            return 0;
        } else {
            // The limit string uses SQLite's "N offset M" form; the total serves as N because no
            // more rows than that can follow the offset.
            long[] ids = getClearIdsRange(db, table, RecipientAddress.getIdProjection(), null, null,
                    sortOrder, totalRecipientAddressCount + " offset " + leaveCount);
            if (ids == null) {
                LogUtils.d(TAG, "processClearAddress->getClearIdRange is null");
                return 0;
            }
            return deleteInBatches(db, table, ids, idName);
        }
    }

    @SuppressLint("AvoidMethodInForLoops")
    private long[] getClearIdsRange(SQLiteDatabase db, String table, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, String limit) {
        // Copies column 0 of each returned row into an array, or returns null when the cursor is
        // null or has no rows.
        long[] rc = null;
        Cursor c = null;
        try {
            c = db.query(false, table, projection, null, null,
                    null, null, sortOrder, limit);
            if (c == null || c.getCount() == 0) {
                return null;
            } else {
                int count = c.getCount();
                rc = new long[count];
                c.moveToFirst();
                for (int i = 0; i < count;) {
                    // Stops early if the cursor runs out before count rows have been read.
                    if (c.isAfterLast()) {
                        break;
                    }
                    rc[i++] = c.getLong(0);
                    c.moveToNext();
                }
            }
        } catch (IllegalStateException | IllegalArgumentException | SQLException e) {
            // Errors are logged and whatever rc holds is returned, which is null if the failure
            // came before allocation.
            LogUtils.w(TAG, "getClearIdsRange exception " + e.getMessage());
        } catch (Exception e) {
            LogUtils.w(TAG, "getClearIdsRange Unknown exception");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rc;
    }

    /**
     * Builds "_id in ( a, b, ...)" clauses of up to 500 ids each and deletes one batch at a time,
     * summing the rows removed; a non-empty idName is put in front as an extra condition joined by
     * and. Example: if countBatches gives 3 for 1200 ids, the batches cover indices 0-499, 500-999
     * and 1000-1199.
     */
    private int deleteInBatches(SQLiteDatabase db, String table, long[] ids, String idName) {
        int deletedCount = 0;
        try {
            final int idCount = ids.length;
            int batchCount = HnUtility.countBatches(ids);
            for (int i = 0; i < batchCount; i++) {
                // The last batch ends at the final id rather than at start + 499, so a short final
                // batch does not read past the end of the array.
                int start = i * 500;
                // inclusive index of the last id in this batch
                int end = (batchCount == i + 1) ? (idCount - 1) : (start + 500 - 1);
                StringBuilder sb = new StringBuilder();
                StringBuilder ssb = new StringBuilder();
                if (!TextUtils.isEmpty(idName)) {
                    sb.append(idName);
                    sb.append(" and ");
                }
                sb.append("_id");
                sb.append(" in (");

                // Each id is written as " <id>," and the trailing comma is removed below, so ids 7
                // and 9 give " 7, 9".
                for (int j = start; j <= end; j++) {
                    ssb.append(" ");
                    ssb.append(ids[j]);
                    ssb.append(",");
                }
                if (!TextUtils.isEmpty(ssb)) {
                    ssb.deleteCharAt(ssb.length() - 1);
                    sb.append(ssb);
                }
                sb.append(")");
                LogUtils.d(TAG, "doClear-> currentPage is " + i + " delete " + sb.toString());
                // The ids are longs, so concatenating them yields plain digits and no bind
                // arguments are needed.
                deletedCount += db.delete(table, sb.toString(), null);
            }
            LogUtils.d(TAG, "upgradeFromVersion5ToVersion6->delete success!");
            return deletedCount;
        } catch (IllegalStateException | IllegalArgumentException | SQLException e) {
            LogUtils.w(TAG, "upgradeFromVersion5ToVersion6->during delete Exception" +
                    " e:" + e.getMessage(), e);
            // On failure the count deleted so far is returned; earlier batches stay deleted within
            // the caller's transaction.
            return deletedCount;
        } catch (Exception e) {
            LogUtils.w(TAG, "upgradeFromVersion5ToVersion6->exception during delete");
            return deletedCount;
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}

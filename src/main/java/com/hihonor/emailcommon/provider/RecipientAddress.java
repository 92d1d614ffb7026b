/*
 * Holds the content URIs and projections of the recipient-address provider, plus static helpers
 * that count rows, trim rows and read last-use timestamps through a ContentResolver. The query and
 * delete helpers log SQL and other exceptions and report failure as -1. Timestamps are read as
 * strings and turned into numbers by parseTimestamp. deleteByTimestamp relies on getTimestampAt to
 * find its cut-off: the last-use time of the row at position COUNT_LIMIT when rows are ordered
 * newest first.
 */
package com.hihonor.emailcommon.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.util.Arrays;

public class RecipientAddress {
    /** number of most recently used addresses kept when clearing by timestamp */
    private static final int COUNT_LIMIT = 1500;

    /**
     * Every other URI here is this authority with a path appended.
     */
    public static final Uri AUTHORITY_URI =
            Uri.parse("content://com.android.email.address_provider");

    /** recipient address uri */
    public static final Uri RECIPIENT_ADDRESS_PATH_URI =
            Uri.parse(AUTHORITY_URI + "/RecipientAddress");

    /** recipient address uri */
    public static final Uri RECIPIENT_ADDRESS_URI =
            Uri.parse(AUTHORITY_URI + "/recipient_address");

    /** inserted or updated address uri */
    public static final Uri INSERTED_OR_UPDATED_URI =
            Uri.parse(AUTHORITY_URI + "/inserted_or_updated_address");

    /** address filter uri */
    public static final Uri FILTER_URI =
            Uri.parse(AUTHORITY_URI + "/recipient_address_filter");

    /** update address with office uri */
    public static final Uri UPDATE_WITH_OFFICE_URI =
            Uri.parse(AUTHORITY_URI + "/update_recipient_address_with_office");

    /** insert address with office uri */
    public static final Uri INSERT_WITH_OFFICE_URI =
            Uri.parse(AUTHORITY_URI + "/insert_recipient_address_with_office");

    /** clear by timestamp uri */
    public static final Uri CLEAN_BY_TIMESTAMP_URI =
            Uri.parse(AUTHORITY_URI + "/recipient_address_clean_by_timestamp");
    /** clear by count uri */
    public static final Uri CLEAN_BY_COUNT_URI =
            Uri.parse(AUTHORITY_URI + "/recipient_address_clean_by_count");

    public static final Uri CONTENT_URI =
            Uri.parse(AUTHORITY_URI + "/all");

    /** COUNT projection*/
    static final String[] COUNT_PROJECTION = new String[]{"count(*)"};

    /** ID projection*/
    static final String[] ID_PROJECTION ={"_id"};

    /** last use timestamp projection*/
    static final String[] LAST_USE_TIMESTAMP_PROJECTION ={"lastUseTimestamp"};

    public RecipientAddress() {
    }

    /**
     * clear all address.
     *
     * @param context context
     * @return result
     */
    public static int deleteByCount(Context context) {
        // Returns -1 at once for a null context. Otherwise it returns the number the provider
        // reports for the count-based clean URI, or -1 if the delete throws. No selection is
        // passed, so the URI alone defines what is removed.
        if (null == context) {
            LogUtils.w("RecipientAddress", "clearAddresses->context is null");
            return -1;
        }
        int num = -1;
        try {
            LogUtils.d("RecipientAddress", "clearAddresses->delete");
            num = context.getContentResolver().delete(CLEAN_BY_COUNT_URI, null, null);
        } catch (SQLException e) {
            LogUtils.w("RecipientAddress", "getCount->e:"
                    + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.w("RecipientAddress",
                    "getCount Unknown exception");
        }
        return num;
    }

    /**
     * get all address which more than timestamp.
     *
     * @param context context
     * @param timestamp timestamp
     * @return result
     */
    public static int deleteByTimestamp(Context context, long timestamp) {
        // The cut-off is the last-use time of the 1501st newest row, at index 1500. With fewer
        // rows, or on a failed query, it is -1, so any timestamp of -1 or more returns here
        // without deleting.
        long clearTimestamp = RecipientAddress.getTimestampAt(context, COUNT_LIMIT);
        if (timestamp >= clearTimestamp) {
            return -1;
        }
        int num = -1;
        try {
            LogUtils.d("RecipientAddress", "clearSomeAddressesOverTimestamp->delete");
            // Deletes rows whose last use lies between the given timestamp and the cut-off, both
            // ends included. E.g. with cut-off 5000 and timestamp 1000, rows used from 1000 to
            // 5000 go, including the row at index 1500, while newer rows stay.
            num = context.getContentResolver().delete(CLEAN_BY_TIMESTAMP_URI,
                    "lastUseTimestamp>= ?" + " AND " + "lastUseTimestamp <= ?",
                    new String[] {String.valueOf(timestamp), String.valueOf(clearTimestamp) });
        } catch (SQLException e) {
            LogUtils.w("RecipientAddress", "getCount->e:"
                    + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.w("RecipientAddress",
                    "getCount Unknown exception");
        }
        return num;
    }

    /**
     * get count.
     *
     * @param context context
     * @return result
     */
    public static int getCount(Context context) {
        long start = System.currentTimeMillis();
        int count = -1;
        Uri uri = RECIPIENT_ADDRESS_URI;
        Cursor cursor = null;
        try {
            // A null cursor leaves the count at -1; any exception, including one from a null
            // context, is logged and also gives -1.
            cursor = context.getContentResolver()
                    .query(uri, COUNT_PROJECTION, null, null, null);
            if (null != cursor) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (SQLException e) {
            LogUtils.w("RecipientAddress", "getCount->e:"
                    + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.w("RecipientAddress",
                    "getCount Unknown exception");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        long end = System.currentTimeMillis();
        LogUtils.d("RecipientAddress", "getCount->consuming:" + (end - start)
                + "->-startupperformance-");
        return count;
    }

    public static synchronized String[] getCountProjection() {
        String[] projection = RecipientAddress.COUNT_PROJECTION;
        // A copy is returned, so changes to it do not reach the shared array.
        return Arrays.copyOf(projection, projection.length);
    }

    public static synchronized String[] getIdProjection() {
        String[] projection = RecipientAddress.ID_PROJECTION;
        return Arrays.copyOf(projection, projection.length);
    }

    /**
     * get oldest timestamp.
     *
     * @param context context
     * @return result
     */
    public static long getOldestTimestamp(Context context) {
        if (null == context) {
            LogUtils.w("RecipientAddress", "getOldestTimestamp->context is null");
            return -1;
        }
        Cursor cursor = null;
        try {
            // Asks the provider for the smallest last-use time. A NULL result, as MIN gives on an
            // empty table, or an empty cursor parses to -1.
            cursor = context.getContentResolver().query(RECIPIENT_ADDRESS_URI,
                    new String[]{"min(" + "lastUseTimestamp" + ")"},
                    null, null, null);
            String timestamp = "";
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                timestamp = cursor.getString(0);
            }
            return parseTimestamp(timestamp);
        } catch (SQLException e) {
            LogUtils.w("RecipientAddress", "getCount->e:"
                    + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.w("RecipientAddress",
                    "getCount Unknown exception");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * get last use timestamp at index position.
     *
     * @param context context
     * @param index position
     * @return result timestamp
     */
    private static long getTimestampAt(Context context, int index) {
        Cursor cursor = null;
        try {
            // Rows are sorted newest first, so index n is the (n+1)th most recent. An index at or
            // past the row count leaves the text empty, which gives -1.
            cursor = context.getContentResolver().query(RECIPIENT_ADDRESS_URI,
                    LAST_USE_TIMESTAMP_PROJECTION,
                    null,
                    null,
                    "lastUseTimestamp" + " " + "desc" + " ");
            String timestamp = "";
            if (null != cursor && index < cursor.getCount()) {
                cursor.moveToPosition(index);
                timestamp = cursor.getString(0);
            }
            return parseTimestamp(timestamp);
        } catch (SQLException e) {
            LogUtils.w("RecipientAddress", "getCount->e:"
                    + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.w("RecipientAddress",
                    "getCount Unknown exception");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return -1;
    }

    private static long parseTimestamp(String timestamp) {
        long stamp = -1;
        // Empty or null text and text that is not a whole number both give -1.
        if (!TextUtils.isEmpty(timestamp)) {
            try {
                stamp = Long.parseLong(timestamp);
            } catch (NumberFormatException e) {
                stamp = -1;
            }
        }
        return stamp;
    }

    /**
     * RecipientAddressColumns　class
     */
    public interface RecipientAddressColumns {
    }
}

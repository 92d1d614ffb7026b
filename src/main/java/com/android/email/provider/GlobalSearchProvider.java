/*
 * Answers global search queries by rewriting the incoming URI with the search key and querying the
 * resulting URI through the ContentResolver. Each returned row is converted into a MatrixCursor
 * row with six suggestion columns. query takes the key from the first selection argument and hands
 * off to handleGlobalSearch. The insert, delete, update and getType methods do no work. Errors
 * during the inner query are logged, and any rows already added are still returned.
 */
package com.android.email.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.Utils;
import com.hihonor.android.app.SearchManagerEx;
import com.hihonor.email.R;
import com.hihonor.email.utils.SearchUtil;

public class GlobalSearchProvider extends ContentProvider {
    /**
     * The order here must match GlobalSearchDetail.toRow, since MatrixCursor.addRow fills columns
     * by position; the names of the third and fourth text columns come from SearchManagerEx.
     */
    private static final String[] searchColumns = {"_id", "suggest_text_1", "suggest_text_2", SearchManagerEx.getSuggestColumnText(3), SearchManagerEx.getSuggestColumnText(4), "suggest_intent_data"};

    private String formatTimestamp(long time) {
        return Utils.formatTimeShort(getContext(), time, R.string.time_drawn, R.string.time_night);
    }

    private Cursor handleGlobalSearch(Uri uri) {
        Cursor cursor = null;
        MatrixCursor matrixCursor = new MatrixCursor(searchColumns);
        try {
            Context context = getContext();
            // An empty cursor with these columns is returned rather than null when there is no
            // context or the inner query yields nothing, so every path returns matrixCursor.
            if (context == null) {
                return matrixCursor;
            }
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return matrixCursor;
            }
            GlobalSearchProvider$GlobalSearchDetail globalSearchDetail = new GlobalSearchProvider$GlobalSearchDetail();
            // Source columns are read by position: 0 is the message id, 4, 1 and 5 fill the first
            // three texts, 6 is a time formatted into text4, and 2 and 3 are combined with the id
            // to build the detail URI.
            if (cursor.moveToFirst()) {
                do {
                    globalSearchDetail.messageId = cursor.getLong(0);
                    globalSearchDetail.text1 = cursor.getString(4);
                    globalSearchDetail.text2 = cursor.getString(1);
                    globalSearchDetail.text3 = cursor.getString(5);
                    globalSearchDetail.text4 = formatTimestamp(cursor.getLong(6));
                    globalSearchDetail.intentData = SearchUtil.buildGlobalSearchDetailUri(cursor.getLong(2), cursor.getLong(3), globalSearchDetail.messageId);
                    matrixCursor.addRow(globalSearchDetail.toRow());
                    // Clearing the reused holder keeps values from carrying into the next row.
                    globalSearchDetail.reset();
                } while (cursor.moveToNext());
            }
        } catch (IllegalStateException | IllegalArgumentException | SQLException e) {
            LogUtils.e("GlobalSearchProvider", "handleGlobalSearch->ex:-globalsearch-" + e);
        } catch (SecurityException e) {
            LogUtils.e("GlobalSearchProvider", "handleGlobalSearch->SecurityException:-globalsearch-");
        } catch (Exception e) {
            LogUtils.e("GlobalSearchProvider", "handleGlobalSearch Unknown exception -globalsearch-");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return matrixCursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String searchKey;
        // A null or empty selectionArgs gives an empty search key, which is still used to build
        // the URI.
        if (selectionArgs == null || selectionArgs.length <= 0) {
            LogUtils.w("GlobalSearchProvider", "query->parse key failed:;-globalsearch-");
            searchKey = "";
        } else {
            searchKey = selectionArgs[0];
        }
        return handleGlobalSearch(SearchUtil.buildGlobalSearchUri(uri, searchKey));
    }

    @Override
    public void shutdown() {
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}

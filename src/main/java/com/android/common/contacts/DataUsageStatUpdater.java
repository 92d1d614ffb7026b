/*
 * Turns a set of email addresses into contact data row ids with one query, then reports one
 * long-text usage of all those rows to the contacts provider's usage feedback URI with one update.
 * The resolver is taken once from the context and serves both calls, and each call is preceded by
 * an audit log line.
 */
package com.android.common.contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tells the contacts provider that the user wrote to some email addresses, so contacts used
 * often rank higher in suggestions.
 */
public class DataUsageStatUpdater {
    private static final String TAG = "DataUsageStatUpdater";

    private final ContentResolver resolver;

    public DataUsageStatUpdater(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * Records one use of the contact data rows holding these addresses; false when none of
     * them belongs to a contact.
     */
    public boolean updateWithAddress(Collection<String> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return false;
        }
        // Duplicates are dropped first so each address binds one placeholder; e.g. ["a@x", "b@y",
        // "a@x"] gives two args and the selection "... IN (?,?)".
        List<String> args = new ArrayList<>(new HashSet<>(addresses));
        StringBuilder selection = new StringBuilder(ContactsContract.CommonDataKinds.Email.ADDRESS)
                .append(" IN (");
        for (int i = 0; i < args.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        Set<Long> dataIds = new HashSet<>();
        LogUtils.authQueryContactsDb("updateWithAddress");
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.Data._ID}, selection.toString(),
                args.toArray(new String[0]), null);
        // A null cursor means the query could not run, and that is reported as false, the same as
        // no match.
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                dataIds.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        if (dataIds.isEmpty()) {
            return false;
        }
        // All ids go into one path segment joined by commas, e.g. ids 12 and 40 give ".../12,40";
        // their order follows the HashSet.
        Uri uri = ContactsContract.DataUsageFeedback.FEEDBACK_URI.buildUpon()
                .appendPath(TextUtils.join(",", dataIds))
                .appendQueryParameter(ContactsContract.DataUsageFeedback.USAGE_TYPE,
                        ContactsContract.DataUsageFeedback.USAGE_TYPE_LONG_TEXT)
                .build();
        LogUtils.authUpdateContactsDb("updateWithAddress");
        // The values are empty because the URI alone carries the feedback; any row count above
        // zero counts as success.
        int updated = resolver.update(uri, new ContentValues(), null, null);
        LogUtils.d(TAG, "updateWithAddress: " + dataIds.size() + " rows, updated " + updated);
        return updated > 0;
    }
}

/*
 * Maps one quick-response row to and from the provider. restore reads a cursor laid out by
 * CONTENT_PROJECTION, and toContentValues writes the text and account key back.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * A canned reply text of an account.
 */
public final class QuickResponse extends EmailContent implements EmailContent.QuickResponseColumns {
    public static final String TABLE_NAME = "QuickResponse";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI_BASE + "/quickresponse");
    public static final String[] CONTENT_PROJECTION = {ID, TEXT, ACCOUNT_KEY};

    public String text;
    public long accountKey;

    public QuickResponse() {
        baseUri = CONTENT_URI;
    }

    @Override
    public void restore(Cursor cursor) {
        // baseUri is set again so that an object filled from a cursor has the same content uri as
        // a newly built one.
        baseUri = CONTENT_URI;
        // Indexes 0, 1 and 2 follow the order of CONTENT_PROJECTION, so reordering that array
        // means changing these reads.
        id = cursor.getLong(0);
        text = cursor.getString(1);
        accountKey = cursor.getLong(2);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(TEXT, text);
        values.put(ACCOUNT_KEY, accountKey);
        return values;
    }
}

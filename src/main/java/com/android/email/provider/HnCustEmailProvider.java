/*
 * Supplies default provider hooks that change nothing: queries and selections come back as given,
 * the invalid-account cursor is null, the sync check answers false and saving a message field does
 * nothing. HnCustEmailProviderImpl overrides each of these hooks, and the constructor ignores its
 * context.
 */
package com.android.email.provider;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.android.emailcommon.provider.EmailContent;

public class HnCustEmailProvider {
    public HnCustEmailProvider(Context context) {
    }

    public Cursor getInvalidAccountCursor(EmailProvider emailProvider, SQLiteDatabase database, String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        return null;
    }

    public String getUiAccountsQueryString(String query) {
        return query;
    }

    public String getValidAccountSelection(String selection, int match) {
        return selection;
    }

    public boolean isManualOrSameSync(Context context, Account account, int syncInterval) {
        return false;
    }

    public void uiSaveMessageField(EmailContent.Message message, Bundle bundle) {
    }
}

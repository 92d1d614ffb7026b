/*
 * Default hooks that do nothing: the recipient table is left unchanged and no insert values get
 * special handling.
 */
package com.hihonor.email.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class HnCustRecipientDBHelper {

    public void customizeRecipientAddressTable(SQLiteDatabase db) {

    }

    public boolean customizeValuesToBeInserted(ContentValues values) {
        return false;
    }
}

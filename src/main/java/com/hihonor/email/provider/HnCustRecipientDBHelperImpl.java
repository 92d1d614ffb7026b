/*
 * When HnCustConstants.IS_PREDICTIVE_ADDRESS_SUPPORTED is set, adds a blacklist integer column
 * with default 0 to the recipient table and treats insert values whose blacklist reads "1" as
 * needing special handling; otherwise it behaves like the base hooks.
 */
package com.hihonor.email.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.hihonor.email.HnCustConstants;

public class HnCustRecipientDBHelperImpl extends HnCustRecipientDBHelper {

    @Override
    public void customizeRecipientAddressTable(SQLiteDatabase db) {
        if (HnCustConstants.IS_PREDICTIVE_ADDRESS_SUPPORTED) {
            db.execSQL("ALTER TABLE RecipientAddress ADD COLUMN blacklist INTEGER DEFAULT 0");
        }
    }

    @Override
    public boolean customizeValuesToBeInserted(ContentValues values) {
        if (HnCustConstants.IS_PREDICTIVE_ADDRESS_SUPPORTED) {
            return "1".equals(values.getAsString("blacklist"));
        }
        return false;
    }
}

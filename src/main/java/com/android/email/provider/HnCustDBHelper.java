/*
 * Provides a policy table update hook that does nothing.
 */
package com.android.email.provider;

import android.database.sqlite.SQLiteDatabase;

public class HnCustDBHelper {
    public void updatePolicyTable(SQLiteDatabase sqLiteDatabase) {
    }
}

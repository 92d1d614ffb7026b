/*
 * Creates and upgrades the SQLite file behind RecipientAddressProvider, which holds one
 * RecipientAddress table with an index on address. SQLiteOpenHelper calls onCreate for a new file
 * and onUpgrade when the stored version is below 7. Upgrades from version 5 or older drop the
 * table and rebuild it through createTable, and those at 6 or below then get an office column.
 * Schema errors are logged rather than thrown.
 */
package com.hihonor.email.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.baseutils.LogUtils;

import java.util.Locale;

class RecipientDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "RecipientProvider";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, passing their stored
     * version as oldVersion.
     */
    private static final int DATABASE_VERSION = 7;

    private static final String RECIPIENT_ADDRESS_TABLE = "RecipientAddress";

    /**
     * The column order fixes the positions insert reads (count at 3, office at 6); the
     * customization hook runs after CREATE, so any column it adds comes after office.
     */
    private void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE   " + RECIPIENT_ADDRESS_TABLE + " (" +
                    "_id" + " INTEGER PRIMARY KEY" + "," +
                    "name" + " TEXT" + "," +
                    "address" + " TEXT" + "," +
                    "count" + " INTEGER DEFAULT 1" + "," +
                    "lastUseTimestamp" + " LONG" + "," +
                    "accountKey" + " INTEGER " + "," +
                    "office" + " TEXT" + ");");
            RecipientAddressProvider.custHelper.customizeRecipientAddressTable(db);
            // Builds the index named recipientaddress_address for the exact-match address lookups
            // insert performs.
            db.execSQL(createIndexSql(RECIPIENT_ADDRESS_TABLE, "address"));

        } catch (IllegalStateException | IllegalArgumentException | SQLException ex) {
            LogUtils.w(TAG, "createRecipientAddresssTable -> SQLException ex:", ex);
        } catch (Exception ex) {
            LogUtils.w(TAG, "createRecipientAddresssTable->Unknown Exception: ", ex);
        }
    }

    private void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // re-create the table when upgrading from version 5 or older
        if (oldVersion <= 5) {
            try {
                // The old table and its rows are discarded; if the drop fails, the error is
                // logged, createTable is skipped and the office step below still runs.
                db.execSQL("drop table " + RECIPIENT_ADDRESS_TABLE);
                createTable(db);
                // Marks the rebuilt schema as version 6 for the step below.
                oldVersion = 6;
            } catch (IllegalStateException | IllegalArgumentException | SQLException e) {
                LogUtils.w(TAG, "upgradeRecipientAddresssTable -> ex:", e);
            } catch (Exception ex) {
                LogUtils.w(TAG, "upgradeRecipientAddresssTable -> Unknown Exception: ", ex);
            }
        }

        // add column office in RecipientAddress table
        if (oldVersion <= 6) {
            LogUtils.i(TAG, "upgradeRecipientAddresssTable-->add column offcie");
            try {
                db.execSQL("alter table " + RECIPIENT_ADDRESS_TABLE + " add column " +
                        "office" + " TEXT ;");
            } catch (IllegalStateException | IllegalArgumentException | SQLException e) {
                LogUtils.w(TAG, "GALFeatrue-->upgradeRecipientAddresssTable->add column offcie happen Exception: ", e);
            } catch (Exception ex) {
                LogUtils.w(TAG, "GALFeatrue->upgradeRecipientAddresssTable->add column offcie. Exception: ", ex);
            }
        }
    }

    RecipientDatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    /**
     * Example: ("RecipientAddress", "address") gives "create index recipientaddress_address on
     * RecipientAddress (address);". Locale.ENGLISH keeps the lowercased name the same whatever the
     * device language.
     */
    String createIndexSql(String table, String column) {
        StringBuilder sb = new StringBuilder();
        sb.append("create index ").append(table.toLowerCase(Locale.ENGLISH)).append("_")
          .append(column).append(" on ").append(table).append(" (")
          .append(column).append(");");
        return sb.toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.d(TAG, "onCreate->Creating RecipientAddressProvider database");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.d(TAG, "onUpgrade");
        // Once this returns, SQLiteOpenHelper records version 7 even if the steps above only
        // logged errors.
        upgradeTable(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }
}

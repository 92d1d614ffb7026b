/*
 * On devices whose vendor or country system property reads "demo", this class periodically
 * overwrites the live EmailProvider and EmailProviderBody databases with region-specific preset
 * copies. restorePresetDbIfNeeded is the entry point. It checks the device and the three-day
 * interval, clears "db_reconciled", and copies the files. It then either records the restore time
 * or sets the flag back. All state lives in the "com.android.email_restore" preferences.
 */
package com.hihonor.email.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Demo Util class, for restore preset DB.
 */
public class DemoUtil {

    /**
     * These are SQLite's write-ahead log and shared-memory files. Left beside a freshly copied
     * database they could be applied to it, so both are removed after each copy.
     */
    private static final String[] journalSuffixes = {
        "-wal",
        "-shm"
    };

    private DemoUtil() {
    }

    private static void deleteDatabaseTempFiles(File databaseFile) {
        String databaseFilePath = null;
        try {
            databaseFilePath = databaseFile.getCanonicalPath();
        } catch (IOException e) {
            LogUtils.w("DemoUtil", "get db file path failed." + e.toString());
        }
        for (String suffix : journalSuffixes) {
            File databaseTempFile = new File(databaseFilePath + suffix);
            if (databaseTempFile.isFile()) {
                boolean deleteResult = databaseTempFile.delete();
                LogUtils.i("DemoUtil", "deleteDatabaseTempFile suffix :" + suffix
                        + ", delete result =" + deleteResult);
            }
        }
    }

    /**
     * Copies the whole source with a single FileChannel.transferTo call and returns true once it
     * returns. An IOException during the transfer gives false. A source or target that cannot be
     * opened throws FileNotFoundException instead.
     */
    private static boolean copyFile(File srcFile, File targetFile) throws FileNotFoundException {
        FileInputStream fileInputStream = new FileInputStream(srcFile);
        FileChannel inChannel = fileInputStream.getChannel();
        FileOutputStream fileOutputStream;
        try {
            // If the target cannot be opened, the already-open source channel is closed before the
            // exception is rethrown.
            fileOutputStream = new FileOutputStream(targetFile);
        } catch (FileNotFoundException e) {
            try {
                inChannel.close();
            } catch (IOException closeException) {
                LogUtils.w("DemoUtil", "close inChannel failed");
            }
            throw e;
        }
        FileChannel outChannel = fileOutputStream.getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
            return true;
        } catch (IOException e) {
            LogUtils.w("DemoUtil", "bytes transfer failed");
        } finally {
            try {
                inChannel.close();
            } catch (IOException e) {
                LogUtils.w("DemoUtil", "close inChannel failed");
            }

            try {
                outChannel.close();
            } catch (IOException e) {
                LogUtils.w("DemoUtil", "close outChannel failed");
            }
        }
        return false;
    }

    public static String getConfig(String name) {
        LogUtils.d("DemoUtil", "configName is " + name);
        // A null name and a property value that is not a String both give "", so callers can
        // compare the result without a null check.
        if (name == null) {
            return "";
        }
        Object temResult = HnUtility.invokeSystemProperties(name,
                "", "get");
        if (temResult instanceof String) {
            String res = (String) temResult;
            LogUtils.d("DemoUtil", "config is " + res);
            return res;
        }
        return "";
    }

    public static boolean isPresetAccount(Context context, String accountName) {
        // Requires a context, a non-empty name and a demo device. The stored "preset_account"
        // string is tested with contains, so any stored string holding accountName as a substring
        // matches.
        if (context != null && !TextUtils.isEmpty(accountName) && isDemoDevice()) {
            String preAccount = context.getSharedPreferences("com.android.email_restore",
                    Context.MODE_PRIVATE).getString("preset_account", "");
            if (preAccount.contains(accountName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDemoDevice() {
        // Either property equal to "demo", ignoring case, qualifies; each call costs up to two
        // property reads.
        return getConfig("msc.sys.vendor").equalsIgnoreCase("demo")
                || getConfig("msc.sys.country").equalsIgnoreCase("demo");
    }

    public static boolean isPresetDbReconciled(Context context) {
        // Defaults to true, both on non-demo devices and when "db_reconciled" has never been
        // written.
        boolean reconciled = true;
        if (context != null && isDemoDevice()) {
            reconciled = context.getSharedPreferences(
                    "com.android.email_restore", Context.MODE_PRIVATE).getBoolean(
                    "db_reconciled", true);
            LogUtils.i("DemoUtil", "isPresetDBReconciled, isPresetDBReconciled = " + reconciled);
        } else {
            LogUtils.i("DemoUtil", "isPresetDBReconciled, null context or not PresetDBDevice");
        }
        return reconciled;
    }

    public static boolean reachRestoreInterval(Context context) {
        long currentTime = System.currentTimeMillis();
        // An unset "last_restore_time" reads as -1, so the interval is the current time plus one
        // and the first check always passes.
        long lastRestoreTime = context.getSharedPreferences("com.android.email_restore",
                Context.MODE_PRIVATE).getLong("last_restore_time", -1);
        long timeInterval = currentTime - lastRestoreTime;
        // Three days in milliseconds is 259,200,000, which still fits in an int before it is
        // widened to long.
        long restoreInterval = 3 * 24 * 60 * 60 * 1000;
        boolean isReachRestoreDB = timeInterval > restoreInterval;
        LogUtils.i("DemoUtil", "reachRestoreInterval is " + isReachRestoreDB);
        return isReachRestoreDB;
    }

    private static boolean restorePresetDb(Context context) {
        boolean isRestoreSuccess = false;
        String emailDBName;
        String bodyDBName;
        // Region "cn", ignoring case, selects the zh preset pair; every other value, including "",
        // selects the en pair.
        if ("cn".equalsIgnoreCase(getConfig("ro.product.locale.region"))) {
            LogUtils.i("DemoUtil", "restorePresetDB china region");
            emailDBName = "/imap_demo_zh_EmailProvider.db";
            bodyDBName = "/imap_demo_zh_EmailProviderBody.db";
        } else {
            LogUtils.i("DemoUtil", "restorePresetDB not china region");
            emailDBName = "/imap_demo_en_EmailProvider.db";
            bodyDBName = "/imap_demo_en_EmailProviderBody.db";
        }

        File presetDbDir = HnUtils.getPresetDbDir();
        // A missing preset directory or preset file returns false before the flag or the live
        // databases are touched.
        if (presetDbDir == null || !presetDbDir.exists()) {
            LogUtils.w("DemoUtil", "restorePresetDB failed, preset DB dir not exist");
            return false;
        }

        File presetEmailDB = new File(presetDbDir, emailDBName);
        File presetBodyDB = new File(presetDbDir, bodyDBName);
        File emailDB = context.getDatabasePath("EmailProvider.db");
        File bodyDB = context.getDatabasePath("EmailProviderBody.db");

        if (!presetEmailDB.exists() || !presetBodyDB.exists()) {
            LogUtils.w("DemoUtil", "restoreDatabase failed, preset DB file not exist");
            return false;
        }

        // set reconciled flag before copying file
        setPresetAccountReconciled(context, false, "");

        try {
            // the body DB is only copied when the email DB was copied
            boolean copySuccess = copyFile(presetEmailDB, emailDB) && copyFile(presetBodyDB, bodyDB);
            // Temp files are removed after both success and failure of the copy, including the
            // case where only the email database was written.
            deleteDatabaseTempFiles(emailDB);
            deleteDatabaseTempFiles(bodyDB);
            isRestoreSuccess = copySuccess;
        } catch (FileNotFoundException e) {
            LogUtils.w("DemoUtil", "copy file failed");
            deleteDatabaseTempFiles(emailDB);
            deleteDatabaseTempFiles(bodyDB);
        }

        return isRestoreSuccess;
    }

    public static void restorePresetDbIfNeeded(Context context) {
        LogUtils.i("DemoUtil", "restorePresetDBIfNeeded");
        // Restores only when there is a context, the device is a demo device, and more than three
        // days have passed since the last recorded restore.
        if (context != null && isDemoDevice() && reachRestoreInterval(context)) {
            boolean restoreSuccess = restorePresetDb(context);
            LogUtils.i("DemoUtil", "restoreSucess is " + restoreSuccess);
            if (restoreSuccess) {
                // On success only the restore time is recorded; "db_reconciled" stays false until
                // setPresetAccountReconciled sets it again.
                updateRestoreDbPref(context);
            } else {
                // On failure the flag cleared during the attempt is set back to true. When the
                // preset files were missing, the flag was never cleared, and it is still written
                // as true here.
                setPresetAccountReconciled(context, true, "");
            }
        }
    }

    public static void setPresetAccountReconciled(Context context, boolean reconciled,
                                                  String preAccount) {
        if (context != null && isDemoDevice()) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "com.android.email_restore", Context.MODE_PRIVATE);
            LogUtils.i("DemoUtil", "setPresetAccountReconciled, reconciled = " + reconciled);
            sharedPreferences.edit().putBoolean("db_reconciled", reconciled).apply();
            // An empty preAccount leaves the stored "preset_account" unchanged, so callers that
            // only change the flag pass "".
            if (!TextUtils.isEmpty(preAccount)) {
                sharedPreferences.edit().putString("preset_account", preAccount).apply();
            }
        } else {
            LogUtils.i("DemoUtil", "setPresetAccountReconciled, null context or not PresetDBDevice");
        }
    }

    /**
     * Stores the current time as "last_restore_time", which restarts the three-day interval
     * checked by reachRestoreInterval.
     */
    private static void updateRestoreDbPref(Context context) {
        long currentTime = System.currentTimeMillis();
        context.getSharedPreferences("com.android.email_restore", Context.MODE_PRIVATE)
            .edit().putLong("last_restore_time", currentTime).apply();
        LogUtils.i("DemoUtil", "updateRestoreDBPref, reconciled is false");
    }
}

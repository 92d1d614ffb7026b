/*
 * Static helpers for the email app: feature switches read through reflection from system
 * properties and system settings, shared-preference housekeeping, batch counting and a dialog
 * button colour setter. Most switches read a property once into a string cache field and compare
 * it with "true", and a failed reflective read falls back to the supplied default. Preference
 * cleanup asks the email provider for each account's preference names and builds the Account- and
 * Folder- file names from them. It then deletes any other files with those prefixes from the
 * shared_prefs directory, on a background thread when started through cleanRedundantPrefsAsync.
 */
package com.hihonor.emailcommon.utility;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.UIProvider;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class HnUtility {
    /**
     * Read once at class initialisation; a failed read returns the default "false", so RTL support
     * stays off.
     */
    public static final boolean IS_RTL_ENABLED =
            "true".equals(invokeSystemProperties("ro.config.email_support_rtl", "false", "get"));
    private static final String[] idProjection = new String[] {"_id"};
    /**
     * Each cache below holds the raw string of one system property. An empty string means not yet
     * read, so a property whose value is itself empty is read again on every call.
     */
    private static String cabModeAnimationCache = "";
    private static String collaborationCache = "";
    private static String rfc4315Cache = "";
    private static String syncDraftCache = "";
    private static String allowIllegalCache = "";
    private static String smimeCache = "";
    private static String smimePolicyCache = "";
    private static String commitCallbackCache = "";
    private static String eas16Cache = "";
    private static String optionalFolderCache = "";
    private static String priorityCache = "";
    private static String notDelLoadingEmlCache = "";
    private static String chatModeCache = "";

    /**
     * Calls the named Settings.System method, such as getString, reflectively with the app's
     * content resolver and the key. Any reflection or runtime failure is logged and becomes null.
     */
    private static Object invokeSettingsValue(Context context, String str, String str2) {
        Object obj;
        try {
            Class<?> cls = Class.forName("android.provider.Settings$System");
            // The instance exists only as a receiver for invoke; a static target method ignores
            // it.
            Object newInstance = cls.newInstance();
            obj = cls
                    .getMethod(str2, new Class[] {ContentResolver.class, String.class})
                    .invoke(newInstance, new Object[] {context.getContentResolver(), str});
        } catch (ClassNotFoundException | InstantiationException |
                IllegalAccessException | NoSuchMethodException |
                InvocationTargetException | RuntimeException e2) {
            LogUtils.e("HnUtility", "operateSystemexValue->e:", e2);
            obj = null;
        }
        return obj;
    }

    /**
     * Same reflective call with an extra int default argument, as used for getInt by
     * getSettingInt. On failure the default itself is returned boxed, so the cast in getSettingInt
     * gets an Integer either way.
     */
    private static Object invokeSettingsExValue(Context context, String str, int i, String str2) {
        try {
            Class<?> cls = Class.forName("android.provider.Settings$System");
            Object newInstance = cls.newInstance();
            return cls
                    .getMethod(
                            str2,
                            new Class[] {ContentResolver.class, String.class, Integer.TYPE})
                    .invoke(
                            newInstance,
                            new Object[] {context.getContentResolver(), str, Integer.valueOf(i)});
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InstantiationException
                | RuntimeException
                | InvocationTargetException e) {
            LogUtils.e("HnUtility", "operateSystemexValue->e:", e);
            return Integer.valueOf(i);
        }
    }

    /**
     * Returns the setting's int, or i when the key is missing or the reflective call fails; for
     * example, a missing key with i = 0 gives 0.
     */
    public static int getSettingInt(Context context, String str, int i) {
        int intValue = ((Integer) invokeSettingsExValue(context, str, i, "getInt")).intValue();
        LogUtils.i("HnUtility", "settingExGetInt-> rtnValue = " + intValue);
        return intValue;
    }

    /**
     * Non-string results, including the null from a failed call, become an empty string.
     */
    public static String getSettingString(Context context, String str) {
        Object invokeSettingsValue = invokeSettingsValue(context, str, "getString");
        return invokeSettingsValue instanceof String ? (String) invokeSettingsValue : "";
    }

    /**
     * Null gives an empty string. Otherwise the id's bytes in the platform default charset are
     * Base64-encoded, so the result contains no '/' and can sit inside a file name.
     */
    private static String buildPersistentId(String str) {
        String str2 = "";
        if (str == null) {
            LogUtils.d("HnUtility", "buildPersistentId->null == serverId");
            return str2;
        }
        try {
            // URL-safe, no padding, no wrap
            return Base64.encodeToString(
                    str.getBytes(Charset.defaultCharset()), 11);
        } catch (Exception unused) {
            LogUtils.e("HnUtility", "buildPersistentId Unknown exception");
            return str2;
        }
    }

    /**
     * Type 1 yields "Account-" plus the preference name. Type 2 yields "Folder-" plus the
     * preference name, a dash and the encoded account name. Any other type, or a null holder,
     * yields an empty string. Example: prefName "abc" with type 1 gives "Account-abc".
     */
    private static String buildPrefName(RingtoneUtil.AccountPrefName accountPrefName, int i) {
        String str = "";
        if (accountPrefName == null) {
            LogUtils.d("HnUtility", "bulidPrefName-> null == accountPref");
            return str;
        }
        if (i == 1) {
            return "Account-" + accountPrefName.prefName;
        }
        if (i != 2) {
            return str;
        }
        return "Folder-"
                + accountPrefName.prefName
                + '-'
                + buildPersistentId(accountPrefName.accountName);
    }

    /**
     * Deletes Account- and Folder- files in the app's shared_prefs directory whose names, with
     * ".xml" removed, are not in arrayList; other files are left alone. An empty list therefore
     * removes every file with those prefixes. Example: "Account-abc.xml" survives only if
     * "Account-abc" is listed.
     */
    static void deleteRedundantPrefFiles(Context context, ArrayList<String> arrayList) {
        File[] listFiles =
                new File(context.getFilesDir().getParent() + "/shared_prefs/").listFiles();
        // listFiles returns null when the directory is missing or cannot be read, and then there
        // is nothing to clean.
        if (listFiles == null) {
            return;
        }
        for (File file : listFiles) {
            String name = file.getName();
            if ((name.startsWith("Folder-") || name.startsWith("Account-"))
                    && !arrayList.contains(name.replace(".xml", ""))) {
                // A failed delete is only logged, and the loop goes on with the remaining files.
                boolean delete = file.delete();
                LogUtils.d("HnUtility", "redundant file " + file.getName() + " delete " + delete);
            }
        }
    }

    /**
     * Starts a fresh thread on each call with no completion signal, so overlapping calls run
     * concurrently.
     */
    public static void cleanRedundantPrefsAsync(Context context, List<Long> list) {
        new Thread(new HnUtility$CleanRedundantPrefsTask(context, list)).start();
    }

    /**
     * For every account id, queries the provider twice: once building account names (type 1) and
     * once building folder names (type 2). Per id, the account names come first, then the folder
     * names. An empty id list gives an empty result, which makes deleteRedundantPrefFiles remove
     * every matching file.
     */
    static ArrayList<String> getAllPrefNames(Context context, List<Long> list) {
        ArrayList<String> arrayList = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // The id goes in as a decimal string because query selection arguments are strings.
            String l = Long.toString(list.get(i).longValue());
            ArrayList<String> accountPrefNames = getAccountPrefNames(context, l, 1);
            ArrayList<String> accountPrefNames2 = getAccountPrefNames(context, l, 2);
            arrayList.addAll(accountPrefNames);
            arrayList.addAll(accountPrefNames2);
        }
        return arrayList;
    }

    /**
     * Queries the provider's accountPreferenceName path with str as the only selection argument
     * and turns each returned row into one preference name of type i. A null context or a null
     * cursor yields an empty list. The cursor is closed in finally, even if reading a row throws.
     */
    public static ArrayList<String> getAccountPrefNames(
            Context context, String str, int i) {
        Cursor cursor = null;
        ArrayList<String> arrayList = new ArrayList<>();
        if (context == null) {
            LogUtils.w("HnUtility", "getAccountPerfNam->context is null and return");
            return arrayList;
        }
        Uri parse =
                Uri.parse("content://com.android.email.provider/account/accountPreferenceName");
        try {
            cursor = context.getContentResolver().query(parse, UIProvider.ACCOUNTS_PROJECTION, null, new String[]{str}, null);
            if (cursor == null) {
                LogUtils.w("HnUtility", "getAccountPerfName failed with null cursor");
            } else {
                // One name per row, so with a type other than 1 or 2 each row adds an empty
                // string.
                while (cursor.moveToNext()) {
                    RingtoneUtil.AccountPrefName accountPrefName = new RingtoneUtil.AccountPrefName();
                    accountPrefName.loadFromCursor(cursor);
                    arrayList.add(buildPrefName(accountPrefName, i));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    public static ArrayList<String> getFolderPrefNames(Context context, String str) {
        return getAccountPrefNames(context, str, 2);
    }

    /**
     * Number of 500-element batches needed, rounded up. For example, 1001 ids give 1001 / 500 = 2,
     * plus 1 for the remainder, so 3; null or an empty array gives 0.
     */
    public static int countBatches(long[] jArr) {
        if (jArr == null || jArr.length == 0) {
            return 0;
        }
        return (jArr.length % 500 != 0 ? 1 : 0) + (jArr.length / 500);
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isEnabled(Context context) {
        return true;
    }

    /**
     * Cached after the first non-empty read; the default "false" keeps the feature off when the
     * property is unset or unreadable.
     */
    public static boolean isCollaborationEnabled() {
        if (TextUtils.isEmpty(collaborationCache)) {
            collaborationCache =
                    (String)
                            invokeSystemProperties(
                                    "mscw.feature.email.collaboration", "false", "get");
        }
        return "true".equals(collaborationCache);
    }

    /**
     * Unlike most switches here, this one defaults to "true", so the animation is on unless the
     * property holds some other value.
     */
    public static boolean isCabModeAnimationEnabled() {
        if (TextUtils.isEmpty(cabModeAnimationCache)) {
            cabModeAnimationCache =
                    (String)
                            invokeSystemProperties(
                                    "mscw.feature.email.enable.cabmode.animation",
                                    "true",
                                    "get");
        }
        return "true".equals(cabModeAnimationCache);
    }

    /**
     * Read from system settings on every call, not cached; a missing setting or a failed read
     * gives "" and so false.
     */
    public static boolean isMeetingForwardSupported(Context context) {
        return "true".equals(getSettingString(context, "hn_forward_popedom"));
    }

    /**
     * Only a String result is stored. Anything else leaves the cache empty, so the answer is false
     * and the next call reads the property again.
     */
    public static boolean isChatModeEnabled() {
        if (TextUtils.isEmpty(chatModeCache)) {
            Object invokeSystemProperties =
                    invokeSystemProperties("msc.email.enable_chat_mode", "true", "get");
            if (invokeSystemProperties instanceof String) {
                chatModeCache = (String) invokeSystemProperties;
            }
        }
        return "true".equals(chatModeCache);
    }

    public static boolean shouldKeepLoadingEml() {
        if (TextUtils.isEmpty(notDelLoadingEmlCache)) {
            notDelLoadingEmlCache =
                    (String)
                            invokeSystemProperties(
                                    "ro.config.not_del_loading_eml", "false", "get");
        }
        return "true".equals(notDelLoadingEmlCache);
    }

    /**
     * Defaults to "true", so the feature stays on when the property is unset or cannot be read.
     */
    public static boolean isSmimeEnabled() {
        if (TextUtils.isEmpty(smimeCache)) {
            smimeCache =
                    (String)
                            invokeSystemProperties(
                                    "ro.feature.email.smime", "true", "get");
        }
        return "true".equals(smimeCache);
    }

    public static boolean isSmimePolicySupported() {
        if (TextUtils.isEmpty(smimePolicyCache)) {
            smimePolicyCache =
                    (String)
                            invokeSystemProperties(
                                    "ro.config.enable_smime_policy", "false", "get");
        }
        // Always supported, regardless of the cached property
        return true;
    }

    public static boolean isSyncDraftEnabled() {
        if (TextUtils.isEmpty(syncDraftCache)) {
            syncDraftCache =
                    (String)
                            invokeSystemProperties(
                                    "ro.config.enable_sync_draft", "false", "get");
        }
        "true".equals(syncDraftCache);
        // Always enabled, regardless of the cached property
        return true;
    }

    /**
     * Not cached: the property is read on every call, so a change made at runtime is seen at once.
     */
    public static boolean isPeakScheduleEnabled() {
        return "true"
                .equals(
                        invokeSystemProperties(
                                "msc.config.is_peak_schedule", "false", "get"));
    }

    public static boolean isRfc4315Enabled() {
        if (TextUtils.isEmpty(rfc4315Cache)) {
            rfc4315Cache =
                    (String)
                            invokeSystemProperties("msc.config.email_rfc4315", "false", "get");
        }
        return "true".equals(rfc4315Cache);
    }

    public static boolean isAllowIllegalSupported() {
        if (TextUtils.isEmpty(allowIllegalCache)) {
            allowIllegalCache =
                    (String)
                            invokeSystemProperties(
                                    "ro.config.email_allow_illegal_recipient", "false", "get");
        }
        return "true".equals(allowIllegalCache);
    }

    public static boolean isCommitCallbackEnabled() {
        if (TextUtils.isEmpty(commitCallbackCache)) {
            commitCallbackCache =
                    (String)
                            invokeSystemProperties(
                                    "ro.config.email_chips_commit_callback", "true", "get");
        }
        return "true".equals(commitCallbackCache);
    }

    /**
     * Defaults to "true", like the priority switch below.
     */
    public static boolean isEas16Supported() {
        if (TextUtils.isEmpty(eas16Cache)) {
            eas16Cache =
                    (String) invokeSystemProperties("ro.config.email_support_eas16", "true", "get");
        }
        return "true".equals(eas16Cache);
    }

    public static boolean isOptionalFolderEnabled() {
        if (TextUtils.isEmpty(optionalFolderCache)) {
            optionalFolderCache =
                    (String)
                            invokeSystemProperties(
                                    "ro.config.email_optional_folder", "false", "get");
        }
        return "true".equals(optionalFolderCache);
    }

    public static boolean isPrioritySupported() {
        if (TextUtils.isEmpty(priorityCache)) {
            priorityCache =
                    (String) invokeSystemProperties("ro.config.email_priority", "true", "get");
        }
        return "true".equals(priorityCache);
    }

    /**
     * Not cached, so each call reads the property again.
     */
    public static boolean isHtmlBodyPreferred() {
        return "true"
                .equals(
                        invokeSystemProperties(
                                "msc.config.email_prefer_html_body", "false", "get"));
    }

    /**
     * The MDM calendar lookback applies only while the calendar app is installed and enabled.
     */
    public static boolean isMdmCalendarSupported(Context context) {
        // A package that is not installed raises NameNotFoundException, which maps to false.
        try {
            return context.getPackageManager()
                    .getApplicationInfo(HnUtils.getCalendarPackage(), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.d("HnUtility", "isMdmCalendarSupported->calendar app not installed");
            return false;
        }
    }

    /**
     * Reflectively calls the named static method of android.os.SystemProperties (callers here pass
     * "get") with key str and default str2. The class object is passed as receiver, which a static
     * invocation ignores. Each caught failure is logged with its own message and yields str2, so
     * callers get their default instead of one of these exceptions.
     */
    public static Object invokeSystemProperties(
            String str, String str2, String str3) {
        String str4;
        Exception e;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            return cls
                    .getMethod(str3, new Class[] {String.class, String.class})
                    .invoke(cls, new Object[] {str, str2});
        } catch (ClassNotFoundException classNotFoundException) {
            e = classNotFoundException;
            str4 = "operateSystemPropertiesString ClassNotFoundException->e:";
        } catch (IllegalAccessException illegalAccessException) {
            e = illegalAccessException;
            str4 = "operateSystemPropertiesString IllegalAccessException->e:";
        } catch (NoSuchMethodException noSuchMethodException) {
            e = noSuchMethodException;
            str4 = "operateSystemPropertiesString NoSuchMethodException->e:";
        } catch (InvocationTargetException invocationTargetException) {
            e = invocationTargetException;
            str4 = "operateSystemPropertiesString InvocationTargetException->e:";
        } catch (RuntimeException runtimeException) {
            e = runtimeException;
            str4 = "operateSystemPropertiesString RuntimeException->e:";
        }
        // Reached only from a catch branch, because the try block returns directly.
        LogUtils.e("HnUtility", str4, e);
        return str2;
    }

    /**
     * i is an AlertDialog button constant such as BUTTON_POSITIVE, and i2 is a colour int passed
     * to setTextColor.
     */
    public static void setDialogButtonColor(AlertDialog alertDialog, int i, int i2) {
        if (alertDialog == null) {
            LogUtils.d("HnUtility", "setDialogButtonColor-> null == dialog");
            return;
        }
        // getButton returns null when the dialog has no such button or its views are not created
        // yet; the colour is then skipped without error.
        TextView textView = alertDialog.getButton(i);
        if (textView != null) {
            textView.setTextColor(i2);
        }
    }
}

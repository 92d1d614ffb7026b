/*
 * Works out which notification sound the email client should use and stores it in per-account
 * preferences. Candidate URIs come from Settings.System entries (the system notification sound,
 * the "email" key and two theme path keys) or from a MediaStore lookup by display name. Each
 * candidate goes through isUriValid, which maps the URI to a file path and checks that the file
 * exists, or asks RingtoneManager when the path lookup reports missing permission.
 * getValidRingtone2 chains these: first the follow-system or user-chosen source, then
 * getRingtoneUriByDisplayName2 when that result fails validation. updateAllAccountRingtone writes
 * the chosen URI, its path and the follow-system flag into each account's SharedPreferences file.
 */
package com.hihonor.emailcommon.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * the utility about ringtone
 */
public class RingtoneUtil {
    private static final String TAG = "RingtoneUtil";

    /**
     * Marker path that getPathByUri returns for an empty URI; isUriValid accepts it as a valid
     * silent ringtone and does no file check.
     */
    private static final String TONE_SILENT = "silence";

    /**
     * Compared against the media-provider path result. On a match, isUriValid falls back to
     * RingtoneManager instead of testing a file on disk.
     */
    private static final String INVALID_PATH_LACK_OF_PERMISSION =
        "invalid_path_lack_of_permission";

    private static final String PREF_THEME_NOTIFICATION_SOUND_PATH = "theme_notification_sound_path";
    private static final String PREF_THEME_EMAIL_PATH = "theme_email_path";
    /**
     * Settings.System key holding the email ringtone URI. It is also passed as a display name by
     * getRingtoneNameByFollowSystem.
     */
    private static final String RINGTONE_SETTINGS_KEY = "email";

    /**
     * AccountPrefName includes account name and preference name
     */
    public static class AccountPrefName {
        // preference name
        public String prefName = "";

        // account name
        public String accountName = "";

        /**
         * load data from cursor
         * param cursor database cursor
         */
        public void loadFromCursor(Cursor cursor) {
            // Column 1 is read as the preference name and column 0 as the account name, so the
            // cursor's projection must have at least two columns in that order.
            prefName = cursor.getString(1);
            accountName = cursor.getString(0);
        }
    }

    /**
     * Returns the file path of the uri, TONE_SILENT for an empty uri and null for a null uri.
     */
    public static String getPathByUri(final Context context, final Uri uri) {
        if (uri == null) {
            return null;
        }
        /*
         * an empty uri is considered SILENT
         */
        if (uri.toString().isEmpty()) {
            LogUtils.d(TAG, "getPathByUri->ringtone is silence");
            return TONE_SILENT;
        }

        // isUriValid treats a null result from this lookup as invalid and the lack-of-permission
        // marker as a cue to ask RingtoneManager.
        return HnUtils.getFilePathFromMediaProvider(context, uri);
    }

    /**
     * get the preference of ringtone, use rule:
     * 1: if the uri is valid, use the uri
     * 2: if the settings ringtone is empty, use it
     * 3: otherwise use silence
     */
    public static String getRingtoneUri2(final Context context, final String uri) {
        // A null context, or a null or empty uri, returns an empty string without reading any
        // settings.
        if ((context == null) || TextUtils.isEmpty(uri) || "".equals(uri)) {
            LogUtils.i(TAG, "getUriByPath->ringtone file path is empty");
            return "";
        }

        String uriStr = uri;
        String defaultpath = "";
        if (isUriValid(context, Uri.parse(uriStr))) {
            defaultpath = uriStr;
            LogUtils.d(TAG, "getRingtoneUri()-->get ringtone from preference"
                + " ,uri = " + uriStr);
        } else {
            String settingUriStr = getSettingString(context, RINGTONE_SETTINGS_KEY, null);
            // When the stored uri fails validation, the result is empty either way. If the "email"
            // setting is non-empty the result is "". Otherwise the setting's own value is used,
            // which can be null when the key is absent, and later isUriStringValid checks reject
            // that null.
            if (!TextUtils.isEmpty(settingUriStr)) {
                defaultpath = "";
                LogUtils.d(TAG, "getRingtoneUri()-->No ringtone file from both"
                    + " settings and theme,so use silence as ringtone");
            } else {
                defaultpath = settingUriStr;
            }
        }

        return defaultpath;
    }

    /**
     * Get the correct ringtone path which should be set to email notification.
     * This method will call isUriStringValid to protect the ringtone path from invalid path.
     * @param context context.
     * @param isFollowSys flag used to identify follow system ringtone.
     * @param uri the ringtone path which is selected by user.
     * @return the correct ringtone path which will be used by email notification.
     */
    public static String getValidRingtone2(final Context context, final boolean isFollowSys,
        final String uri) {
        String ringtoneUri = "";
        if (isFollowSys) {
            ringtoneUri = getNotificationSound(context);
            LogUtils.d(TAG, "getValidRingtone()-->isFollowSys == true, ringtoneUri = "
                + ringtoneUri);
            // An empty string passes this check as silence, because getPathByUri maps it to the
            // silence marker. Only a non-empty URI that does not resolve to an existing file
            // reaches the theme fallback.
            if (!isUriStringValid(context, ringtoneUri)) {
                String themeRingtonePath = getSettingString(context,
                    PREF_THEME_NOTIFICATION_SOUND_PATH, "");
                LogUtils.w(TAG, "getValidRingtone()-->isFollowSys && !isUriValid"
                    + " , get ringtone from theme_notification_sound_path");
                // getRingtoneFromTheme returns null, so ringtoneUri becomes null here and the
                // guard below sends it to the display-name lookup.
                ringtoneUri = getRingtoneFromTheme(context, themeRingtonePath);
            }
        } else {
            ringtoneUri = getRingtoneUri2(context, uri);
        }

        // Final guard for both branches. A null from the theme path or from getRingtoneUri2 fails
        // it; an empty string passes as silence.
        if (!isUriStringValid(context, ringtoneUri)) {
            LogUtils.w(TAG, "getValidRingtone()-->!isUriValid");
            ringtoneUri = getRingtoneUriByDisplayName2(context, "email");
        }

        LogUtils.d(TAG, "getValidRingtone()-->ringtoneUri = " + ringtoneUri);
        return ringtoneUri;
    }

    /**
     * Get the email default notification uri.
     * This method contains a better protection logics than getRingtoneUri2.
     */
    public static String getRingtoneUriByDisplayName2(final Context context,
        final String ringtoneName) {
        LogUtils.d(TAG, "getRingtoneUriByDisplayName()-->ringtoneName = " + ringtoneName);

        // A missing "email" setting means silence right away. An empty one parses to an empty Uri,
        // which isUriValid accepts, and parseUri then turns it into "".
        String uriStr = getSettingString(context, RINGTONE_SETTINGS_KEY, null);
        if (null == uriStr) {
            LogUtils.d(TAG, "getRingtoneUriByDisplayName-> null == uriStr , " +
                "set silence as ringtone");
            return "";
        }
        String defaultpath = "";
        if (isUriValid(context, Uri.parse(uriStr))) {
            // get ringtone from settings
            Uri uri = parseUri(uriStr);
            LogUtils.d(TAG, "getRingtoneUriByDisplayName()-->get ringtone from settings" +
                " ,uri = " + uri);
            defaultpath = uri != null ? uri.toString() : "";

        } else {
            // settings ringtone is invalid
            String defaultpathFromEmail = getSettingString(context, RINGTONE_SETTINGS_KEY, null);
            if (TextUtils.isEmpty(defaultpathFromEmail)) {
                defaultpath = defaultpathFromEmail;
            } else {
                Uri defaultUri = null;
                // Returns "" when no row matches, and parseUri maps "" to null, which leads to the
                // silent branch below.
                String uriStrfrommediaprovider = getRingtoneUriByDisplayNameEx2(context,
                    ringtoneName);
                LogUtils.d(TAG, "getRingtoneUriByDisplayName()-->uriStrfrommediaprovider = "
                    + uriStrfrommediaprovider);
                defaultUri = parseUri(uriStrfrommediaprovider);
                if (defaultUri != null) {
                    defaultpath = defaultUri.toString();
                    LogUtils.d(TAG, "getRingtoneUriByDisplayName()-->valid default" +
                        " ringtone in email, get ringtone from mediaprovider" +
                        " ,uriStrfrommediaprovider = " + uriStrfrommediaprovider);
                } else {
                    // all protection method failed, use silent ringtone as a last resort
                    defaultpath = "";
                    LogUtils.d(TAG, "getRingtoneUriByDisplayName()-->all " +
                        "protection failed, use silent ringtone");
                }
            }
        }

        return defaultpath;
    }

    /**
     * Get email ringtone from media provider by name
     */
    public static String getRingtoneUriByDisplayNameEx2(final Context context,
        final String ringtoneName) {
        if (context == null) {
            LogUtils.w(TAG, "getRingtoneUriByDisplayNameEx-->context is null and return");
            return "";
        }

        LogUtils.d(TAG, "getRingtoneUriByDisplayNameEx()-->ringtoneName = " + ringtoneName);

        Cursor cursor = null;
        String uri = "";
        try {
            long id = -1;
            // Queries internal audio media for an exact DISPLAY_NAME match, projecting only _ID.
            cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                new String[] {
                    MediaStore.MediaColumns._ID
                },
                MediaStore.MediaColumns.DISPLAY_NAME + " = ? ",
                new String[] {
                    ringtoneName
                }, null);

            if (cursor != null) {
                // Only the first matching row is used. id stays -1 when the cursor is null or
                // empty, and the method returns "".
                if (cursor.moveToNext()) {
                    id = cursor.getLong(0);
                }
            }
            if (-1 == id) {
                // not find
                return "";
            }

            LogUtils.d(TAG, "getRingtoneUriByDisplayNameEx()--> -1 != id");
            // Appends the row id to the internal audio content URI; for example, id 42 gives
            // INTERNAL_CONTENT_URI followed by "/42".
            uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/" + String.valueOf(id);
            return uri;
        } catch (SQLiteException e) {
            LogUtils.e(TAG, "cannot query media provider: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return "";
    }

    /**
     * Returns the system notification sound URI string, or "" when the setting is unset or the
     * context is null.
     */
    public static String getNotificationSound(final Context context) {
        return getSettingString(context, Settings.System.NOTIFICATION_SOUND, "");
    }

    /**
     * Returns a URI string, not a display name: either the system notification sound or the result
     * of getRingtoneUriByDisplayName2 with "email" as the display name.
     */
    public static String getRingtoneNameByFollowSystem(final Context context,
        final boolean isFollowSystem) {
        String ringtoneUriStr = "";
        if (isFollowSystem) {
            ringtoneUriStr = getNotificationSound(context);
        } else {
            ringtoneUriStr = getRingtoneUriByDisplayName2(context, RINGTONE_SETTINGS_KEY);
        }
        return ringtoneUriStr;
    }

    /**
     * if the OS ringtone is same with theme ringtone, then return OS ringtone
     * or return theme ringtone
     */
    public static Uri getDefaultRingtoneUri(final Context context) {
        Uri defaultUri = null;
        // When both theme path settings exist and are equal, the generic default notification URI
        // is used. Otherwise the "email" setting is parsed, and null or empty falls back to that
        // default below.
        if (isThemeRingtoneSameWithSystem(context)) {
            defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        } else {
            defaultUri = parseUri(getSettingString(context, RINGTONE_SETTINGS_KEY, null));
        }

        // In case something wrong happened, return default notification uri.
        if (defaultUri == null) {
            defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        }

        return defaultUri;
    }

    /**
     * Theme ringtones are not resolved; always returns null.
     */
    public static String getRingtoneFromTheme(final Context context, final String path) {
        return null;
    }

    public static boolean isThemeRingtoneSameWithSystem(final Context context) {
        String themeEmailPath = getSettingString(context, PREF_THEME_EMAIL_PATH, null);
        String themeNotificationSoundPath = getSettingString(context,
            PREF_THEME_NOTIFICATION_SOUND_PATH, null);

        LogUtils.d(TAG, "isThemeRingtoneSameWithSystem->themeEmailPath = "
            + themeEmailPath + " themeNotificationSoundPath = " + themeNotificationSoundPath);

        // Two absent settings count as different, so the result is true only when both values are
        // present and equal.
        boolean themeRingtoneSameWithSystem =
            (themeEmailPath != null)
            && (themeNotificationSoundPath != null)
            && themeEmailPath.equals(themeNotificationSoundPath);

        LogUtils.d(TAG, "isThemeRingtoneSameWithSystem->" +
            "themeRingtoneSameWithSystem = " + themeRingtoneSameWithSystem);

        return themeRingtoneSameWithSystem;
    }

    /**
     * Return setting
     */
    public static String getSettingString(final Context context, final String key,
                                          final String def) {
        // Falls back to def on a null context, on a null content resolver, and when the key has no
        // stored value.
        if (context == null) {
            return def;
        }
        String value = null;
        if (context.getContentResolver() != null) {
            value = Settings.System.getString(context.getContentResolver(), key);
        }
        return (value != null ? value : def);
    }

    /**
     * Parse an URI. It can be null.
     */
    public static Uri parseUri(final String s) {
        // Null and empty both give null, so callers can tell "no URI" apart from the empty Uri
        // that isUriValid treats as silence.
        if (s == null) {
            return null;
        }
        if (s.isEmpty()) {
            return null;
        }
        return Uri.parse(s);
    }

    /**
     * check validity
     */
    public static boolean isUriValid(final Context context, final Uri uri) {
        boolean result = false;
        Uri ringtoneUri = uri;
        if (null == ringtoneUri) {
            LogUtils.d(TAG, "isUriValid-> null == uri");
            return result;
        }

        String filePath = getPathByUri(context, ringtoneUri);
        if (null == filePath) {
            LogUtils.w(TAG, "isUriValid-> null == filePath");
            return result;
        }

        if (INVALID_PATH_LACK_OF_PERMISSION.equals(filePath)) {
            result = isRingtoneAvailable(context, ringtoneUri);
            return result;
        }

        if (TONE_SILENT.equals(filePath)) {
            LogUtils.d(TAG, "isUriValid-> filePath is empty, " +
                "means ringtone is silence");

            return true;
        }
        // Any exception from building or testing the File is logged and leaves result false.
        try {
            File testFile = new File(filePath);
            result = testFile.exists();
        } catch (Exception e) {
            LogUtils.w(TAG, "isUriValid" + "->" + "Exception e: ", e);
        }

        return result;
    }

    /**
     * check validity
     */
    public static boolean isUriStringValid(final Context context, final String uriStr) {
        boolean isUriValid = false;
        if (null == uriStr) {
            LogUtils.w(TAG, "isUriStringValid-> null == uriStr , return false!");
            return isUriValid;
        }

        // An empty string is not rejected here; Uri.parse turns it into an empty Uri, which
        // isUriValid accepts as silence.
        Uri uri = Uri.parse(uriStr);
        isUriValid = isUriValid(context, uri);

        return isUriValid;
    }

    /**
     * Used only when the file path can't be read for lack of permission; a non-null Ringtone from
     * RingtoneManager counts as available.
     */
    private static boolean isRingtoneAvailable(final Context context, final Uri uri) {
        final Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        return ringtone != null;
    }

    /**
     * update ringtone status
     * @param context context
     * @param prefEditor SharedPreferences
     * @param uriStr ringtone uri
     * @param isFollowSystem is follow system enable
     */
    public static void updateRingtoneInEditor(final Context context,
        final SharedPreferences.Editor prefEditor,
        final String uriStr, final Boolean isFollowSystem) {
        // A null editor or uri skips every write, including apply. isFollowSystem must be non-null
        // because putBoolean unboxes it. The stored path is whatever getPathByUri returns, for
        // example "silence" for an empty uri. apply() saves asynchronously.
        if (null != prefEditor && null != uriStr) {
            prefEditor.putString("notification-ringtone", uriStr);
            Uri ringtoneUri = Uri.parse(uriStr);
            prefEditor.putString("notification-ringtone-path", getPathByUri(context, ringtoneUri));
            prefEditor.putBoolean("follow_system_notification-sound", isFollowSystem);
            prefEditor.apply();
            LogUtils.d(TAG, "updateAccountRingtone()-->ringtoneUri = " + ringtoneUri
                + " isFollowSystem = " + isFollowSystem);
        }
    }

    /**
     * update account ringtone status
     * @param context context
     * @param accountPergName account preference name
     * @param uriString ringtone uri
     * @param isFollowSystem is follow system enable
     */
    private static void updateAccountRingtone2(final Context context,
        final String accountPergName,
        final String uriString, final Boolean isFollowSystem) {
        if ((null == accountPergName) || (null == uriString)) {
            LogUtils.d(TAG, "updateAccountRingtone->(null == accountPergName) " +
                "|| (null == uriString)");
            return;
        }

        LogUtils.d(TAG, "updateAccountRingtone->Ringtone uriString");
        // Each account preference name is used as a SharedPreferences file name. context must be
        // non-null here, since it is dereferenced without a check.
        SharedPreferences.Editor pre = context.getSharedPreferences(accountPergName, Context.MODE_PRIVATE).edit();
        updateRingtoneInEditor(context, pre, uriString, isFollowSystem);
    }

    /**
     * update all accounts ringtone status
     * @param context context
     * @param pergNameArray account preference names
     * @param uriString ringtone uri
     * @param isFollowSystem is follow system enable
     */
    public static void updateAllAccountRingtone(final Context context,
        final ArrayList<String> pergNameArray,
        final String uriString, final Boolean isFollowSystem) {
        if ((null == pergNameArray) || (null == uriString)) {
            return;
        }

        LogUtils.d(TAG, "updateAllAccountRingtone->Ringtone uriString = " + uriString
            + "number of account is :" + pergNameArray.size());
        // Applies the same uri and flag to every listed account; null names are skipped by
        // updateAccountRingtone2's own check.
        for (int i = 0;i < pergNameArray.size(); i++) {
            updateAccountRingtone2(context, pergNameArray.get(i), uriString, isFollowSystem);
        }
    }
}

package com.android.mail.preferences;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.google.common.collect.ImmutableSet;
import com.hihonor.emailcommon.utility.RingtoneUtil;

/**
 * Unified Email specific preferences for a folder.
 */
public class FolderPreferences extends VersionedPrefs {

    // Keys first

    /** Canonical PreferenceKeys class. */
    public static final class PreferenceKeys {
        /**
         * The four per-folder notification keys. The follow-system-sound key used below is not
         * listed.
         */
        public static final ImmutableSet<String> keys = new ImmutableSet.Builder<String>()
                .add(NOTIFICATIONS_ENABLED_PREFERENCE_KEY)
                .add(NOTIFICATION_RINGTONE)
                .add(NOTIFICATION_VIBRATE)
                .add(NOTIFICATION_MESSAGE_PREFERENCE_KEY)
                .build();
    }

    // MUST be folder specific preference keys.
    public static final String NOTIFICATIONS_ENABLED_PREFERENCE_KEY = "notifications-enabled";
    private static final String NOTIFICATION_MESSAGE_PREFERENCE_KEY =
            "notification-notify-every-message";
    private static final String NOTIFICATION_RINGTONE = "notification-ringtone";
    private static final String NOTIFICATION_VIBRATE = "notification-vibrate";
    // For folders with no NOTIFICATIONS_ENABLED_PREFERENCE_KEY set, whether to set the default
    // notifications-enabled value to true (enabled) or false (disabled).
    private final boolean defaultNotificationsEnabled;

    private final String folderId;

    /**
     * The file name is built only from the account id and folder id.
     */
    private FolderPreferences(final Context context, final String accountId, final Folder folder,
            String folderId, final boolean defaultNotificationsEnabled) {
        super(context, buildPrefsName(accountId, folderId));
        this.folderId = folderId;
        this.defaultNotificationsEnabled = defaultNotificationsEnabled;

    }

    public FolderPreferences(final Context context, final String accountId, String folderId,
            final boolean defaultNotificationsEnabled){
        this(context, accountId, null, folderId, defaultNotificationsEnabled);
    }

    /**
     * For example, account "3" and folder "a/b" give "Folder-3-ab", because every slash is
     * removed.
     */
    private static String buildPrefsName(final String accountId, final String folderId) {
        return ("Folder-" + accountId + "-" + folderId).replaceAll("/", "");
    }

    /**
     * Resolves the persistent id for the folder. If accountFolderPref is set and the folder is an
     * inbox, the account's default persistent id is used (cached in {@link AccountPreferences},
     * otherwise queried); else the folder's own persistent id is returned.
     *
     * @param account The Account that <code>folder</code> is located in
     * @param folder  The folder for which the persistent id resolved for.
     * @param accountFolderPref  The accountFolderPref setting
     * @return The resolved persistent id, or an empty string if folder or account is missing.
     */
    public static String resolvePersistentId(Context context, Account account,
            Folder folder, boolean accountFolderPref) {
        // Starts empty, so a null folder, or an inbox with the flag set but no account, returns
        // "".
        String persistentId = "";
        if (folder == null) {
            LogUtils.w("FolderPreferences", "getDefaultPersistentId->folder is null and return");
            return persistentId;
        } else if (!(accountFolderPref && folder.isInbox())) {
            persistentId = folder.persistentId;
        } else if (account != null) {
            // Read the cached default persistent id first.
            AccountPreferences prefs = new AccountPreferences(context, account.getEmailAddress());
            // A new AccountPreferences keyed by account id, not taken from the getInstance cache.
            persistentId = prefs.getDefaultPersistentId();
            if (TextUtils.isEmpty(persistentId)) {
                // The content query runs only when no id has been cached yet.
                persistentId = queryPersistentId(context, account);

                // Cache it for next time.
                if (!TextUtils.isEmpty(persistentId)) {
                    prefs.setDefaultPersistentId(persistentId);
                    return persistentId;
                } else {
                    // If the query finds nothing, the folder's own id is returned and nothing is
                    // cached.
                    return folder.persistentId;
                }
            }
        } else {
            LogUtils.w("FolderPreferences", "getDefaultPersistentId->account is null and return");
        }

        return persistentId;
    }

    /**
     * Reads only the first row of the default inbox. Returns null when the cursor is null or
     * empty. The cursor is closed on every path.
     */
    private static String queryPersistentId(Context context, Account account) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(account.settings.defaultInbox,
                    new String[] {"persistentId"}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
               return cursor.getString(0);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private boolean isDefaultNotificationsEnabled() {
        return defaultNotificationsEnabled;
    }

    public boolean isNotificationsEnabled() {
        // When no value is stored, the default passed to the constructor applies.
        return getPreferences().getBoolean(NOTIFICATIONS_ENABLED_PREFERENCE_KEY,
                isDefaultNotificationsEnabled());
    }

    public String getNotificationRingtone() {
        // The default ringtone URI is computed on every call, even when a value is stored.
        return getPreferences().getString(NOTIFICATION_RINGTONE,
                RingtoneUtil.getDefaultRingtoneUri(getContext()).toString());
    }
    public boolean isFollowSystemNotificationSound() {
        return getPreferences().getBoolean("follow_system_notification-sound", false);
    }

    public boolean isNotificationVibrate() {
        return getPreferences().getBoolean(NOTIFICATION_VIBRATE, false);
    }

    public boolean hasNotificationsEnabledSetting() {
        return getPreferences().contains(NOTIFICATIONS_ENABLED_PREFERENCE_KEY);
    }

    public boolean hasNotificationVibrateSetting() {
        return getPreferences().contains(NOTIFICATION_VIBRATE);
    }

    public void setNotificationRingtone(final Context context, final String ringtoneUri,
                                        final boolean ignoreSystemDefaultRingtone) {
        // Writes go through this instance's shared editor, using the context passed in rather than
        // getContext().
        RingtoneUtil.updateRingtoneInEditor(context, getEditor(), ringtoneUri, ignoreSystemDefaultRingtone);
    }

    public void setNotificationVibrate(final boolean vibrate) {
        getEditor().putBoolean(NOTIFICATION_VIBRATE, vibrate).apply();
    }

    public void setNotificationsEnabled(final boolean enabled) {
        getEditor().putBoolean(NOTIFICATIONS_ENABLED_PREFERENCE_KEY, enabled).apply();
   }
}

package com.android.mail.preferences;

import android.content.Context;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Unified Email specific preferences for an email account.
 */
public class AccountPreferences extends VersionedPrefs {

    // Keys first

    /** Canonical PreferenceKeys class. */
    public static final class PreferenceKeys {
        /**
         * Only the notifications-enabled key is listed here. The other keys defined in this class
         * are not in this set.
         */
        public static final ImmutableSet<String> keys = new ImmutableSet.Builder<String>()
                // Settings.
                .add(NOTIFICATIONS_ENABLED_PREFERENCE_KEY)
                .build();
    }

    /**
     * Setting that indicates whether the number of dismisses the "Account sync off?" warning.
     */
    public static final String NUM_OF_DISMISSES_ACCOUNT_SYNC_OFF =
            "num-of-dismisses-account-sync-off";

    /**
     * Setting that indicates whether to notify "oof warning".
     */
    private static final String NO_LONGER_NOTIFY_OOF_WARNING =
            "no-longer-notify-oof-warning";

    /**
     * Setting that indicates whether the o365 account's type is broker.
     */
    private static final String O365_BROKER_ACCOUNT_TYPE =
            "o365_broker_account_type";

    /**
     * Setting that indicates whether the o365 account's user id.
     */
    private static final String O365_ACCOUNT_USER_ID =
            "o365_account_user_id";

    public static final String SHOULD_DISPLAY_SINA_AUTH_CODE_TIP_VIEW = "should-display-sina-auth-code-tip-view";

    public static final String INLINE_SECURITY_NOTICE = "security_notice";

    // Per-account preference keys. Note these are unique per account, not globally, so
    // per-account defaults can be handled separately

    public static final String NOTIFICATIONS_ENABLED_PREFERENCE_KEY = "notifications-enabled";
    public static final String COMBINED_ACCOUNT_VISIBILITY = "combined_account_visibility";
    public static final String DEFAULT_PERSISTENT_ID = "default_persistent_Id";
    public static final String EXPENDED_FOLDER = "expended_folder";

    // Global, as opposed to folder-specific, preference keys

    /** Boolean preference to indicate if notifications for email should be generated. */
    public static final String INBOX_NOTIFICATIONS_ENABLED_PREFERENCE_KEY =
            "inbox-notifications-enabled";

    /**
     * Persists the last seen size of the outbox.
     *
     * <p>Use AccountPreferences to persist this preference between app sessions.
     */
    private static final String LAST_SEEN_OUTBOX_COUNT_KEY = "last-seen-outbox-count";

    /**
     * Preference key to see if manual sync is allowed while in roaming.
     */
    public static final String MANUAL_SYNC_WHILE_ROAMING = "manual_sync_while_roaming";

    /**
     * Preference key to save signature inline image key.
     */
    public static final String SIGNATURE_INLINE_IMAGE_KEY = "signature_inline_image_key";

    // Static fields
    private static Map<String, AccountPreferences> instances = Maps.newHashMap();

    /**
     * Builds a new instance each time, bypassing the cache in getInstance. Each instance holds its
     * own editor.
     */
    public AccountPreferences(final Context context, final String accountUri) {
        super(context, buildPrefsName(accountUri));
    }

    private static String buildPrefsName(final String accountUri) {
        return ("Account-" + accountUri).replaceAll("/", "");
    }

    /**
     * Always use this method to get an instance so you can use the provided caching mechanism.
     *
     * @param context Context used to complete request.
     * @param accountUri The base URI of the account for which you want to retrieve preferences.
     * @return Instance of {@link AccountPreferences} configured for the specific account URI.
     */
    public static synchronized AccountPreferences getInstance(final Context context, final String accountUri) {
        // The cache is keyed by the raw account URI, not the built file name. The first caller's
        // context creates the entry, and later callers get that same instance.
        AccountPreferences prefs = instances.get(accountUri);
        if (prefs == null) {
            prefs = new AccountPreferences(context, accountUri);
            instances.put(accountUri, prefs);
        }

        return prefs;
    }

    /**
     * Remove the cached instance of AccountPreferences for the given account URI from the map.
     *
     * @param accountUri The tag from the account that is being removed from the device.
     */
    public static synchronized void removeInstance(String accountUri) {
        // A null URI is ignored. Removing the cache entry leaves the stored preferences file
        // untouched.
        if (instances != null && accountUri != null) {
            instances.remove(accountUri);
        }
    }

    public void setDefaultPersistentId(final String id) {
        getEditor().putString(DEFAULT_PERSISTENT_ID, id).apply();
    }

    /**
     * The key is removed and applied before the new set is put, as two separate writes. A null set
     * leaves the key removed, since putting null is the same as remove.
     */
    public void setExpendedFolders(final Set<String> folders) {
        getEditor().remove(EXPENDED_FOLDER).apply();
        getEditor().putStringSet(EXPENDED_FOLDER, folders).apply();
    }

    public void setCombinedAccountVisibility(final int countTotal) {
        getEditor().putInt(COMBINED_ACCOUNT_VISIBILITY, countTotal).apply();
    }

    public void setLastSeenOutboxCount(final int count) {
        getEditor().putInt(LAST_SEEN_OUTBOX_COUNT_KEY, count).apply();
    }

    public void setManualSyncWhileRoaming(final boolean allow) {
        getEditor().putBoolean(MANUAL_SYNC_WHILE_ROAMING, allow).apply();
    }

    /**
     * Writes false, so isNoLongerNotifyOofWarning returns false afterwards instead of its default
     * true.
     */
    public void resetOofWarning() {
        getEditor().putBoolean(NO_LONGER_NOTIFY_OOF_WARNING, false).apply();
    }

    public void setO365AccountUserId(final String userId) {
        getEditor().putString(O365_ACCOUNT_USER_ID, userId).apply();
    }

    public void setSecurityNotice(int count) {
        getEditor().putInt(INLINE_SECURITY_NOTICE, count).apply();
    }

    public void setShouldDisplaySinaAuthCodeTipView(final boolean show) {
        getEditor().putBoolean(SHOULD_DISPLAY_SINA_AUTH_CODE_TIP_VIEW, show).apply();
    }

    public void setSignatureInlineImageKey(final String key) {
        getEditor().putString(SIGNATURE_INLINE_IMAGE_KEY, key).apply();
    }

    // These are getters for values in the SharedPreferences for the app. This is to bundle together
    // all of the built-in SharedPreferences all in one place.

    public boolean isNoLongerNotifyOofWarning() {
        // Defaults to true while nothing is stored, so only resetOofWarning turns this to false.
        return getPreferences().getBoolean(NO_LONGER_NOTIFY_OOF_WARNING, true);
    }

    public void clearInboxNotificationsEnabled() {
        getEditor().remove(INBOX_NOTIFICATIONS_ENABLED_PREFERENCE_KEY).apply();
    }
    public void clearSecurityNotice() {
        // Writes only when the key exists, so an absent notice causes no write.
        if (getPreferences().contains(INLINE_SECURITY_NOTICE)) {
            getEditor().remove(INLINE_SECURITY_NOTICE).apply();
        }
    }
    public boolean isInboxNotificationsEnabled() {
        // Reads true when unset. Use hasInboxNotificationsEnabled to tell an unset value from a
        // stored true.
        return getPreferences().getBoolean(INBOX_NOTIFICATIONS_ENABLED_PREFERENCE_KEY, true);
    }

    public String getDefaultPersistentId() {
        return getPreferences().getString(DEFAULT_PERSISTENT_ID, null);
    }

    public Set<String> getExpendedFolders(){
        // Returns a new empty set when unset. A stored set comes from SharedPreferences and should
        // not be modified in place.
        return getPreferences().getStringSet(EXPENDED_FOLDER, new HashSet<>());
    }

    public int getCombinedAccountVisibility(){
        return getPreferences().getInt(COMBINED_ACCOUNT_VISIBILITY, 16383);
    }

    public int getLastSeenOutboxCount() {
        return getPreferences().getInt(LAST_SEEN_OUTBOX_COUNT_KEY, 0);
    }

    public int getNumOfDismissesAccountSyncOff() {
        return getPreferences().getInt(NUM_OF_DISMISSES_ACCOUNT_SYNC_OFF, 0);
    }

    public String getO365AccountUserId() {
        // Returns an empty string, never null, when no user id was stored.
        return getPreferences().getString(O365_ACCOUNT_USER_ID, "");
    }

    public int getSecurityNotice() {
        return getPreferences().getInt(INLINE_SECURITY_NOTICE, 0);
    }

    public boolean shouldDisplaySinaAuthCodeTipView() {
        return getPreferences().getBoolean(SHOULD_DISPLAY_SINA_AUTH_CODE_TIP_VIEW, false);
    }

    public String getSignatureInlineImageKey() {
        return getPreferences().getString(SIGNATURE_INLINE_IMAGE_KEY, "");
    }

    /**
     * Convenient method to increase the counter.
     */
    public void incrementNumOfDismissesAccountSyncOff() {
        // The counter starts from 0 when unset. For example, after three calls it reads 3.
        int count = getPreferences().getInt(NUM_OF_DISMISSES_ACCOUNT_SYNC_OFF, 0);
        getEditor().putInt(NUM_OF_DISMISSES_ACCOUNT_SYNC_OFF, count + 1).apply();
    }

    public boolean isO365BrokerAccountType() {
        return getPreferences().getBoolean(O365_BROKER_ACCOUNT_TYPE, false);
    }

    /**
     * True once any value was stored, whether true or false.
     */
    public boolean hasInboxNotificationsEnabled() {
        return getPreferences().contains(INBOX_NOTIFICATIONS_ENABLED_PREFERENCE_KEY);
    }

    public boolean isManualSyncWhileRoaming() {
        return getPreferences().getBoolean(MANUAL_SYNC_WHILE_ROAMING, false);
    }

    /**
     * Convenient method to reset the counter.
     */
    public void resetNumOfDismissesAccountSyncOff() {
        // Skips the write when the counter is already zero or unset.
        boolean hasDismissed = getPreferences().getInt(NUM_OF_DISMISSES_ACCOUNT_SYNC_OFF, 0)
                != 0;
        if (hasDismissed) {
            getEditor().putInt(NUM_OF_DISMISSES_ACCOUNT_SYNC_OFF, 0).apply();
        }
    }

    public void setO365BrokerAccountType(boolean isBrokerAccount) {
        getEditor().putBoolean(O365_BROKER_ACCOUNT_TYPE, isBrokerAccount).apply();
    }

    public void setInboxNotificationsEnabled(final boolean enabled) {
        getEditor().putBoolean(INBOX_NOTIFICATIONS_ENABLED_PREFERENCE_KEY, enabled).apply();
    }
}

package com.android.mail.preferences;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Account;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Unified Email specific preferences (not for a specific account or folder, but for the whole
 * application).
 *
 * <p>This is a singleton class.
 */
public final class MailPrefs extends VersionedPrefs {

    // KEYS FIRST

    /** Canonical PreferenceKeys class. */
    public static final class PreferenceKeys {
        /**
         * SENDER_IMAGE_PREFERENCE_KEY holds the same string as CONVERSATION_LIST_SENDER_IMAGE, so
         * setConversationListSenderImage writes a listed key.
         */
        public static final ImmutableSet<String> keys = new ImmutableSet.Builder<String>()
                .add(REMOVAL_ACTION)
                .add(DISPLAY_IMAGES_PREFERENCE_KEY)
                .add(DISPLAY_SENDER_IMAGES_PATTERNS_SET_PREFERENCE_KEY)
                .add(SENDER_IMAGE_PREFERENCE_KEY)
                .add(LONG_PRESS_TO_SELECT_TIP_SHOWN)
                .build();
    }

    /**
     * Preference key for account removal action.
     */
    public static final String REMOVAL_ACTION = "removal-action";

    /**
     * Preference key used to count the number of times the "Account sync off?" notification
     * has been dismissed.
     */
    public static final String NUM_OF_DISMISSES_AUTO_SYNC_OFF =
            "num-of-dismisses-auto-sync-off";

    /**
     * Preference key used to count the number of times the "Read/Unread" notification
     * has been dismissed.
     */
    public static final String NUM_OF_DISMISSES_READ_UNREAD_TIP =
        "num-of-dismisses-read-unread-tip";

    /**
     * Preference key for conversation list sender image.
     */
    public static final String SENDER_IMAGE_PREFERENCE_KEY = "conversation_list_sender_image";

    private static final String LONG_PRESS_TO_SELECT_TIP_SHOWN = "long-press-to-select-tip-shown";

    /**
     * Preference key for the saved Privacy settings - DISPLAY_IMAGES_PREFERENCE_KEY.
     */
    public static final String DISPLAY_IMAGES_PREFERENCE_KEY = "display_images";

    /**
     * Preference key for the saved Privacy settings - DISPLAY_SENDER_IMAGES_PATTERNS_SET_PREFERENCE_KEY
     */
    public static final String DISPLAY_SENDER_IMAGES_PATTERNS_SET_PREFERENCE_KEY =
            "display_sender_images_patterns_set";

    /**
     * Setting that indicates whether the list of cached active notification.
     */
    private static final String CACHE_ACTIVE_NOTIFICATION_SET =
            "cache-active-notification-set";

    /**
     * Use this flag to save the authentication key iteration count.
     */
    private static final String AUTHENTICATION_KEY_ITERATION_COUNT = "auth_key_iteration_count";

    /**
     * The stored string reads "on-next-launch", not "when-launch". Existing files depend on that
     * string, not on the constant's name.
     */
    private static final String NEED_VALIDATE_ACCOUNT_WHEN_LAUNCH =
            "need-validate-account-on-next-launch";

    /**
     * Use to save conversation list display sender image settings.
     */
    private static final String CONVERSATION_LIST_SENDER_IMAGE = "conversation_list_sender_image";

    /**
     * Use to mark whether conversation list display type changed.
     */
    private static final String LIST_DISPLAY_TYPE_CHANGED = "list-display-type-changed";

    /**
     * Whether the app bar tip should be shown.
     */
    private static final String SHOW_APPBAR_TIP = "show_appbar_tip";

    // Static fields
    private static MailPrefs instance;

    /**
     * One app-wide file named "UnifiedEmail" holds all of these values.
     */
    private MailPrefs(Context context) {
        super(context, "UnifiedEmail");
    }

    private static String buildAccountKey(final Account account, final String type) {
        return account.uri.toString() + " " + type;
    }

    /**
     * Always use this method to get an instance so you can use the provided caching mechanism.
     *
     * @param context Must be a valid Context instance.
     * @return instance of {@link MailPrefs}
     */
    public static synchronized MailPrefs getInstance(final Context context) {
        // The first caller's context creates the single instance. Later contexts are ignored.
        if (instance == null) {
            instance = new MailPrefs(context);
        }

        return instance;
    }

    //// These are setters for values in the SharedPreferences for the app. This is to bundle together
    //// all of the built-in SharedPreferences all in one place.

    /**
     * Sets whether the account needs to be validated on the next launch.
     */
    public void setNeedValidateAccountOnNextLaunch(boolean on) {
        getEditor().putBoolean(NEED_VALIDATE_ACCOUNT_WHEN_LAUNCH, on).apply();
    }

    public void setConversationListSenderImage(boolean convertionListSenderImage) {
        getEditor().putBoolean(CONVERSATION_LIST_SENDER_IMAGE, convertionListSenderImage).apply();
    }

    public void setCacheActiveNotificationSet(final Set<String> cacheActiveNotificationIds){
        getEditor().putStringSet(CACHE_ACTIVE_NOTIFICATION_SET, cacheActiveNotificationIds).apply();
    }

    /**
     * Removes the widget account entries for the given widget ids.
     * @param appWidgetIds
     */
    public void removeWidgetAccounts(int[] appWidgetIds) {
        // All removals queue on the shared editor, and one apply writes them. An empty array still
        // calls apply.
        for (final int i : appWidgetIds) {
            getEditor().remove("widget-account-" + i);
        }
        getEditor().apply();
    }

    public void setWidgetAccount(final int appWidgetId, final Account account, final String mailBoxUri) {
        // A null account is logged and nothing is stored.
        if (account == null) {
            LogUtils.e("VersionedPrefs", "Cannot configure widget with null account");
            return;
        }
        // The value is the built account key with the mailbox URI as its type part.
        getEditor().putString("widget-account-" + appWidgetId, buildAccountKey(account, mailBoxUri)).apply();
    }

    // These are getters for values in the SharedPreferences for the app. This is to bundle together
    // all of the built-in SharedPreferences all in one place.
    // These are only getters. If you need to set a value, look up editors.


    public Set<String> getCacheActiveNotificationSet() {
        // Returns null, not an empty set, when nothing was stored.
        return getPreferences().getStringSet(CACHE_ACTIVE_NOTIFICATION_SET, null);
    }

    /**
     * Use a flag to save the authentication key iteration count.
     *
     * @return the authentication key iteration count.
     */
    public int getAuthKeyIterationCount() {
        // Returns 5000 until setAuthKeyIterationCount stores a value.
        return getPreferences().getInt(AUTHENTICATION_KEY_ITERATION_COUNT, 5000);
    }

    public int getNumOfDismissesAutoSyncOff() {
        return getPreferences().getInt(NUM_OF_DISMISSES_AUTO_SYNC_OFF, 0);
    }

    public int getNumOfDismissesReadUnreadTip() {
        return getPreferences().getInt(NUM_OF_DISMISSES_READ_UNREAD_TIP, 0);
    }

    public boolean isFeatureDisabled() {
        // Always returns false.
        return false;
    }

    public String getWidgetAccount(final int appWidgetId) {
        // Null when no account was set for this widget id. hasWidgetAccount checks presence
        // without reading.
        return getPreferences().getString("widget-account-" + appWidgetId, null);
    }

    public void incrementNumOfDismissesAutoSyncOff() {
        int count = getPreferences().getInt(NUM_OF_DISMISSES_AUTO_SYNC_OFF, 0);
        getEditor().putInt(NUM_OF_DISMISSES_AUTO_SYNC_OFF, count + 1).apply();
    }

    public void incrementNumOfDismissesReadUnreadTip() {
        int count = getPreferences().getInt(NUM_OF_DISMISSES_READ_UNREAD_TIP, 0);
        getEditor().putInt(NUM_OF_DISMISSES_READ_UNREAD_TIP, count + 1).apply();
    }

    public boolean isListDisplayTypeChanged() {
        return getPreferences().getBoolean(LIST_DISPLAY_TYPE_CHANGED, false);
    }

    public boolean shouldShowAppbarTip() {
        // Defaults to true until setShowAppbarTip stores a value.
        return getPreferences().getBoolean(SHOW_APPBAR_TIP, true);
    }

    public boolean hasWidgetAccount(final int appWidgetId) {
        return getPreferences().contains("widget-account-" + appWidgetId);
    }

    /**
     * Records that an account has been configured on this device.
     */
    public void setHasAccount(boolean hasAccount) {
        getEditor().putBoolean("has-account", hasAccount).apply();
    }

    public boolean isNeedValidateAccountOnNextLaunch() {
        return getPreferences().getBoolean(NEED_VALIDATE_ACCOUNT_WHEN_LAUNCH, false);
    }

    /**
     * Convenient method to reset the counter.
     */
    public void resetNumOfDismissesAutoSyncOff() {
        // Skips the write when the counter is already zero or unset.
        boolean hasDismissed = getPreferences().getInt(NUM_OF_DISMISSES_AUTO_SYNC_OFF, 0) != 0;
        if (hasDismissed) {
            getEditor().putInt(NUM_OF_DISMISSES_AUTO_SYNC_OFF, 0).apply();
        }
    }

    public void resetNumOfDismissesReadUnreadTip() {
        // Skips the write when the counter is already zero or unset.
        boolean hasDismissed = getPreferences().getInt(NUM_OF_DISMISSES_READ_UNREAD_TIP, 0) != 0;
        if (hasDismissed) {
            getEditor().putInt(NUM_OF_DISMISSES_READ_UNREAD_TIP, 0).apply();
        }
    }

    /**
     * Use a flag to save the authentication key iteration count.
     */
    public void setAuthKeyIterationCount(final int iterationCount) {
        getEditor().putInt(AUTHENTICATION_KEY_ITERATION_COUNT, iterationCount).apply();
    }

    public void setShowAppbarTip(final boolean show) {
        getEditor().putBoolean(SHOW_APPBAR_TIP, show).apply();
    }

    public void setListDisplayTypeChanged(final boolean changed) {
        getEditor().putBoolean(LIST_DISPLAY_TYPE_CHANGED, changed).apply();
    }
}

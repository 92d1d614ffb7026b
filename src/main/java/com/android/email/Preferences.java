package com.android.email;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.emailcommon.utility.HnUtility;

import java.util.UUID;

/**
 * Global preferences are stored in android.content.SharedPreferences. We store
 * them all in one file so the file name is the first argument to getSharedPreferences()
 */
public class Preferences {
    private static final String PREFERENCES_NAME = "AndroidMail.Main";

    // Preference names
    private static final String LAST_ACCOUNT_USED = "lastAccountUsed";
    private static final String AUTO_ADV_DIRECTION = "autoAdvance";
    private static final String ACCOUNT_UUIDS = "accountUuids";
    private static final String DEVICE_UID = "deviceUID";
    private static final String KEYBOARD_HEIGHT = "keyboard_height";
    private static final String KEYBOARD_LANDSCAPE_HEIGHT = "keyboard_landscape_height";
    private static final String LAST_SCAN_FILE_TIME = "last_scan_file_time";
    private static final String IS_ALLOW_ACCESS_CALENDAR = "is_allow_access_calendar";
    public static final String DISPLAY_PICTURES = "display_pictures";
    public static final String CONVERSATION_AGGREGATION = "conversation_aggregation";
    private static final String UPGRADE_HISTORY_CHAT_ID = "upgrade_history_chat_id";
    public static final String FIRST_ENTER = "FIRST_ENTER";
    private static final String SNIPPET_LINES = "snippetLines";
    private static final String ALWAYS_BCC_SELF = "always_bcc_self";
    private static final String CONVERSATION_CHATMODE = "conversation_chat_mode";
    private static final String ASK_BEFORE_DELETE = "ask_before_delete";
    private static final String SYNC_ALL_FOLDERS = "sync_all_folders";
    private static final String FOLDER_SORT_TYPE = "folder_sort_type_";

    private static Preferences instance;
    private final SharedPreferences prefs;

    /**
     * All settings share the private file "AndroidMail.Main".
     */
    private Preferences(Context context) {
        prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void clearAccountUuids(Context context) {
        getInstance(context).prefs.edit().remove(ACCOUNT_UUIDS).apply();
    }

    public static String getAccountUuids(Context context) {
        return getInstance(context).prefs.getString(ACCOUNT_UUIDS, null);
    }

    public int getAutoAdvance() {
        // Returns 1 when nothing has been stored.
        return prefs.getInt(AUTO_ADV_DIRECTION, 1);
    }

    /**
     * Synchronized, so two first callers cannot generate and store different UUIDs. After the
     * first call the same value is returned until the preference is cleared. apply() writes in the
     * background, but the in-memory value is visible at once.
     */
    public synchronized String getDeviceUid() {
        String uid = prefs.getString(DEVICE_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_UID, uid).apply();
        }
        return uid;
    }

    public boolean getDisplayPictures() {
        // Runs before the read, so any value it writes to prefs is the one returned.
        HnCustUtility.getInstance().setDefaultValueToFalse(prefs);
        return prefs.getBoolean(DISPLAY_PICTURES, false);
    }

    public int getFirstEnter() {
        // Returns 1 when nothing has been stored.
        return prefs.getInt(FIRST_ENTER, 1);
    }

    /**
     * Return the soft keyboard height that was previously saved using
     * setKeyboardHeight.
     */
    public int getKeyboardHeight() {
        return prefs.getInt(KEYBOARD_HEIGHT, 0);
    }

    /**
     * Return the soft keyboard height that was previously saved using
     * setKeyboardLandscapeHeight.
     */
    public int getKeyboardLandscapeHeight() {
        return prefs.getInt(KEYBOARD_LANDSCAPE_HEIGHT, 0);
    }

    /**
     * Returns the last file scan time, or one day ago if none was saved.
     */
    public long getLastScanFileTime() {
        // The default is computed on every call: 24*60*60*1000 = 86,400,000 ms. That fits in an
        // int, so the product does not overflow before being subtracted from the long time.
        return prefs.getLong(LAST_SCAN_FILE_TIME, System.currentTimeMillis() - 24*60*60*1000);
    }

    /**
     * Returns the ID of Account which was used last time
     */
    public long getLastAccountUsed() {
        // -1 means no account has been saved.
        return prefs.getLong(LAST_ACCOUNT_USED, -1);
    }

    public int getSnippetLines() {
        // Returns 1 when nothing has been stored.
        return prefs.getInt(SNIPPET_LINES, 1);
    }

    /**
     * Only the first caller's context opens the preferences file. Later contexts are ignored.
     */
    public static synchronized Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new Preferences(context);
        }
        return instance;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return getInstance(context).prefs;
    }

    public boolean isAllowAccessCalendar() {
        return prefs.getBoolean(IS_ALLOW_ACCESS_CALENDAR, false);
    }

    /**
     * Whether sync covers every folder rather than the default set; off unless stored.
     */
    public boolean isSyncAllFolders() {
        return prefs.getBoolean(SYNC_ALL_FOLDERS, false);
    }

    public boolean isConversationAggregation() {
        return prefs.getBoolean(CONVERSATION_AGGREGATION, true);
    }

    public boolean isAlwaysBccSelf() {
        return prefs.getBoolean(ALWAYS_BCC_SELF, false);
    }

    /**
     * Should we show a confirmation dialog before deleting a message?
     */
    public boolean isAskBeforeDelete() {
        return prefs.getBoolean(ASK_BEFORE_DELETE, false);
    }

    /**
     * Whether conversations are shown in chat mode; always false when chat mode is not enabled.
     */
    public boolean isConversationChatMode() {
        if (!HnUtility.isChatModeEnabled()) {
            return false;
        }
        return prefs.getBoolean(CONVERSATION_CHATMODE, false);
    }

    /**
     * Set the soft keyboard height.  This indicates the previous height of the
     * keyboard in portrait mode only, which is used to restore the
     * configuration after an activity restart.
     */
    public void setKeyboardHeight(int height) {
        prefs.edit().putInt(KEYBOARD_HEIGHT, height).apply();
    }

    /**
     * Set the soft keyboard height in landscape mode, stored separately from
     * the portrait height.
     */
    public void setKeyboardLandscapeHeight(int height) {
        prefs.edit().putInt(KEYBOARD_LANDSCAPE_HEIGHT, height).apply();
    }

    public void setLastScanFileTime(long lastTime) {
        prefs.edit().putLong(LAST_SCAN_FILE_TIME, lastTime).apply();
    }

    /**
     * Saves the ID of Account which was used last time
     */
    public void setLastAccountUsed(long accountId) {
        prefs.edit().putLong(LAST_ACCOUNT_USED, accountId).apply();
    }

    public void setDisplayPictures(boolean onOrOff) {
        prefs.edit().putBoolean(DISPLAY_PICTURES, onOrOff).apply();
    }

    public void setSnippetLines(int onOrOff) {
        prefs.edit().putInt(SNIPPET_LINES, onOrOff).apply();
    }

    public boolean isUpgradeHistoryChatId() {
        return prefs.getBoolean(UPGRADE_HISTORY_CHAT_ID, false);
    }

    public void setAllowAccessCalendar(boolean onOrOff) {
        prefs.edit().putBoolean(IS_ALLOW_ACCESS_CALENDAR, onOrOff).apply();
    }

    public void setConversationAggregation(boolean onOrOff) {
        prefs.edit().putBoolean(CONVERSATION_AGGREGATION, onOrOff).apply();
    }

    public void setAlwaysBccSelf(boolean onOrOff) {
        prefs.edit().putBoolean(ALWAYS_BCC_SELF, onOrOff).apply();
    }

    /**
     * Set whether a confirmation dialog pops up before deleting a message.
     */
    public void setAskBeforeDelete(boolean onOrOff) {
        prefs.edit().putBoolean(ASK_BEFORE_DELETE, onOrOff).apply();
    }

    /**
     * Set whether conversations are shown in chat mode.
     */
    public void setConversationChatMode(boolean onOrOff) {
        prefs.edit().putBoolean(CONVERSATION_CHATMODE, onOrOff).apply();
    }

    public void setDialogNotRemind(boolean onOrOff) {
        prefs.edit().putBoolean("dialog_not_remind", onOrOff).apply();
    }

    public void setFirstEnter(int onOrOff) {
        prefs.edit().putInt(FIRST_ENTER, onOrOff).apply();
    }

    /**
     * The sort type picked in a folder that has no mailbox row (a virtual one: combined, Starred,
     * VIP), 0 (by date) when none.
     */
    public int getFolderSortType(long folderId) {
        return prefs.getInt(FOLDER_SORT_TYPE + folderId, 0);
    }

    public void setFolderSortType(long folderId, int sortType) {
        prefs.edit().putInt(FOLDER_SORT_TYPE + folderId, sortType).apply();
    }

    public void setUpgradeHistoryChat(boolean onOrOff) {
        prefs.edit().putBoolean(UPGRADE_HISTORY_CHAT_ID, onOrOff).apply();
    }
}

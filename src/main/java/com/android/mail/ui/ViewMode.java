package com.android.mail.ui;

import com.android.baseutils.LogUtils;

import java.util.ArrayList;

/**
 * The mode the mail module is showing (list, conversation, search, ...), with the mode it left and
 * the listeners told of every change. Listeners are called while {@link #getMode()} still returns
 * the mode being left (as does {@link #getPreviousMode()}); the new mode is the argument.
 */
public class ViewMode {
    private static final String TAG = "ViewMode";

    public static final int UNKNOWN = 0;
    public static final int CONVERSATION = 1;
    public static final int CONVERSATION_LIST = 2;
    public static final int SEARCH_RESULTS_LIST = 3;
    public static final int SEARCH_RESULTS_CONVERSATION = 4;
    public static final int WAITING_FOR_ACCOUNT_INITIALIZATION = 5;
    public static final int FOLDER_LIST = 6;
    public static final int SEARCH = 7;
    public static final int CHAT_LIST = 8;
    public static final int SEARCH_RESULTS_AGGREGATION_GROUP = 9;
    /** Two panes: the list with the open conversation beside it. */
    public static final int SPLIT = 10;
    /** Two-pane layout with the conversation widened over the list. */
    public static final int EXPANDED = 11;
    public static final int CHAT_CONVERSATION = 12;
    public static final int SUB_FOLDER = 13;
    public static final int AGGREGATION = 14;
    public static final int SEARCH_OPTIONS = 15;
    public static final int MODULE = 16;
    public static final int EMPTY = 17;

    private static final String[] MODE_NAMES = {"Unknown", "Conversation", "Conversation list",
        "Search results list", "Search results conversation", "Waiting for sync", "Folder list",
        "Search", "Chat list", "Search results aggregation group", "Split", "Expanded",
        "Chat conversation", "Sub folder", "Aggregation", "Search options", "Module", "Empty"};

    /** Told of every mode change. */
    public interface ModeChangeListener {
        void onViewModeChanged(int newMode);
    }

    private final ArrayList<ModeChangeListener> listeners = new ArrayList<>();
    private int mode = UNKNOWN;
    private int previousMode = UNKNOWN;
    private int changeCount;
    private boolean singlePane = true;
    private boolean searchActive;

    public void addListener(ModeChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ModeChangeListener listener) {
        listeners.remove(listener);
    }

    public int getMode() {
        return mode;
    }

    public int getPreviousMode() {
        return previousMode;
    }

    /**
     * Switches to newMode and tells the listeners. Returns false when newMode is the current mode.
     */
    public boolean setMode(int newMode) {
        if (newMode == mode) {
            return false;
        }
        LogUtils.i(TAG, "setMode %s -> %s", modeName(mode), modeName(newMode));
        int change = ++changeCount;
        previousMode = mode;
        for (ModeChangeListener listener : new ArrayList<>(listeners)) {
            listener.onViewModeChanged(newMode);
        }
        // A listener may have switched the mode again meanwhile; that later switch stands.
        if (change == changeCount) {
            mode = newMode;
        }
        return true;
    }

    public void setSinglePane(boolean singlePane) {
        this.singlePane = singlePane;
    }

    public boolean isSinglePane() {
        return singlePane;
    }

    /** A mode change is done within setMode, so none is in progress when asked. */
    public boolean isTransitioning() {
        return false;
    }

    /** Whether the search box has taken the user's input. */
    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    /** Nothing in the app turns a mirror mode on. */
    public boolean isMirrorMode() {
        return false;
    }

    public boolean isConversationMode() {
        return isConversationMode(mode);
    }

    public boolean isConversationListMode() {
        return isConversationListMode(mode);
    }

    public boolean isListMode() {
        return isList(mode);
    }

    public boolean isConversationListShown() {
        return isList(mode) || mode == SPLIT;
    }

    public boolean isChatListMode() {
        return mode == CHAT_LIST;
    }

    public boolean isChatConversationMode() {
        return mode == CHAT_CONVERSATION;
    }

    public boolean isSearchMode() {
        return isSearchMode(mode);
    }

    public boolean isSearchResultMode() {
        return isSearchResultMode(mode);
    }

    public boolean isSearchResultListMode() {
        return mode == SEARCH_RESULTS_LIST;
    }

    public boolean isSearchResultConversationMode() {
        return mode == SEARCH_RESULTS_CONVERSATION;
    }

    public boolean isInSearch() {
        return isSearchMode(mode) || isSearchResultMode(mode);
    }

    public boolean isInConversation() {
        return isConversationMode(mode) || mode == SPLIT;
    }

    public boolean isWaitingForSync() {
        return mode == WAITING_FOR_ACCOUNT_INITIALIZATION;
    }

    public boolean isInWaitingState() {
        return mode == WAITING_FOR_ACCOUNT_INITIALIZATION || mode == UNKNOWN;
    }

    /** Aggregated lists only show mail; nothing is composed from them. */
    public boolean isInReadOnlyMode() {
        return isAggregationMode(mode) || mode == SEARCH_RESULTS_AGGREGATION_GROUP;
    }

    /** Whether a folder's own list is shown. */
    public boolean isFolderMode() {
        return mode == CONVERSATION_LIST || mode == SUB_FOLDER || mode == CHAT_LIST;
    }

    /** Whether the app bar may expand over the list (single pane only). */
    public boolean isExpandable() {
        return singlePane && isFolderMode();
    }

    public boolean isLoadMoreDisabled() {
        return isLoadMoreDisabled(mode);
    }

    /** Shows a chat. */
    public void enterChatListMode() {
        setMode(CHAT_LIST);
    }

    /** Opens a mail of a chat. */
    public void enterChatConversationMode() {
        setMode(CHAT_CONVERSATION);
    }

    /** Leaves the chat for the conversation list. */
    public void enterConversationListMode() {
        setMode(CONVERSATION_LIST);
    }

    public static String modeName(int mode) {
        return mode >= 0 && mode < MODE_NAMES.length ? MODE_NAMES[mode] : "Mode " + mode;
    }

    public static boolean isConversationMode(int mode) {
        return mode == CONVERSATION || mode == SEARCH_RESULTS_CONVERSATION || mode == EXPANDED
                || mode == CHAT_CONVERSATION;
    }

    public static boolean isConversationView(int mode) {
        return mode == CONVERSATION || mode == EXPANDED;
    }

    public static boolean isConversationPreview(int mode) {
        return mode == SPLIT;
    }

    public static boolean isConversationListMode(int mode) {
        return mode == CONVERSATION_LIST;
    }

    public static boolean isConversationList(int mode) {
        return mode == CONVERSATION_LIST;
    }

    /** Modes where a mail list fills the screen. */
    public static boolean isList(int mode) {
        return mode == CONVERSATION_LIST || mode == SUB_FOLDER || mode == CHAT_LIST
                || mode == SEARCH_RESULTS_LIST || mode == AGGREGATION;
    }

    public static boolean isSingleListMode(int mode) {
        return isList(mode) || mode == SEARCH_RESULTS_AGGREGATION_GROUP;
    }

    public static boolean isSplitMode(int mode) {
        return mode == SPLIT;
    }

    public static boolean isExpandedMode(int mode) {
        return mode == EXPANDED;
    }

    public static boolean isFolderListMode(int mode) {
        return mode == FOLDER_LIST;
    }

    public static boolean isFolderList(int mode) {
        return mode == FOLDER_LIST;
    }

    public static boolean isSubFolderMode(int mode) {
        return mode == SUB_FOLDER;
    }

    public static boolean isChatMode(int mode) {
        return mode == CHAT_LIST || mode == CHAT_CONVERSATION;
    }

    /** Whether a chat conversation is being entered. */
    public static boolean isChatConversationMode(int mode) {
        return mode == CHAT_CONVERSATION;
    }

    public static boolean isAggregationMode(int mode) {
        return mode == AGGREGATION;
    }

    public static boolean isModuleMode(int mode) {
        return mode == MODULE;
    }

    public static boolean isEmptyMode(int mode) {
        return mode == EMPTY;
    }

    public static boolean isSearchMode(int mode) {
        return mode == SEARCH || mode == SEARCH_OPTIONS;
    }

    public static boolean isSearchEnterMode(int mode) {
        return mode == SEARCH;
    }

    public static boolean isEnterSearch(int mode) {
        return mode == SEARCH;
    }

    public static boolean isSearchOptionsMode(int mode) {
        return mode == SEARCH_OPTIONS;
    }

    public static boolean isSearchResultMode(int mode) {
        return mode == SEARCH_RESULTS_LIST || mode == SEARCH_RESULTS_CONVERSATION
                || mode == SEARCH_RESULTS_AGGREGATION_GROUP;
    }

    public static boolean isSearchResultsListMode(int mode) {
        return mode == SEARCH_RESULTS_LIST;
    }

    public static boolean isSearchResultList(int mode) {
        return mode == SEARCH_RESULTS_LIST;
    }

    public static boolean isSearchResultConversationMode(int mode) {
        return mode == SEARCH_RESULTS_CONVERSATION;
    }

    public static boolean isSearchConversationMode(int mode) {
        return mode == SEARCH_RESULTS_CONVERSATION;
    }

    public static boolean isSearchConversation(int mode) {
        return mode == SEARCH_RESULTS_CONVERSATION;
    }

    public static boolean isSearchResultAggregationGroupMode(int mode) {
        return mode == SEARCH_RESULTS_AGGREGATION_GROUP;
    }

    /** More mail is loaded from the server only at the end of a folder's own list. */
    public static boolean isLoadMoreDisabled(int mode) {
        return !(mode == CONVERSATION_LIST || mode == SUB_FOLDER || mode == CHAT_LIST || mode == SPLIT);
    }
}

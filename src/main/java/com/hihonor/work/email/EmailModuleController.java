/*
 * Drives the mail screen: onChatCreate reads any VIEW intent and starts loading accounts, and each
 * load (accounts, then the chosen account's folders, then the chosen folder's conversations) runs
 * on a static single-thread executor and posts its result to the main-looper handler. A posted
 * result is dropped once the controller is destroyed, and a conversation list is also dropped when
 * the folder changed meanwhile. Screens read the account, folder, cursors, open conversation,
 * selection and view mode through getters and seven DataSetObservables. Two content observers
 * reload accounts and the current folder until onChatDestroy removes them and closes both cursors.
 */
package com.hihonor.work.email;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.baseutils.LogUtils;
import com.android.email.Preferences;
import com.android.email.provider.EmailProvider;
import com.android.email.service.ImapService;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.mail.ContactInfoSource;
import com.android.mail.ConversationListContext;
import com.android.mail.browse.ConversationCursor;
import com.android.mail.browse.ConversationMessage;
import com.android.mail.browse.SelectedConversationsActionMenu;
import com.android.mail.content.ObjectCursor;
import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.providers.FolderWatcher;
import com.android.mail.providers.UIProvider;
import com.android.mail.ui.AccountController;
import com.android.mail.utils.FolderUri;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.email.activity.vip.VipListActivity;
import com.hihonor.emailcommon.utility.ChatUtils;
import com.android.mail.utils.SortCursorManager;
import com.hihonor.mail.sort.FolderSortTypeCallback;
import com.hihonor.mail.sort.SortTypeChooseDialog;
import com.android.mail.ui.AsyncRefreshTask;
import com.android.mail.ui.ActionableToastBar;
import com.android.mail.ui.ActivityController;
import com.android.mail.ui.ConversationPositionTracker;
import com.android.mail.ui.ConversationSelectionSet;
import com.android.mail.ui.ConversationUpdater;
import com.android.mail.ui.DestructiveAction;
import com.android.mail.ui.ErrorListener;
import com.android.mail.ui.FolderController;
import com.android.mail.ui.FolderListFragment;
import com.android.mail.ui.FolderListWindow;
import com.android.mail.ui.FolderOperation;
import com.android.mail.ui.FolderSelectionDialog;
import com.android.mail.ui.FolderSelector;
import com.android.mail.ui.MailActionBarView;
import com.android.mail.ui.ViewMode;
import com.android.mail.ui.WaitFragment;
import com.hihonor.work.activity.AllInOneActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The controller of the mail module: it loads the accounts, the folders of the current account
 * and the conversations of the current folder, keeps the current account, folder, conversation,
 * selection and view mode, places the conversation list (left) and conversation (right)
 * fragments, and carries out the user's actions on conversations. Screens observe it through
 * the observer registrations of the interfaces it implements.
 */
public class EmailModuleController implements ConversationUpdater, ErrorListener, AccountController,
        FolderSelector, FolderController, ActivityController, ViewMode.ModeChangeListener,
        FolderSelectionDialog.MoveToCallback {
    private static final String TAG = "EmailModuleController";
    /** Fragment containers of the module layout: list on the left, conversation on the right. */
    protected static final int LEFT_CONTAINER_ID = 655361;
    /**
     * Tag of the left-pane list fragment; showConversationList and onFolderSelectedAt add the
     * fragment under it, and getConversationListFragment finds it by it.
     */
    protected static final String TAG_CONVERSATION_LIST = "tag-conversation-list";
    /**
     * Tag passed with the right-pane conversation fragment to
     * AllInOneActivity.switchRightFragment.
     */
    protected static final String TAG_CONVERSATION = "tag-conversation";
    /**
     * Bundle keys written by onSaveInstanceState and read back by onChatRestoreState; both must
     * use the same three keys.
     */
    private static final String SAVED_ACCOUNT = "saved-account";
    private static final String SAVED_FOLDER = "saved-folder";
    private static final String SAVED_CONVERSATION = "saved-conversation";
    /**
     * Static, so one thread serves every controller instance and outlives each of them; tasks run
     * one at a time in submission order, so a later load always posts after an earlier one, and
     * each posted result checks destroyed.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    protected final EmailModule emailModule;
    protected final Activity activity;
    protected final Context context;
    protected final FragmentManager fragmentManager;
    /**
     * Main-looper handler: background loads post their results here, both content observers run
     * onChange on it, and onChatCleanup drops whatever is still queued.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /** The view mode of the module (list, conversation, search, ...). */
    protected final ViewMode modeState = new ViewMode();
    /**
     * Built with getCursorForConversation, so the tracker always reads whichever list cursor is
     * current, or null before the first load.
     */
    protected final ConversationPositionTracker positionTracker;
    /**
     * Current account; null until the first accounts load or a restore sets it.
     */
    protected Account account;
    /**
     * Current folder; switchToAccount sets it to null when the account changes, so the next folder
     * load chooses again.
     */
    protected Folder folder;
    /**
     * Right-pane fragment; null when none is open, reset by returnToConversationList and by
     * onContainerFragmentRemoved for this same instance.
     */
    protected EmailSecureConversationViewContainerFragment secureConversationFragment;
    /**
     * Found lazily by getActionableToastBar; onViewModeChanged hides it only once it has been
     * found.
     */
    protected ActionableToastBar toastBar;
    /** Whether the conversation being opened came with the launch intent. */
    protected boolean fromIntent;

    /**
     * Starts empty rather than null, so getAccountEmail and setFolderWatcher work before the first
     * load.
     */
    private Account[] allAccounts = new Account[0];
    /**
     * Owned here: closed when a new folder load replaces it and in onChatDestroy.
     */
    private ObjectCursor<Folder> folderCursor;
    /**
     * Owned here like folderCursor; replaced only through setConversationCursor, which closes the
     * old one.
     */
    private ConversationCursor conversationListCursor;
    private Conversation currentConversation;
    /**
     * Set by setChatConversation and setLatestChatConversation; getCurrentConversation(true)
     * returns it in place of currentConversation whenever it is non-null.
     */
    private Conversation latestChatConversation;
    /**
     * Preferred over currentConversation by openSelectedConversation.
     */
    private Conversation displayedItem;
    /**
     * One instance for the controller's lifetime; getSelectionSet, getListState and
     * getConversationSelection all return it, so the list and the menus work on the same set.
     */
    private final ConversationSelectionSet selectionSet = new ConversationSelectionSet();
    /**
     * Cached by getActionMenu and set to null on every selection change, so the next call builds a
     * menu for the new selection.
     */
    private SelectedConversationsActionMenu actionMenu;
    /**
     * In memory only and never put into a Bundle; keys join type and name with a slash, so type
     * "list" and name "scroll" give "list/scroll".
     */
    private final Map<String, Parcelable> savedStates = new HashMap<>();

    /**
     * Fired when the current account is set and when its flags change.
     */
    private final DataSetObservable accountObservable = new DataSetObservable();
    /**
     * Fired after every accounts load, before an account is chosen.
     */
    private final DataSetObservable allAccountObservable = new DataSetObservable();
    /**
     * Fired on every closeDrawer, whether or not a new folder or account was picked.
     */
    private final DataSetObservable drawerClosedObservable = new DataSetObservable();
    /**
     * Fired when a folder is selected, when the current folder's row is reread and on
     * updateFolderUnread.
     */
    private final DataSetObservable folderObservable = new DataSetObservable();
    /**
     * Fired by notifyListChanged, which most actions on conversations call, and when a new list
     * cursor is set.
     */
    private final DataSetObservable listObservable = new DataSetObservable();
    /**
     * Fired only when a new list cursor replaces the old one.
     */
    private final DataSetObservable cursorObservable = new DataSetObservable();
    /**
     * Fired when a new list cursor is set and on each data change that cursor reports.
     */
    private final DataSetObservable conversationListObservable = new DataSetObservable();

    /**
     * True while a refresh runs; cleared when a new list cursor arrives, on a fatal folder error
     * and by setRefreshFinished(true), and read by isRefreshAllowed.
     */
    private boolean refreshing;
    /**
     * Combined in isSwiping: dragging alone is enough, while swiping counts only when the list's
     * adapter also reports a swipe.
     */
    private boolean swiping;
    private boolean dragging;
    private boolean openMessageDelayed;
    private boolean openedByDoubleClick;
    private boolean keyNavigation;
    private boolean keySelection;
    private boolean searchActivated;
    /**
     * Toggled by enterFullScreen; isSplitMode and isContentExpanded read it.
     */
    private boolean fullScreen;
    private boolean conversationExpanded;
    /**
     * Set by onTwoColumnModeChanged; every pane query in the layout section reads it.
     */
    private boolean twoColumns;
    /**
     * Set first in onChatDestroy; posted load results and loadFolder callbacks return early once
     * it is true.
     */
    private boolean destroyed;
    private View.OnClickListener tipClickListener;
    /**
     * Created on the first showSpinnerMenu and reused afterwards; closeDrawer dismisses it.
     */
    private FolderListWindow folderListWindow;
    /**
     * Kept so each accounts load passes the new list to it; setFolderWatcher passes the current
     * list at once.
     */
    private FolderWatcher folderWatcher;
    /** The list's query (a local search) and its search type; null context for the whole folder. */
    private ConversationListContext listContext;
    /** The account that the list fragment (and its bar) was made for. */
    private Account listAccount;
    /**
     * Appended to the list query only when the search text is non-empty.
     */
    private int searchType;
    /** The folder and conversation a VIEW intent asks for, until the list has loaded them. */
    private Uri intentFolderUri;
    /**
     * The whole launch intent, held until the first conversation list of the current folder
     * arrives and then passed once to handleIntentConversation.
     */
    private Intent intentConversation;

    public EmailModuleController(EmailModule emailModule) {
        this.emailModule = emailModule;
        this.activity = emailModule.getActivity();
        // The application context serves the content resolver, preferences and system services;
        // the activity is kept separately for fragments, menus and windows.
        this.context = activity.getApplicationContext();
        this.fragmentManager = activity.getFragmentManager();
        this.positionTracker = new ConversationPositionTracker(this::getCursorForConversation);
        // Routes each mode change to onViewModeChanged until onChatDestroy removes this listener.
        modeState.addListener(this);
    }

    /** True while the fragment is added and neither detached nor being removed. */
    public static boolean isFragmentActive(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving();
    }

    // ---- life cycle, called by EmailModule ----

    public boolean onChatRestoreState(Bundle savedState) {
        // Without a bundle, account, folder and conversation stay as they were and the result is
        // false.
        if (savedState == null) {
            return false;
        }
        account = savedState.getParcelable(SAVED_ACCOUNT);
        folder = savedState.getParcelable(SAVED_FOLDER);
        currentConversation = savedState.getParcelable(SAVED_CONVERSATION);
        // True only when an account came back; folder and conversation may still be null.
        return account != null;
    }

    /**
     * Sets list mode first and reads any VIEW intent before queuing the account load, so the
     * intent's account is in place when onAccountsLoaded looks for it.
     */
    public void onChatCreate(Bundle savedState) {
        modeState.setMode(ViewMode.CONVERSATION_LIST);
        readViewIntent(activity.getIntent());
        loadAccounts();
        // Descendant uris notify too (true), so a change to any folder row under uifolder reaches
        // folderContentObserver.
        context.getContentResolver().registerContentObserver(Uri.parse(EmailContent.CONTENT_URI + "/uifolder"),
                true, folderContentObserver);
        context.getContentResolver().registerContentObserver(com.android.emailcommon.provider.Account.CONTENT_URI,
                true, accountContentObserver);
    }

    /** A VIEW intent (shortcut, notification, search result) names the account, folder and conversation. */
    private void readViewIntent(Intent intent) {
        // Any other intent leaves account, intentFolderUri and intentConversation as they were.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getExtras() == null) {
            return;
        }
        // The account extra may be a serialized string or an Account; any other type keeps the
        // current account.
        Object extra = intent.getExtras().get("account");
        if (extra instanceof String) {
            account = Account.newInstance((String) extra);
        } else if (extra instanceof Account) {
            account = (Account) extra;
        }
        Folder intentFolder = intent.getParcelableExtra("folder");
        // A folder parcel wins over a bare folderUri extra; with neither, intentFolderUri becomes
        // null.
        intentFolderUri = intentFolder != null ? intentFolder.folderUri.fullUri
                : (Uri) intent.getParcelableExtra("folderUri");
        // The conversation is not read yet: handleIntentConversation later takes it from this
        // intent's conversationUri extra as a Conversation parcelable.
        intentConversation = intent.hasExtra("conversationUri") ? intent : null;
    }

    public void onChatRestoreInstance(Bundle savedState) {
        // The boolean result is discarded; only the restored fields matter here.
        onChatRestoreState(savedState);
    }

    public void onChatResume() {
        // Reaches processChatModeChange, which is empty in this class.
        onResumeChatFragment();
    }

    public void onReturnToForeground() {
        // Refreshes the existing list cursor in place, or loads a new one when there is none or it
        // is closed.
        requestConversationListRefresh();
    }

    public void onChatConfigurationChanged(Configuration configuration) {
        // Only invalidates the options menu, through refreshLayout.
        refreshLayout();
    }

    public void onChatActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG, "onActivityResult request %d result %d", requestCode, resultCode);
        // RESULT_OK from any request code reloads the accounts; any other result is only logged.
        if (resultCode == Activity.RESULT_OK) {
            loadAccounts();
        }
    }

    public void onChatDestroy() {
        // Set before anything else, so loads still running drop their results when those reach the
        // handler.
        destroyed = true;
        context.getContentResolver().unregisterContentObserver(folderContentObserver);
        context.getContentResolver().unregisterContentObserver(accountContentObserver);
        // Removes queued posts, including load results not yet delivered.
        onChatCleanup();
        modeState.removeListener(this);
        // Fields are nulled after closing, so getters return null rather than a closed cursor.
        if (conversationListCursor != null) {
            conversationListCursor.close();
            conversationListCursor = null;
        }
        if (folderCursor != null) {
            folderCursor.close();
            folderCursor = null;
        }
    }

    /** Drops the per-conversation state; subclasses add their own. */
    public void onChatCleanup() {
        // A null token removes every queued callback and message of this handler; a load still
        // running on LOADER posts afterwards and is applied unless destroyed is set.
        handler.removeCallbacksAndMessages(null);
    }

    /** The selection of the list changed. */
    public void onSelectionChanged(ConversationSelectionSet set) {
        // Dropping the cached menu makes the next getActionMenu build one for the new selection,
        // and the invalidation rebuilds the options menu.
        actionMenu = null;
        activity.invalidateOptionsMenu();
    }

    public void onListDestroyed() {
        // Clears only the selection; the cursor and current conversation are kept.
        selectionSet.clear();
    }

    // ---- loading ----

    private void loadAccounts() {
        // Account.getAccounts runs on LOADER, and its result is posted back to onAccountsLoaded on
        // the main thread.
        LOADER.execute(() -> {
            final Account[] accounts = Account.getAccounts(context);
            handler.post(() -> onAccountsLoaded(accounts));
        });
    }

    private void onAccountsLoaded(Account[] accounts) {
        if (destroyed) {
            return;
        }
        // The full list and the watcher are updated, and allAccount observers told, before any
        // choice, so they see every account even when none is then chosen.
        allAccounts = accounts;
        if (folderWatcher != null) {
            folderWatcher.updateAccountList(accounts);
        }
        allAccountObservable.notifyChanged();
        Account next = null;
        // Keeps the current account when its uri is still listed, else the first account: current
        // B in [A, B, C] gives B, and B gone from [A, C] gives A.
        for (Account candidate : accounts) {
            if (account != null && candidate.uri.equals(account.uri)) {
                next = candidate;
            }
        }
        if (next == null && accounts.length > 0) {
            next = accounts[0];
        }
        // No accounts at all: wait mode, a wait fragment with no account, and an AccountLoadedTask
        // started for this controller.
        if (next == null) {
            LogUtils.i(TAG, "no account, waiting for one");
            modeState.setMode(ViewMode.WAITING_FOR_ACCOUNT_INITIALIZATION);
            showWaitFragment(null);
            new AccountLoadedTask(this, activity, true).execute();
            return;
        }
        switchToAccount(next);
    }

    private void switchToAccount(Account next) {
        // The same uri counts as unchanged, so a reloaded copy of the same account keeps its
        // folder and onFolderCursorLoaded can pick it again.
        boolean changed = account == null || !account.uri.equals(next.uri);
        account = next;
        if (changed) {
            folder = null;
        }
        // Observers are told even when the account is unchanged; its folders then reload.
        accountObservable.notifyChanged();
        loadFolders();
    }

    private void loadFolders() {
        // Snapshot, so the query uses the account current at the call even if another account is
        // chosen while it runs.
        final Account loading = account;
        if (loading == null || loading.folderListUri == null) {
            return;
        }
        LOADER.execute(() -> {
            Cursor cursor = context.getContentResolver().query(loading.folderListUri,
                    UIProvider.FOLDERS_PROJECTION, null, null, null);
            final ObjectCursor<Folder> folders = cursor == null ? null : new ObjectCursor<>(cursor, Folder.FACTORY);
            if (folders != null) {
                // The count is taken on LOADER, so any row counting the cursor does happens off
                // the main thread.
                folders.getCount();
            }
            handler.post(() -> {
                // A destroyed controller closes the new cursor; a null query result keeps the old
                // cursor and chooses no folder.
                if (destroyed || folders == null) {
                    if (folders != null) {
                        folders.close();
                    }
                    return;
                }
                // The replaced cursor is closed before the new one is stored and read.
                if (folderCursor != null) {
                    folderCursor.close();
                }
                folderCursor = folders;
                onFolderCursorLoaded(folders);
            });
        });
    }

    /** Picks the folder to show: the current one when it still exists, else the default inbox. */
    protected void onFolderCursorLoaded(ObjectCursor<Folder> cursor) {
        // One pass over the rows fills next with the current or the intent's folder and inbox with
        // the first inbox row.
        Folder next = null;
        Folder inbox = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Folder candidate = cursor.getItem();
                if (folder != null && candidate.folderUri.equals(folder.folderUri)) {
                    next = candidate;
                }
                // Checked after the current folder, so the intent's folder wins when both rows are
                // present.
                if (intentFolderUri != null && candidate.folderUri.equals(new FolderUri(intentFolderUri))) {
                    next = candidate;
                }
                // An inbox is a row flagged as inbox or the row matching the account's default
                // inbox uri; only the first such row is kept.
                if (inbox == null && (candidate.isInbox() || (account.settings.defaultInbox != null
                        && account.settings.defaultInbox.equals(candidate.folderUri.uri)))) {
                    inbox = candidate;
                }
            } while (cursor.moveToNext());
            // With no inbox among the rows, the first row takes its place.
            if (inbox == null && cursor.moveToFirst()) {
                inbox = cursor.getItem();
            }
        }
        // The intent named a folder that is not among the rows: it is loaded by its uri, with the
        // inbox as fallback, and the intent uri is spent.
        if (next == null && intentFolderUri != null) {
            // a virtual folder (the VIP folder of a VIP notification) is not among the account's own
            showFolderOfUri(intentFolderUri, inbox);
            intentFolderUri = null;
            return;
        }
        // Without the current or intent folder among the rows, the inbox or first row is shown.
        if (next == null) {
            next = inbox;
        }
        // Cleared so later folder reloads follow the current folder rather than the intent.
        intentFolderUri = null;
        if (next != null) {
            onFolderSelected(next);
        } else if (account.isSecurityHold()) {
            // A held account has no folders before its first sync: its Inbox, empty, shows the hold.
            showFolderOfUri(EmailProvider.uiUri("uifolder", EmailProvider.getVirtualMailboxId(
                    account.getAccountId(), Mailbox.TYPE_INBOX)), null);
        }
    }

    /**
     * An account changed (its security hold) or went (a remote wipe, a removal): the screen follows,
     * to another account or, with none left, to setup.
     */
    private final ContentObserver accountContentObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            // The handler given to this observer runs onChange on the main looper; accounts are
            // read on LOADER and compared back on the main thread.
            LOADER.execute(() -> {
                final Account[] accounts = Account.getAccounts(context);
                handler.post(() -> onAccountsChanged(accounts));
            });
        }
    };

    /** The shown account stays with its new flags told to its observers; else the screen moves on. */
    private void onAccountsChanged(Account[] accounts) {
        if (destroyed) {
            return;
        }
        // While the shown account is still listed, only a change of its flags is passed on, and no
        // other account is chosen.
        for (Account candidate : accounts) {
            if (account != null && candidate.uri.equals(account.uri)) {
                if (candidate.flags != account.flags) {
                    account = candidate;
                    accountObservable.notifyChanged();
                }
                return;
            }
        }
        // The shown account is gone, or none was shown: a full choice as on the first load,
        // including the wait screen for an empty list.
        onAccountsLoaded(accounts);
    }

    /**
     * The provider's folders changed (their counts after a delete, a move or a sync): the list and its title
     * take the current folder's new row.
     */
    private final ContentObserver folderContentObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            // Only the current folder's row is reread; before any folder is chosen nothing
            // happens.
            if (folder != null) {
                loadFolder(folder.folderUri.fullUri, loaded -> {
                    // Rechecked after the async read, so a folder chosen meanwhile is not replaced
                    // by the old folder's row.
                    if (loaded != null && folder != null && folder.folderUri.equals(loaded.folderUri)) {
                        folder = loaded;
                        folderObservable.notifyChanged();
                    }
                });
            }
        }
    };

    /** Loads the folder by its own uri and shows it, or the fallback when the uri names none. */
    private void showFolderOfUri(Uri uri, Folder fallback) {
        loadFolder(uri, found -> {
            // With neither a found folder nor a fallback, the current folder stays shown.
            Folder shown = found != null ? found : fallback;
            if (shown != null) {
                onFolderSelected(shown);
            }
        });
    }

    /** Reads the folder of the uri off the main thread and hands it (null when the uri names none) back on it. */
    private void loadFolder(Uri uri, java.util.function.Consumer<Folder> then) {
        LOADER.execute(() -> {
            Folder found = null;
            // Only the first row is read; try-with-resources closes the cursor, and a null cursor
            // is skipped.
            try (Cursor cursor = context.getContentResolver().query(uri, UIProvider.FOLDERS_PROJECTION,
                    null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    found = new Folder(cursor);
                }
            }
            final Folder loaded = found;
            handler.post(() -> {
                // The callback never runs after destroy, so callers need not check it.
                if (!destroyed) {
                    then.accept(loaded);
                }
            });
        });
    }

    private void loadConversationList() {
        // Snapshot, so the result can be matched against the folder current when it arrives.
        final Folder loading = folder;
        if (loading == null || loading.conversationListUri == null) {
            return;
        }
        final String query = listContext != null ? listContext.query : null;
        final Uri uri = TextUtils.isEmpty(query) ? loading.conversationListUri
                : loading.conversationListUri.buildUpon().appendQueryParameter("query", query)
                        .appendQueryParameter("searchType", String.valueOf(searchType)).build();
        LOADER.execute(() -> {
            // Both building and loading the cursor happen on LOADER, off the main thread.
            final ConversationCursor cursor = new ConversationCursor(context, uri, true, loading.name);
            cursor.load();
            handler.post(() -> {
                // Discarded when destroyed or when the folder changed; folders compare by uri
                // only, so a search load and a plain load of one folder are both applied, the
                // later-started one last since LOADER runs in order.
                if (destroyed || folder == null || !folder.folderUri.equals(loading.folderUri)) {
                    cursor.close();
                    return;
                }
                setConversationCursor(cursor);
                // The launch intent's conversation opens once, after its folder's first list is in
                // place.
                if (intentConversation != null) {
                    Intent intent = intentConversation;
                    intentConversation = null;
                    handleIntentConversation(intent);
                }
            });
        });
    }

    private void setConversationCursor(ConversationCursor cursor) {
        // The field is swapped first, so listeners notified below read the new cursor; the old one
        // closes last.
        ConversationCursor old = conversationListCursor;
        conversationListCursor = cursor;
        cursor.addListener(new ConversationCursor.ConversationListener() {
            @Override
            public void onRefreshRequired() {
                // A refresh is requested only when none is in progress.
                if (!cursor.isRefreshing()) {
                    cursor.requestRefresh();
                }
            }

            @Override
            public void onRefreshReady() {
                cursor.applyRefresh();
            }

            @Override
            public void onDataSetChanged() {
                // Rows may have moved, so the tracker reloads positions before its next adjacent
                // lookup.
                positionTracker.markNeedsReload();
                conversationListObservable.notifyChanged();
                notifyListChanged();
            }
        });
        // a change between the list's query and this listener left the cursor waiting for a refresh
        if (cursor.isRefreshRequired()) {
            cursor.requestRefresh();
        }
        // All three observables fire, so cursor, list and data observers switch to the new cursor
        // before the old one closes.
        cursorObservable.notifyChanged();
        conversationListObservable.notifyChanged();
        listObservable.notifyChanged();
        // Setting the same cursor again does not close it.
        if (old != null && old != cursor) {
            old.close();
        }
        // A fresh cursor ends any refresh marked as running.
        refreshing = false;
    }

    private void requestConversationListRefresh() {
        ConversationCursor cursor = conversationListCursor;
        // A closed cursor cannot refresh, so a full load replaces it.
        if (cursor != null && !cursor.isClosed()) {
            cursor.requestRefresh();
        } else {
            loadConversationList();
        }
    }

    // ---- fragments ----

    private void showWaitFragment(Account waitAccount) {
        // Replaces the left pane with a WaitFragment tagged tag-wait, which getWaitFragment finds.
        replaceLeftFragment(WaitFragment.newInstance(waitAccount), "tag-wait");
    }

    private void showConversationList() {
        // No transaction once state is saved; without an account or folder there is nothing to
        // list.
        if (account == null || folder == null || fragmentManager.isStateSaved()) {
            return;
        }
        EmailConversationListFragment current = getConversationListFragment();
        // An active list made for the same account is kept, so a folder change alone does not
        // rebuild the fragment; only a new account or a cleared listAccount does.
        if (current != null && isFragmentActive(current) && listAccount != null
                && listAccount.uri.equals(account.uri)) {
            return;
        }
        // Recorded before the replace, so the next call sees this list as current.
        listAccount = account;
        replaceLeftFragment(EmailConversationListFragment.newInstance(
                ConversationListContext.create(account, folder)), TAG_CONVERSATION_LIST);
    }

    private void replaceLeftFragment(Fragment fragment, String tag) {
        try {
            // State loss is allowed, so the commit goes through even after onSaveInstanceState; a
            // failing replace is logged and the old fragment stays.
            fragmentManager.beginTransaction().replace(LEFT_CONTAINER_ID, fragment, tag)
                    .commitAllowingStateLoss();
        } catch (IllegalStateException | IllegalArgumentException e) {
            LogUtils.w(TAG, "replaceLeftFragment failed: " + e.getMessage());
        }
    }

    /** The active fragment with the tag, or null. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T findListFragment(String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // The cast is unchecked; asking for the wrong type throws ClassCastException at the
        // caller.
        return isFragmentActive(fragment) ? (T) fragment : null;
    }

    public EmailConversationListFragment getConversationListFragment() {
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_CONVERSATION_LIST);
        // Null for an inactive fragment or for one of another class under the list tag.
        return isFragmentActive(fragment) && fragment instanceof EmailConversationListFragment ? (EmailConversationListFragment) fragment : null;
    }

    public EmailConversationListFragment getConversationList() {
        // Alias of getConversationListFragment, with the same null cases.
        return getConversationListFragment();
    }

    public EmailSecureConversationViewContainerFragment getConversationDisplay() {
        // Returns the held right-pane fragment without checking that it is still active; null when
        // none is held.
        return secureConversationFragment;
    }

    /** The action bar of the conversation list, or null while there is no list. */
    public MailActionBarView getActionBarView() {
        EmailConversationListFragment list = getConversationListFragment();
        return list == null ? null : list.getActionBarView();
    }

    public WaitFragment getWaitFragment() {
        // Unlike the list lookup, returns the fragment even when it is no longer active.
        Fragment fragment = fragmentManager.findFragmentByTag("tag-wait");
        return fragment instanceof WaitFragment ? (WaitFragment) fragment : null;
    }

    /** Marks the right container as the one with focus (two-pane layouts). */
    protected void setSelectedRightContainer() {
        // Outside AllInOneActivity nothing is marked.
        if (activity instanceof AllInOneActivity) {
            ((AllInOneActivity) activity).selectRightContainer();
        }
    }

    protected void setConversationListVisible(boolean visible) {
        EmailConversationListFragment list = getConversationListFragment();
        // With no list, or a list without a view yet, visibility stays as it was.
        if (list != null && list.getView() != null) {
            list.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Opens the conversation: the conversation view on the right, the list stays on the left. */
    protected void showConversationPager(Conversation conversation, boolean showDefaultMessage) {
        if (conversation == null) {
            return;
        }
        // Set first, so getCurrentConversation and adjacent lookups already point at the opened
        // conversation.
        currentConversation = conversation;
        positionTracker.setCurrentConversation(conversation);
        // An active fragment is reused through showConversation; otherwise a new one is made for
        // this account, conversation and folder.
        if (secureConversationFragment == null || !isFragmentActive(secureConversationFragment)) {
            secureConversationFragment = EmailSecureConversationViewContainerFragment.newInstance(
                    new ConversationDetailContext(account, conversation, folder));
            // Only AllInOneActivity places the new fragment; elsewhere it is created and held but
            // not shown.
            if (activity instanceof AllInOneActivity) {
                ((AllInOneActivity) activity).switchRightFragment(null, TAG_CONVERSATION,
                        secureConversationFragment, true);
            }
        } else {
            secureConversationFragment.showConversation(account, folder, conversation,
                    showDefaultMessage, false);
        }
        // Search stays search: a result opened from a search gives SEARCH_RESULTS_CONVERSATION,
        // anything else CONVERSATION.
        modeState.setMode(modeState.isInSearch() ? ViewMode.SEARCH_RESULTS_CONVERSATION
                : ViewMode.CONVERSATION);
        setSelectedRightContainer();
    }

    protected void showConversationNow(boolean showDefaultMessage, Conversation conversation) {
        // Same as showConversationPager with the arguments in the other order.
        showConversationPager(conversation, showDefaultMessage);
    }

    protected void showConversation(Conversation conversation) {
        // Null closes any open conversation and goes back to the list.
        if (conversation == null) {
            returnToConversationList();
            return;
        }
        showConversationDetail(conversation);
    }

    protected void showConversationDetail(Conversation conversation) {
        showConversationPager(conversation, true);
        // Opening marks the conversation read without setting seen.
        markConversationsRead(Collections.singletonList(conversation), true, false);
    }

    protected void openConversation(Conversation conversation) {
        showConversation(conversation);
    }

    protected void returnToConversationList() {
        // Popping is skipped once state is saved, but the field, mode and visibility are reset
        // either way.
        currentConversation = null;
        if (secureConversationFragment != null && !fragmentManager.isStateSaved()) {
            // Pops every entry down to and including the one named right_container.
            fragmentManager.popBackStack("right_container", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        secureConversationFragment = null;
        // From a search result the list returns to search results mode, otherwise to the plain
        // list mode.
        modeState.setMode(modeState.isSearchResultConversationMode() ? ViewMode.SEARCH_RESULTS_LIST
                : ViewMode.CONVERSATION_LIST);
        setConversationListVisible(true);
        if (activity instanceof AllInOneActivity) {
            ((AllInOneActivity) activity).switchToLeftContainer();
        }
    }

    /**
     * Public alias of returnToConversationList.
     */
    public void backToList() {
        returnToConversationList();
    }

    protected void clearConversationState() {
        // Clears the open conversation in the field and the tracker without touching fragments or
        // mode.
        currentConversation = null;
        positionTracker.setCurrentConversation(null);
    }

    protected void clearConversationSelection(boolean notify) {
        // notify decides whether list observers hear of the change.
        if (!selectionSet.isEmpty()) {
            selectionSet.clear();
        }
        if (notify) {
            notifyListChanged();
        }
    }

    /** Back to the list mode of the module without any selection or open conversation. */
    protected void resetModuleState() {
        // The selection is cleared without telling list observers, then the open conversation and
        // the mode are reset.
        clearConversationSelection(false);
        clearConversationState();
        modeState.setMode(ViewMode.CONVERSATION_LIST);
    }

    protected void refreshModuleLayout(boolean animate) {
        // Only rebuilds the options menu, through refreshLayout.
        refreshLayout();
    }

    protected boolean isConversationMode() {
        return modeState.isConversationMode();
    }

    // ---- hooks the chat controller extends ----

    protected void processChatModeChange() {
    }

    protected void onResumeChatFragment() {
        processChatModeChange();
    }

    protected void handleChatNavigation() {
    }

    protected void handleChatListRefresh() {
        // The chat refresh here is the plain list refresh: the cursor refreshes in place or a new
        // load starts.
        requestConversationListRefresh();
    }

    protected boolean handleBackNavigation() {
        // An open conversation closes first, then an active search collapses; false leaves the
        // back press to the caller.
        if (isConversationMode()) {
            returnToConversationList();
            return true;
        }
        if (modeState.isSearchActive()) {
            // The search text is cleared before the collapse puts the folder's own list back.
            getActionBarView().clearSearch();
            return onMenuItemActionCollapse(null);
        }
        return false;
    }

    protected void handleIntentConversation(Intent intent) {
        Conversation conversation = intent == null ? null
                : (Conversation) intent.getParcelableExtra("conversationUri");
        // fromIntent is true only during this showConversation call, so code it reaches can tell
        // an open that came with the launch intent.
        fromIntent = conversation != null;
        if (conversation != null) {
            showConversation(conversation);
        }
        fromIntent = false;
    }

    protected void refreshChatSelection() {
        // Selection changes reach the list through its observers.
        notifyListChanged();
    }

    /**
     * Empty here; list observers register through addListObserver or
     * registerConversationListObserver.
     */
    public void registerChatListObserver(DataSetObserver observer) {
    }

    public void unregisterChatListObserver(DataSetObserver observer) {
    }

    public void onChatConversationChanged() {
    }

    public void notifyChatListChanged() {
    }

    public boolean isChatModeEnabled() {
        // False here, so withChatMessages returns its input unchanged in this class.
        return false;
    }

    public void setChatConversation(Conversation conversation) {
        // Both setters write the same field that getCurrentChatConversation returns.
        latestChatConversation = conversation;
    }

    public Conversation getCurrentChatConversation(boolean aggregated) {
        return latestChatConversation;
    }

    public void setLatestChatConversation(Conversation conversation) {
        latestChatConversation = conversation;
    }

    public void onChatDataChanged() {
        // Chat data changes reach list observers like any other list change.
        notifyListChanged();
    }

    public void onChatListEmpty() {
        // An emptied chat list closes the open conversation.
        returnToConversationList();
    }

    public void onBackPressedChat() {
        handleBackNavigation();
    }

    public void onContainerFragmentRemoved(EmailSecureConversationViewContainerFragment fragment) {
        // Only the held fragment clears the field, so removal of an older fragment keeps the
        // current one.
        if (fragment != null && fragment.equals(secureConversationFragment)) {
            secureConversationFragment = null;
        }
    }

    public void onConversationViewDestroyed() {
        // Conversation mode without a current conversation falls back to the list mode.
        if (modeState.isConversationMode() && currentConversation == null) {
            modeState.setMode(ViewMode.CONVERSATION_LIST);
        }
    }

    /** Clears a selection first; true when the back press was used. */
    public boolean onBackPressedClearSelection() {
        // A selection is cleared first even in conversation mode; only the next back press
        // navigates.
        if (selectionSet.isActive() || !selectionSet.isEmpty()) {
            exitSelectionMode();
            return true;
        }
        return handleBackNavigation();
    }

    @Override
    public void onViewModeChanged(int newMode) {
        // Every mode change tells list observers.
        notifyListChanged();
        // A to-top action offered by the screen being left is withdrawn.
        if (toastBar != null) {
            toastBar.hide(false, false);
        }
    }

    // ---- next conversation after removal ----

    public ConversationCursor getCursorForConversation(Conversation conversation) {
        // Every conversation maps to the one current list cursor, which is null before the first
        // load and after destroy.
        return conversationListCursor;
    }

    protected ConversationCursor getConversationCursor() {
        return conversationListCursor;
    }

    protected Optional<Conversation> findFirstConversation(Collection<Conversation> conversations) {
        if (conversations == null || conversations.isEmpty()) {
            return Optional.empty();
        }
        // A null first element also gives empty.
        return Optional.ofNullable(conversations.iterator().next());
    }

    protected Optional<Conversation> findConversationIn(Collection<Conversation> conversations,
            Conversation conversation) {
        if (conversations == null || conversation == null) {
            return Optional.empty();
        }
        for (Conversation candidate : conversations) {
            // Matched by id rather than equals, so a copy of the same row counts.
            if (candidate != null && candidate.id == conversation.id) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    /** The conversation after (or before, when the last is removed) the given one, skipping the removed ones. */
    protected Optional<Conversation> findNextConversation(Collection<Conversation> removed,
            Conversation conversation, boolean forward) {
        Conversation next = selectNextConversation(removed, conversation, forward ? 1 : -1);
        return Optional.ofNullable(next);
    }

    protected Conversation selectNextConversation(Collection<Conversation> removed,
            Conversation conversation, int direction) {
        // A null conversation keeps the tracker's current position; direction is 1 forward and -1
        // back.
        if (conversation != null) {
            positionTracker.setCurrentConversation(conversation);
        }
        return positionTracker.getAdjacentConversation(direction, removed);
    }

    /** Opens the conversation that follows the removed ones; false when none does. */
    public boolean handleNextConversation(Collection<Conversation> conversations, Runnable runnable,
            Conversation target, boolean showDefault) {
        // When the open conversation is not among the removed ones it stays open; runnable still
        // runs and the result is false.
        if (currentConversation == null || !findConversationIn(conversations, currentConversation).isPresent()) {
            if (runnable != null) {
                runnable.run();
            }
            return false;
        }
        // target wins; otherwise the neighbour is picked before runnable runs.
        Conversation next = target != null ? target
                : selectNextConversation(conversations, currentConversation, 1);
        if (runnable != null) {
            runnable.run();
        }
        // With no neighbour the list is shown and the result is false.
        if (next == null) {
            returnToConversationList();
            return false;
        }
        showConversationDetail(next);
        return true;
    }

    public void onConversationsRemoved(Collection<Conversation> list, boolean showNext, boolean undoable,
            boolean notify, boolean animate) {
        // The open conversation moves to its neighbour when it is among the removed ones, or the
        // list is shown; notify then tells list observers.
        handleNextConversation(list, null, null, true);
        if (notify) {
            notifyListChanged();
        }
    }

    // ---- actions on conversations ----

    private void updateConversationsAsync(final Collection<Conversation> conversations,
            final ContentValues values) {
        // Uris are gathered on the calling thread, so LOADER works on its own list; null
        // conversations and null uris are skipped.
        final ArrayList<Uri> uris = new ArrayList<>();
        for (Conversation conversation : conversations) {
            if (conversation != null && conversation.uri != null) {
                uris.add(conversation.uri);
            }
        }
        LOADER.execute(() -> {
            for (Uri uri : uris) {
                // One provider update per uri, run after any earlier LOADER tasks.
                context.getContentResolver().update(uri, values, null, null);
            }
        });
    }

    /**
     * In chat mode a list row that stands for a chat (its count over one; a chat panel's row counts one) stands for
     * each message of its chat in the row's folder, as the chat panel's query finds them; other rows for themselves.
     */
    private Collection<Conversation> withChatMessages(Collection<Conversation> conversations) {
        if (!isChatModeEnabled()) {
            return conversations;
        }
        // The result keeps every input row and appends chat members after them.
        ArrayList<Conversation> messages = new ArrayList<>(conversations);
        for (Conversation row : conversations) {
            // Rows with a count under 2 get no query; try-with-resources skips closing a null
            // cursor.
            try (Cursor cursor = row.messageCount < 2 ? null : ChatUtils.queryChatListMember2(
                    context.getContentResolver(), UIProvider.CONVERSATION_PROJECTION, String.valueOf(row.id),
                    new String[] {row.getChatId(), String.valueOf(row.accountKey)})) {
                while (cursor != null && cursor.moveToNext()) {
                    Conversation message = new Conversation(cursor);
                    // Example: a row with id 40, count 3 and mailboxKey 7 adds the members of its
                    // chat whose mailboxKey is 7 and whose id is not 40.
                    if (message.mailboxKey == row.mailboxKey && message.id != row.id) {
                        messages.add(message);
                    }
                }
            }
        }
        return messages;
    }

    public void markConversationsRead(Collection<Conversation> conversations, boolean read,
            boolean viewed) {
        // showNext and undoable are passed as false.
        markConversationsRead(conversations, read, viewed, false, false);
    }

    public void markConversationsRead(Collection<Conversation> conversations, boolean read,
            boolean viewed, boolean showNext, boolean undoable) {
        // Null or empty input returns before any write or notify.
        if (conversations == null || conversations.isEmpty()) {
            return;
        }
        conversations = withChatMessages(conversations);
        ContentValues values = new ContentValues();
        // read is stored as 1 or 0; seen is only ever set to 1, never cleared here.
        values.put("read", read ? 1 : 0);
        if (viewed) {
            values.put("seen", 1);
        }
        for (Conversation conversation : conversations) {
            // The objects change at once, so the list shows the new state before the provider
            // write on LOADER lands.
            conversation.read = read;
            if (viewed) {
                conversation.seen = true;
            }
            // The open conversation's menus offer "read" or "unread" from its state.
            if (currentConversation != null && currentConversation.id == conversation.id) {
                currentConversation.read = read;
                refreshMenu();
            }
        }
        // The provider write is queued, then list observers are told.
        updateConversationsAsync(conversations, values);
        notifyListChanged();
    }

    /** Marks the conversations read (isState true) or unread. */
    public void markConversations(Collection<Conversation> conversations, boolean isState,
            boolean viewed, boolean showNext, boolean undoable) {
        markConversationsRead(conversations, isState, viewed, showNext, undoable);
    }

    public void onStarredChanged(boolean starred) {
        // Only the in-memory flag changes; nothing is written to the provider here.
        if (currentConversation != null) {
            currentConversation.starred = starred;
        }
        notifyListChanged();
    }

    public void onStarClicked(boolean starred) {
        LogUtils.d(TAG, "onStarClicked %b", starred);
    }

    /**
     * Deletes the conversations: action 1 moves them to the trash, 5 deletes them for good (in
     * the trash or the drafts).
     */
    public void deleteConversations(int action, Collection<Conversation> conversations) {
        if (conversations == null || conversations.isEmpty()) {
            return;
        }
        // Chat members are included and the whole set copied, so the delete works on a fixed list.
        final ArrayList<Conversation> targets = new ArrayList<>(withChatMessages(conversations));
        // The open conversation moves to its neighbour, or the list is shown, before the rows
        // disappear.
        onConversationsRemoved(targets, true, action == 1, false, true);
        // the list's delete closes the rows it removes (a row swiped open to its trash), then runs it
        DestructiveAction delete = new DestructiveAction(action, targets) {
            @Override
            public void execute() {
                // Deletes run on LOADER, one provider delete per row that has a uri.
                LOADER.execute(() -> {
                    for (Conversation conversation : targets) {
                        if (conversation.uri != null) {
                            context.getContentResolver().delete(conversation.uri, null, null);
                        }
                    }
                });
            }
        };
        EmailConversationListFragment list = getConversationListFragment();
        if (list != null) {
            // With a list on screen the list runs the action; otherwise it runs at once.
            list.performDestructiveAction(delete);
        } else {
            delete.execute();
        }
        // Either way the selection ends and the list is re-queried.
        exitSelectionMode();
        requestConversationListRefresh();
    }

    /** Opens the folder chooser for moving the conversations. */
    public void moveConversations(Collection<Conversation> conversations, boolean isMove,
            boolean showDialog) {
        if (conversations == null || conversations.isEmpty() || folder == null) {
            return;
        }
        // When getInstance gives no dialog nothing happens; a finished move comes back through
        // onMoveToFolderSelected.
        FolderSelectionDialog dialog = FolderSelectionDialog.getInstance(activity, account, this,
                conversations, isMove, folder, showDialog);
        if (dialog != null) {
            dialog.setMoveToCallback(this);
            dialog.show();
        }
    }

    /** Performs a delete action on the conversations: 64 a row's or the message view's, 128 the selection's. */
    public void performAction(int action, Collection<Conversation> conversations) {
        if (action == 64 || action == 128) {
            // In the trash the delete is final (5), elsewhere a trash move (1); any other action
            // is ignored.
            deleteConversations(folder != null && folder.isTrash() ? 5 : 1, conversations);
        }
    }

    public boolean isMarkUnreadHidden(Conversation conversation) {
        // Hidden for null or for an unread conversation, so mark-unread is offered only for read
        // ones.
        return conversation == null || !conversation.isRead();
    }

    public void updateFolderUnread(int flag) {
        // Only tells folder observers; nothing is reloaded.
        folderObservable.notifyChanged();
    }

    /** Reloads the folders whose flag matches (for example the VIP folder). */
    public void refreshFolderByFlag(long flag) {
        // Reloads all folders of the account; onFolderCursorLoaded keeps the current folder while
        // it is still listed.
        loadFolders();
    }

    /** Opens the sort chooser for the current folder; the choice is stored in its mailbox row. */
    public void showSortTypeDialog() {
        if (folder == null || fragmentManager.isStateSaved()) {
            // No dialog without a folder or once state is saved.
            return;
        }
        int[] sortTypes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        // The folder's stored sort type is preselected, and the dialog's callback is made for this
        // folder's id.
        int oldSortType = SortCursorManager.getSortType(context, folder.id, folder.folderUri.uri);
        SortTypeChooseDialog.newInstance(sortTypes, oldSortType, new FolderSortTypeCallback(folder.id), 0)
                .show(fragmentManager, "sort-type");
    }

    /**
     * Asks the provider to sync the current account and folder; when manual (a pull to refresh) the list
     * keeps its refresh header until the sync ends.
     */
    public void requestFolderRefresh(boolean manual) {
        if (account != null) {
            LogUtils.i(TAG, "requestFolderRefresh manual=" + manual);
            Uri.Builder refresh = Uri.parse("content://com.android.email.provider/uirefresh/" + account.getAccountId())
                    .buildUpon();
            if (folder != null) {
                refresh.appendQueryParameter("mailbox", String.valueOf(folder.id));
            }
            EmailConversationListFragment list = getConversationListFragment();
            // Only a manual refresh makes the list show its refresh view.
            if (manual && list != null) {
                list.refreshListView();
            }
            new AsyncRefreshTask(context, refresh.build()).execute();
        }
    }

    public void loadMoreConversations() {
        // Re-queries the provider only; no sync is requested.
        requestConversationListRefresh();
    }

    /** Asks the provider to sync the current folder with the next sync window of its older mail. */
    public void requestFolderLoadMore() {
        if (account != null && folder != null) {
            // Example: account 3 and folder 12 give uirefresh/3?mailbox=12&delta= followed by the
            // value of ImapService.SYNC_SIZE.
            new AsyncRefreshTask(context, Uri.parse("content://com.android.email.provider/uirefresh/"
                    + account.getAccountId() + "?mailbox=" + folder.id + "&delta=" + ImapService.SYNC_SIZE)).execute();
        }
    }

    // ---- selection ----

    public ConversationSelectionSet getSelectionSet() {
        return selectionSet;
    }

    public ConversationSelectionSet getListState() {
        return selectionSet;
    }

    @Override
    public ConversationSelectionSet getConversationSelection() {
        return selectionSet;
    }

    public boolean isInSelectionMode() {
        return selectionSet.isActive();
    }

    public boolean isCabMode() {
        return selectionSet.isCabMode();
    }

    public boolean isModuleCabMode() {
        return isCabMode();
    }

    public void exitSelectionMode() {
        // The menu is rebuilt after the set is cleared, so selection actions leave it.
        selectionSet.clear();
        actionMenu = null;
        activity.invalidateOptionsMenu();
    }

    public SelectedConversationsActionMenu getActionMenu() {
        // Built for the folder current at that moment and cached; null while nothing is selected.
        if (actionMenu == null && !selectionSet.isEmpty()) {
            actionMenu = new SelectedConversationsActionMenu(selectionSet, this, folder);
        }
        return actionMenu;
    }

    public SelectedConversationsActionMenu getCabActionMenuForPad() {
        // Same cached menu as getActionMenu.
        return getActionMenu();
    }

    public void openSelectedConversation() {
        // displayedItem wins over the current conversation; with neither, nothing opens.
        Conversation selected = displayedItem != null ? displayedItem : currentConversation;
        if (selected != null) {
            showConversation(selected);
        }
    }

    public void setDisplayedItem(Conversation conversation) {
        displayedItem = conversation;
    }

    // ---- current state ----

    public ViewMode getViewMode() {
        return modeState;
    }

    public boolean isViewModeChanging() {
        return modeState.isTransitioning();
    }

    public Folder getCurrentFolder() {
        return folder;
    }

    public Conversation getCurrentConversation(boolean includeChat) {
        // With includeChat, a stored chat conversation replaces the current one.
        return includeChat && latestChatConversation != null ? latestChatConversation : currentConversation;
    }

    public void setCurrentConversation(Conversation conversation, boolean track) {
        currentConversation = conversation;
        // With track false the tracker keeps its old position.
        if (track) {
            positionTracker.setCurrentConversation(conversation);
        }
    }

    public boolean isConversationOpened(Conversation conversation) {
        // Matched by id, and only while the view is in conversation mode.
        return conversation != null && currentConversation != null && currentConversation.id == conversation.id
                && isConversationMode();
    }

    public ConversationCursor getConversationListCursor() {
        return conversationListCursor;
    }

    /** The context that runs the "to top" scrolling of the list (the module's activity). */
    public Context getToTopView() {
        return activity;
    }

    /** The activity of the module, for dialogs. */
    public Context getActivityContext() {
        return activity;
    }

    /** Moved conversations leave the list: the selection ends and the list reloads. */
    @Override
    public void onMoveToFolderSelected() {
        exitSelectionMode();
        requestConversationListRefresh();
    }

    /**
     * The current account, the same one getAccount returns.
     */
    public Account getChatAccount() {
        return account;
    }

    /** The address of the account with the uri, or null when it is not known. */
    public String getAccountEmail(Uri accountUri) {
        for (Account candidate : allAccounts) {
            // An unknown or null uri falls back to the current account's address.
            if (candidate.uri != null && candidate.uri.equals(accountUri)) {
                return candidate.getEmailAddress();
            }
        }
        return account == null ? null : account.getEmailAddress();
    }

    /** Easy mail is the chat view of conversations, as the view-mode setting turns it on. */
    public boolean isEasyMailMode() {
        return Preferences.getInstance(context).isConversationChatMode();
    }

    public boolean isChatStyle() {
        return isChatModeEnabled();
    }

    public boolean isAggregationMode() {
        return ViewMode.isAggregationMode(modeState.getMode());
    }

    public boolean isAggregatedListMode() {
        return ViewMode.isAggregationMode(modeState.getMode());
    }

    public boolean isComposeAvailable() {
        // Composing needs an account and is off during a search.
        return account != null && !modeState.isInSearch();
    }

    public boolean isRefreshAllowed() {
        // A refresh needs a folder, no running refresh and no search.
        return folder != null && !refreshing && !modeState.isInSearch();
    }

    public boolean isMoveToLocked() {
        // Moving, opening and scrolling are all held back while isSwiping is true.
        return isSwiping();
    }

    public boolean isAnimating() {
        return modeState.isTransitioning();
    }

    public boolean isKeyEventBlocked() {
        // Key events wait out mode transitions as well as swipes and drags.
        return modeState.isTransitioning() || isSwiping();
    }

    public boolean isOpenBlocked() {
        return isSwiping() || modeState.isTransitioning();
    }

    public boolean isScrollUpBlocked() {
        return isSwiping();
    }

    public boolean isScrollDownBlocked() {
        return isSwiping();
    }

    public boolean canShowTip() {
        // Tips stay hidden during a selection and during a search.
        return !selectionSet.isActive() && !modeState.isInSearch();
    }

    public boolean canExpandSearch() {
        return account != null && !selectionSet.isActive();
    }

    public boolean isKeyguardLocked() {
        // A null KeyguardManager counts as unlocked.
        android.app.KeyguardManager keyguard = (android.app.KeyguardManager)
                context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    // ---- layout ----

    public boolean isTwoPane() {
        return twoColumns;
    }

    public boolean isTwoPaneMode() {
        return twoColumns;
    }

    public boolean isSplitMode() {
        // Split means two columns and not full screen.
        return twoColumns && !fullScreen;
    }

    public boolean isCompactMode() {
        return !twoColumns;
    }

    public boolean isTabletMode(Resources resources) {
        // Tablet means a smallest screen width of at least 600dp in the current configuration.
        return resources.getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isAppbarLinkageEnabled(Resources resources) {
        // Linkage is on only when isTabletMode is false.
        return !isTabletMode(resources);
    }

    public boolean isNestedScrollEnabled(Resources resources) {
        // Nested scrolling is off on tablets and during swipes or drags.
        return !isTabletMode(resources) && !isSwiping();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** Split and expanded view modes can be switched only on a two-pane layout. */
    public boolean isSwitchModeSupported() {
        return twoColumns;
    }

    /** Switches between the split and the expanded view mode. */
    public void switchViewMode() {
        // Split mode goes to EXPANDED; any other mode, the list included, goes to SPLIT.
        modeState.setMode(ViewMode.isSplitMode(modeState.getMode()) ? ViewMode.EXPANDED : ViewMode.SPLIT);
        refreshLayout();
    }

    public void enterFullScreen() {
        // Toggles, so a second call leaves full screen.
        fullScreen = !fullScreen;
        refreshLayout();
    }

    public boolean isConversationExpanded() {
        return conversationExpanded;
    }

    public boolean isContentExpanded() {
        return conversationExpanded || fullScreen;
    }

    public void onTwoColumnModeChanged(boolean twoColumns) {
        // The view mode learns the single-pane state before the menu is rebuilt.
        this.twoColumns = twoColumns;
        modeState.setSinglePane(!twoColumns);
        refreshLayout();
    }

    public void refreshLayout() {
        // Layout refreshes here only invalidate the options menu.
        activity.invalidateOptionsMenu();
    }

    public void adjustLayout() {
        refreshLayout();
    }

    public void refreshMenu() {
        activity.invalidateOptionsMenu();
    }

    public void refreshBottomMenus() {
        activity.invalidateOptionsMenu();
    }

    public void refreshSearchLayout() {
        refreshLayout();
    }

    public LinearLayout getAnimCover() {
        EmailConversationListFragment list = getConversationListFragment();
        return list == null ? null : list.animCover;
    }

    public void prepareAnimCover() {
        LinearLayout cover = getAnimCover();
        if (cover != null) {
            // Transparent but still visible; setHalfTransparentCoverVisible controls its
            // visibility.
            cover.setAlpha(0f);
        }
    }

    public void setHalfTransparentCoverVisible(boolean visible) {
        LinearLayout cover = getAnimCover();
        if (cover != null) {
            cover.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The toast bar of the module (undo and similar actions), once the activity has one. */
    public ActionableToastBar getActionableToastBar() {
        // A miss is searched again on the next call; a found bar is kept.
        if (toastBar == null) {
            toastBar = findToastBar(activity.getWindow().getDecorView());
        }
        return toastBar;
    }

    private static ActionableToastBar findToastBar(View view) {
        // Depth-first over the view tree; the first bar found is returned.
        if (view instanceof ActionableToastBar) {
            return (ActionableToastBar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ActionableToastBar found = findToastBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Offers the to-top action while the listener (the list or message on the screen) is
     * scrolled away from its top (2), and withdraws it at the top (0).
     */
    public void onToTop(ActionableToastBar.ActionClickedListener listener, int targetId) {
        ActionableToastBar bar = getActionableToastBar();
        // listener must be a View; nothing happens without a bar or when that view is not shown.
        if (bar == null || !((View) listener).isShown()) {
            return;
        }
        // Any targetId other than 2 or 0 leaves the bar as it is.
        if (targetId == 2) {
            bar.show(listener);
        } else if (targetId == 0) {
            bar.hide(false, false);
        }
    }

    // ---- flags set by the screens ----

    public void setSwiping(boolean swiping) {
        this.swiping = swiping;
    }

    /** A row dragged, or swiped (setSwiping as its swipe starts) while a row of the list is open or moving. */
    private boolean isSwiping() {
        EmailConversationListFragment list = getConversationListFragment();
        // Reads as dragging || (swiping && list present && adapter swiping): swiping true with no
        // list gives false, dragging true gives true.
        return dragging || swiping && list != null && list.isAdapterSwiping();
    }

    public void setOpenMessageDelayed(boolean delayed) {
        openMessageDelayed = delayed;
    }

    public void setOpenedByDoubleClick(boolean openedByDoubleClick) {
        this.openedByDoubleClick = openedByDoubleClick;
    }

    public void setKeyNavigation(boolean keyNavigation) {
        this.keyNavigation = keyNavigation;
    }

    public void setKeySelection(boolean keySelection) {
        this.keySelection = keySelection;
    }

    public void setRefreshFinished(boolean finished) {
        // Inverse flag: finished true clears refreshing.
        refreshing = !finished;
    }

    public void setSearchActivated(boolean activated) {
        // The flag and the view mode's search state are set together.
        searchActivated = activated;
        modeState.setSearchActive(activated);
    }

    public void expandSearchView() {
        setSearchActivated(true);
        // the folder's list is put back by showConversationList when the search ends, keys typed or none
        listAccount = null;
        // the search box shown again over the results, or a message opened from them, keeps that mode
        if (!ViewMode.isSearchResultsListMode(modeState.getMode()) && !modeState.isSearchResultConversationMode()) {
            modeState.setMode(ViewMode.SEARCH);
        }
    }

    public void onDragStarted() {
        // Drag state alone makes isSwiping true until onDragEnded.
        dragging = true;
    }

    public void onDragEnded() {
        dragging = false;
    }

    public void onNavigationClick() {
        // A selection is cleared first; otherwise back navigation runs, and the activity handles
        // back only when the controller did nothing.
        if (!onBackPressedClearSelection()) {
            activity.onBackPressed();
        }
    }

    /** The list menu's items (sort, send, VIP contacts, settings), else the selection's actions. */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // sort opens the sort dialog and send requests a manual sync of the current folder; VIP
        // contacts and settings need an account and otherwise fall through.
        if (id == R.id.sort) {
            showSortTypeDialog();
            return true;
        } else if (id == R.id.send) {
            requestFolderRefresh(true);
            return true;
        } else if (id == R.id.vip_contacts && account != null) {
            activity.startActivity(VipListActivity.createIntent(activity, account.getAccountId()));
            return true;
        } else if (id == R.id.settings && account != null) {
            Utils.showAccountSettings(activity, account);
            return true;
        }
        // Unhandled ids go to the selection menu; false when there is none.
        SelectedConversationsActionMenu menu = getActionMenu();
        return menu != null && menu.onActionItemClicked(item.getItemId());
    }

    public boolean isModuleMenuVisible() {
        // The module menu is hidden during a selection and during a search.
        return !selectionSet.isActive() && !modeState.isInSearch();
    }

    public void onModuleMenuItemClick(MenuItem item) {
        onOptionsItemSelected(item);
    }

    /** Shows the folder list under the list's tool bar; its choice comes back through closeDrawer. */
    public void showSpinnerMenu(View anchor) {
        // Created once at full width and height, then reused.
        if (folderListWindow == null) {
            folderListWindow = new FolderListWindow(activity);
            folderListWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            folderListWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The folder title sits in the app bar under the list's tool bar, not in it.
        View bar = activity.findViewById(activity.getResources().getIdentifier("toolbar", "id", "androidhnext"));
        int[] location = new int[2];
        if (bar != null) {
            bar.getLocationInWindow(location);
        }
        // Example: a tool bar at window y 100 and 56 tall gives top 156; no tool bar gives 0.
        int top = bar == null ? 0 : location[1] + bar.getHeight();
        folderListWindow.setArrowView(anchor);
        folderListWindow.setDrawerPosition(top);
        // Shown at the window's top start, moved down by top.
        folderListWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, 0, top);
    }

    public void registerConversationListObserver(DataSetObserver observer) {
        conversationListObservable.registerObserver(observer);
    }

    public void unregisterConversationListObserver(DataSetObserver observer) {
        // DataSetObservable throws IllegalStateException for an observer that is not registered;
        // unlike the other unregister methods here, that case is logged.
        try {
            conversationListObservable.unregisterObserver(observer);
        } catch (IllegalStateException e) {
            LogUtils.w(TAG, "unregisterConversationListObserver: not registered");
        }
    }

    // ---- ConversationListCallbacks / ConversationUpdater ----

    @Override
    public void onConversationUpdated(Conversation conversation) {
        notifyListChanged();
    }

    @Override
    public void notifyListChanged() {
        listObservable.notifyChanged();
    }

    @Override
    public void clearSelection() {
        clearConversationSelection(true);
    }

    @Override
    public boolean isSelectionMode() {
        return selectionSet.isActive();
    }

    @Override
    public void setRefreshing2(boolean isRefreshing) {
        refreshing = isRefreshing;
    }

    @Override
    public void refresh() {
        requestConversationListRefresh();
    }

    @Override
    public void selectConversation(Conversation conversation) {
        // The current conversation is set before opening; a null conversation instead returns to
        // the list.
        currentConversation = conversation;
        openConversation(conversation);
    }

    @Override
    public Parcelable loadParcelable(String name, String savedStateType) {
        return savedStates.get(savedStateType + "/" + name);
    }

    @Override
    public void saveState(String name, Parcelable state, String savedStateType) {
        savedStates.put(savedStateType + "/" + name, state);
    }

    @Override
    public Conversation getAdjacentConversation(boolean next) {
        // No removed set is given, so every row counts as a neighbour.
        return positionTracker.getAdjacentConversation(next ? 1 : -1, null);
    }

    @Override
    public void onConversationOpened(Conversation conversation) {
        // Records the open conversation without showing anything.
        currentConversation = conversation;
        positionTracker.setCurrentConversation(conversation);
    }

    @Override
    public Conversation getCurrentConversation() {
        return currentConversation;
    }

    @Override
    public void addListObserver(DataSetObserver observer) {
        listObservable.registerObserver(observer);
    }

    @Override
    public void removeListObserver(DataSetObserver observer) {
        listObservable.unregisterObserver(observer);
    }

    @Override
    public void invalidateList() {
        notifyListChanged();
    }

    @Override
    public ConversationCursor getCursor() {
        return conversationListCursor;
    }

    @Override
    public void registerCursorObserver(DataSetObserver observer) {
        cursorObservable.registerObserver(observer);
    }

    @Override
    public void unregisterCursorObserver(DataSetObserver observer) {
        cursorObservable.unregisterObserver(observer);
    }

    @Override
    public void updateConversations(Collection<Conversation> conversations, boolean removeFromCurrentView,
            boolean showSummary) {
        // Removal moves the open conversation on and notifies; otherwise only list observers are
        // told.
        if (removeFromCurrentView) {
            onConversationsRemoved(conversations, true, false, true, false);
        } else {
            notifyListChanged();
        }
    }

    @Override
    public void updateMessageState(ConversationMessage message, boolean hasConflict) {
        notifyListChanged();
    }

    @Override
    public void setTipClickListener(View.OnClickListener listener) {
        tipClickListener = listener;
    }

    @Override
    public void setContactInfoSource(ContactInfoSource source) {
    }

    @Override
    public void applyFolderOperations(Collection<FolderOperation> operations,
            Collection<Conversation> conversationSelection, boolean createConfirmDialog,
            boolean isEnterprise) {
        // Chat members are added first, so a chat row moves together with its messages.
        conversationSelection = withChatMessages(conversationSelection);
        // A move removes the current folder and adds the target, which the provider turns into a move.
        for (FolderOperation operation : operations) {
            // Each add operation writes its target's folderUri to every row; operations without
            // add or without a folder write nothing.
            if (operation.add && operation.folder != null) {
                ContentValues values = new ContentValues();
                values.put("folderUri", operation.folder.folderUri.fullUri.toString());
                updateConversationsAsync(conversationSelection, values);
            }
        }
        // The rows leave the current view, the selection ends and the list is re-queried.
        onConversationsRemoved(conversationSelection, true, true, true, true);
        exitSelectionMode();
        requestConversationListRefresh();
    }

    @Override
    public boolean isActionable() {
        return account != null && folder != null;
    }

    @Override
    public void commitPendingChanges() {
    }

    @Override
    public void reload() {
        // Always a fresh query, even when a cursor exists.
        loadConversationList();
    }

    @Override
    public void setRefreshing(boolean isActionable) {
        refreshing = isActionable;
    }

    // ---- ErrorListener ----

    @Override
    public void onFolderError(Folder errorFolder, boolean fatal) {
        LogUtils.w(TAG, "onFolderError fatal=%b", fatal);
        // Only a fatal error ends the refreshing state.
        if (fatal) {
            refreshing = false;
        }
    }

    // ---- AccountController ----

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public Account[] getAllAccounts() {
        return allAccounts;
    }

    @Override
    public void registerAccountObserver(DataSetObserver observer) {
        accountObservable.registerObserver(observer);
    }

    @Override
    public void unregisterAccountObserver(DataSetObserver observer) {
        accountObservable.unregisterObserver(observer);
    }

    @Override
    public void registerAllAccountObserver(DataSetObserver observer) {
        allAccountObservable.registerObserver(observer);
    }

    @Override
    public void unregisterAllAccountObserver(DataSetObserver observer) {
        allAccountObservable.unregisterObserver(observer);
    }

    @Override
    public void registerDrawerClosedObserver(DataSetObserver observer) {
        drawerClosedObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDrawerClosedObserver(DataSetObserver observer) {
        drawerClosedObservable.unregisterObserver(observer);
    }

    /** Whether the folder list (the drawer) is showing. */
    public boolean isDrawerOpen() {
        // Open means any visible FolderListFragment among the manager's fragments.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof FolderListFragment && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void closeDrawer(boolean hasNewFolderOrAccount, Account nextAccount, Folder nextFolder) {
        if (folderListWindow != null && folderListWindow.isShowing()) {
            folderListWindow.dismiss();
        }
        drawerClosedObservable.notifyChanged();
        // Closing without a new choice stops after the observers are told.
        if (!hasNewFolderOrAccount) {
            return;
        }
        // A different account is switched to with the picked folder stored in intentFolderUri, so
        // onFolderCursorLoaded selects it once the new account's folders load.
        if (nextAccount != null && (account == null || !nextAccount.uri.equals(account.uri))) {
            intentFolderUri = nextFolder != null ? nextFolder.folderUri.fullUri : null;
            switchToAccount(nextAccount);
        } else if (nextFolder != null) {
            onFolderSelected(nextFolder);
        }
    }

    @Override
    public void switchToDefaultInboxOrChangeAccount(Account next) {
        if (next == null) {
            return;
        }
        // The folder is cleared even for the same account, so onFolderCursorLoaded falls back to
        // the inbox unless an intent folder is pending.
        folder = null;
        switchToAccount(next);
    }

    @Override
    public void setFolderWatcher(FolderWatcher watcher) {
        folderWatcher = watcher;
        if (watcher != null) {
            // A new watcher gets the current account list at once.
            watcher.updateAccountList(allAccounts);
        }
    }

    @Override
    public int getFolderListChoiceMode() {
        return android.widget.ListView.CHOICE_MODE_SINGLE;
    }

    // ---- FolderSelector / FolderController ----

    @Override
    public void onFolderSelected(Folder selected) {
        // Compared by folder uri, so a reloaded row of the same folder is not a change.
        boolean changed = folder == null || !folder.folderUri.equals(selected.folderUri);
        folder = selected;
        if (changed) {
            // A new folder drops any search query.
            listContext = null;
        }
        folderObservable.notifyChanged();
        // The list reloads on a folder change or when no cursor exists yet; the selection is
        // cleared first.
        if (changed || conversationListCursor == null) {
            clearConversationSelection(false);
            loadConversationList();
        }
        if (changed) {
            // A sync is requested only for a newly chosen folder.
            requestFolderRefresh(false);
        }
        // Leaves the waiting and unknown modes; other modes, such as a search, stay.
        if (modeState.getMode() == ViewMode.WAITING_FOR_ACCOUNT_INITIALIZATION
                || modeState.getMode() == ViewMode.UNKNOWN) {
            modeState.setMode(ViewMode.CONVERSATION_LIST);
        }
        showConversationList();
    }

    @Override
    public Folder getFolder() {
        return folder;
    }

    @Override
    public void registerObserver(DataSetObserver observer) {
        folderObservable.registerObserver(observer);
    }

    @Override
    public void setExpanded(boolean expanded) {
        conversationExpanded = expanded;
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
        folderObservable.unregisterObserver(observer);
    }

    // ---- ActivityController ----

    @Override
    public void onFolderSelectedAt(String query, int searchType) {
        // A search needs both an account and a folder.
        if (account == null || folder == null) {
            return;
        }
        modeState.setMode(ViewMode.SEARCH_RESULTS_LIST);
        // searchType is stored before the load, so loadConversationList appends it next to the
        // query.
        this.searchType = searchType;
        listContext = ConversationListContext.createWithQuery(account, folder, query);
        // The search always gets a new list fragment under the list tag.
        replaceLeftFragment(EmailConversationListFragment.newInstance(listContext), TAG_CONVERSATION_LIST);
        // the search's list is not the folder's, which showConversationList puts back when the search ends
        listAccount = null;
        loadConversationList();
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // the list's start in a message's mode collapses the search view too, with no search to leave
        if (!modeState.isSearchActive()) {
            return false;
        }
        // The search flag and mode are reset and the query dropped before the folder's own list
        // reloads.
        setSearchActivated(false);
        modeState.setMode(ViewMode.CONVERSATION_LIST);
        listContext = null;
        loadConversationList();
        // listAccount was cleared when the search started, so this puts a fresh list fragment
        // back.
        showConversationList();
        return true;
    }

    /** Saves the current account, folder and conversation. */
    public void onSaveInstanceState(Bundle outState) {
        // Same keys that onChatRestoreState reads; any of the three values may be null.
        outState.putParcelable(SAVED_ACCOUNT, account);
        outState.putParcelable(SAVED_FOLDER, folder);
        outState.putParcelable(SAVED_CONVERSATION, currentConversation);
    }
}

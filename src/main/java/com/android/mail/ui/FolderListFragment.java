/*
 * A drawer list fragment that shows an account's folders, optionally with account rows, and turns
 * taps into folder or account switches. onCreateView restores arguments and saved selection, and
 * onActivityCreated finds the hosting module and account controller. initAdapter, run immediately
 * or after a delay, picks the hierarchical adapter when a parent folder was given and the
 * flat/account adapter otherwise, then subscribes observers for folder, account, account list and
 * drawer closing. Loader callbacks feed folder cursors to the adapter. Chosen folders and accounts
 * are kept pending and applied by the drawer-closed observer once the drawer has closed.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.BidiFormatter;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.baseutils.LogUtils;
import com.android.email.service.EmailServiceUtils;
import com.android.mail.adapter.DrawerItem;
import com.android.mail.content.ObjectCursor;
import com.android.mail.content.ObjectCursorLoader;
import com.android.mail.providers.Account;
import com.android.mail.providers.AccountObserver;
import com.android.mail.providers.AllAccountObserver;
import com.android.mail.providers.DrawerClosedObserver;
import com.android.mail.providers.Folder;
import com.android.mail.providers.FolderObserver;
import com.android.mail.providers.UIProvider;
import com.android.mail.utils.FolderUri;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.ListViewHelper;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.hihonor.work.activity.AllInOneActivity;
import com.hihonor.work.email.EmailControllableModule;
import com.hihonor.work.email.EmailModule;

import java.util.ArrayList;

public class FolderListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<ObjectCursor<Folder>> {

    /**
     * Set in onActivityCreated from the hosting activity; it stays null if the host is not
     * supported, and initAdapter depends on it.
     */
    EmailControllableModule controllableModule;

    BidiFormatter bidiFormatter;

    /**
     * This loader reads folderListUri or the account's folder list. The all-inboxes loader reads
     * the account's full list with all-inboxes support and is used in dual-pane mode.
     */
    private static final int FOLDER_LOADER_ID = 0;
    private static final int ALL_INBOXES_LOADER_ID = 1;

    private static final String ARG_PARENT_FOLDER = "arg-parent-folder";
    private static final String ARG_FOLDER_LIST_URI = "arg-folder-list-uri";
    private static final String ARG_EXCLUDED_FOLDER_TYPES = "arg-excluded-folder-types";

    private static final String SAVED_LIST_STATE = "flf-list-state";
    private static final String SAVED_SELECTED_FOLDER = "flf-selected-folder";
    private static final String SAVED_SELECTED_TYPE = "flf-selected-type";

    private static final String LOG_TAG = "FolderListFragment";

    /**
     * Request code for the folder list manager. A RESULT_OK reply reloads the all-inboxes list for
     * a combined account.
     */
    private static final int REQUEST_CODE_OF_FOLDER_LIST_MANAGER = 4;

    FolderSelector folderSelector;

    // What types of folders to exclude
    private ArrayList<Integer> excludedFolderTypes;

    // Hierarchical support
    private Folder parentFolder;

    /**
     * Parsed from the arguments. When it is null, the folder loader falls back to the current
     * account's folder list URI.
     */
    private Uri folderListUri;

    /**
     * The URI and exclusions travel as arguments, so they survive fragment recreation;
     * onCreateView reads them back.
     */
    public static FolderListFragment newInstanceForUri(Uri uri,
            ArrayList<Integer> excludedFolderTypes) {
        final FolderListFragment flf = new FolderListFragment();
        final Bundle args = createArguments(null /* parentFolder */, uri, excludedFolderTypes);
        flf.setArguments(args);
        return flf;
    }

    /**
     * The folder becomes the parent for the hierarchical adapter, and its child-list URI becomes
     * the load source, so the fragment lists that folder's children.
     */
    public static FolderListFragment newInstanceForFolder(Folder folder) {
        final FolderListFragment flf = new FolderListFragment();
        final Bundle args = createArguments(folder, folder.childFoldersListUri, null /* excludeFolderTypes */);
        flf.setArguments(args);
        return flf;
    }

    /**
     * Reports the tapped folder's type, prefixed with Combined_ when the folder belongs to the
     * combined account. For example, type 5 there is reported as Combined_5.
     */
    private void reportFolderClick(Folder folder) {
        if(null == folder){
            LogUtils.w(LOG_TAG, "reportClickFolder folder is null!");
            return;
        }
        int type = folder.getType();
        if(HnUtils.isCombinedAccountId(folder.getAccountId())){
            EmailBigDataReport.reportFormatted(1017, "{TYPE:%s}", "Combined_" + type);
        }else {
            EmailBigDataReport.reportFormatted(1017, "{TYPE:%s}", "" + type);
        }

    }

    /**
     * Only non-null values are stored, so restoreArguments leaves the matching fields null. The
     * URI is stored as a string and reparsed later.
     */
    private static Bundle createArguments(Folder parentFolder, Uri folderListUri,
            ArrayList<Integer> excludedFolderTypes) {
        final Bundle args = new Bundle(3);
        if (parentFolder != null) {
            args.putParcelable(ARG_PARENT_FOLDER, parentFolder);
        }
        if (folderListUri != null) {
            args.putString(ARG_FOLDER_LIST_URI, folderListUri.toString());
        }
        if (excludedFolderTypes != null) {
            args.putIntegerArrayList(ARG_EXCLUDED_FOLDER_TYPES, excludedFolderTypes);
        }
        return args;
    }

    /**
     * Missing keys give a null parentFolder and null exclusions, while folderListUri keeps its
     * earlier value when no string is stored.
     */
    private void restoreArguments(Bundle args) {
        if (args == null) {
            return;
        }
        parentFolder = args.getParcelable(ARG_PARENT_FOLDER);
        final String uriString = args.getString(ARG_FOLDER_LIST_URI);
        if (uriString != null) {
            folderListUri = Uri.parse(uriString);
        }
        excludedFolderTypes = args.getIntegerArrayList(ARG_EXCLUDED_FOLDER_TYPES);
    }

    /**
     * Goes through the adapter's folder watcher; the hierarchical adapter returns null here.
     */
    private Folder getAccountFolder(Account account) {
        if (null != account && folderAdapter != null) {
            return folderAdapter.getAccountFolder(account);
        } else {
            return null;
        }
    }

    /**
     * Before the account-list observer exists, or after onDestroyView clears it, an empty array is
     * returned.
     */
    final Account[] getAllAccounts() {

        if (allAccountObserver != null) {
            return allAccountObserver.getAllAccounts();
        } else {
            return new Account[0];
        }
    }

    /**
     * Decides the adapter's account mode, which loader is used, the toolbar holder's visibility
     * and the system UI flags.
     */
    protected boolean isDualPane = false; // true if this is dual pane.

    /**
     * When true, rebuildDrawerItems leaves the overflow accounts out. The more-accounts row
     * toggles it, and changeAccount resets it to true.
     */
    protected boolean accountExpanded = true;

    FolderListFragmentCursorAdapter folderAdapter;

    /**
     * Uses FolderUri.EMPTY instead of null for "nothing selected".
     */
    FolderUri selectedFolderUri = FolderUri.EMPTY;

    private View toolbarHolder;
    private View editView;

    private FolderObserver folderObserver = null;

    private AccountObserver accountObserver = null;

    private DrawerClosedObserver drawerClosedObserver = null;

    private AllAccountObserver allAccountObserver = null;

    /**
     * 0 means no type chosen yet. setSelectedFolder uses 1 for an inbox and 3 for other folders,
     * and tapped rows supply their own folderType.
     */
    int selectedType = 0;

    Account currentAccount;

    Account pendingAccount = null;// when drawer is closed, do account changed

    Folder pendingFolder = null;// when drawer is closed, do folder changed

    // Cleared once the MDM prohibition toast has been shown, set again when adding is allowed
    boolean addAccountEnabled = true;

    /**
     * Caches the list view's last measured width for rows built while the view is absent.
     */
    private int listWidth;

    /**
     * Read once in onCreate; initAdapter uses it to pick the multi-window folder row layout.
     */
    private boolean inMultiWindow;

    /**
     * The display rotation last handled; the insets listener compares against it and
     * updateRotation refreshes it.
     */
    int rotation = Surface.ROTATION_0;
    ListView listView;
    AccountController accountController;
    public FolderListFragment() {
    }

    /**
     * The folder currently highlighted, or null. Its unread count is compared with each row's copy
     * in getView.
     */
    Folder selectedFolder;

    /**
     * @return a Loader to do whatever data loading is necessary for this fragment, or NULL
     * if this case should lead to a no-op
     */
    @Override
    public Loader<ObjectCursor<Folder>> onCreateLoader(int id, Bundle args) {
        listView.setEmptyView(null);
        Uri folderUri = null;
        switch (id) {
            case FOLDER_LOADER_ID:
                folderUri = folderListUri;
                // A URI passed in arguments wins; otherwise the current account's folder list is
                // used.
                if (folderUri == null && currentAccount != null) {
                    folderUri = currentAccount.folderListUri;
                }
                break;
            case ALL_INBOXES_LOADER_ID:
                if (currentAccount != null) {
                    folderUri = currentAccount.fullFolderListUri.buildUpon()
                            .appendQueryParameter("support_all_inboxes",
                                    Boolean.TRUE.toString())
                            .build();
                }
                break;
            default:
                LogUtils.wtf(LOG_TAG, "FLF.onCreateLoader() with weird type");
                return null;
        }
        if (folderUri == null) {
            LogUtils.w(LOG_TAG, "FLF.onCreateLoader() folderListUri is null,return.");
            return null;
        }
        LogUtils.i(LOG_TAG, "onCreateLoader->uri=" + folderUri + ",id=" + id);
        return new ObjectCursorLoader<>(getActivity(), folderUri,
                UIProvider.FOLDERS_PROJECTION, Folder.FACTORY);
    }

    @Override
    public void onLoadFinished(Loader<ObjectCursor<Folder>> loader, ObjectCursor<Folder> data) {
        LogUtils.i(LOG_TAG, "onLoadFinished->id=" + loader.getId());
        // The adapter rebuilds its rows from the new cursor; the call is skipped if no adapter has
        // been created.
        if (null != folderAdapter) {
            folderAdapter.setCursor(data);
        }
    }


    @Override
    public void onLoaderReset(Loader<ObjectCursor<Folder>> loader) {
        LogUtils.i(LOG_TAG, "onLoaderReset->id=" + loader.getId());
        // A reset cursor must no longer be read, so the adapter is given null and drops its folder
        // rows.
        if (null != folderAdapter) {
            folderAdapter.setCursor(null);
        }
    }

    protected int getChoiceMode() {
        return accountController.getFolderListChoiceMode();
    }

    final void setSelectedFolder(final Folder folder) {
        // With null, the selection is cleared without redrawing the list.
        if (null == folder) {
            // Nothing more to do.
            selectedFolderUri = FolderUri.EMPTY;
            selectedFolder = null;
            LogUtils.v(LOG_TAG, "FolderListFragment.setSelectedFolder(null) called!");
            return;
        }

        // Computed before selectedFolder is overwritten, so the redraw below happens only when the
        // folder really changes.
        boolean notifyFolderChanged = !folder.isSameFolder(selectedFolder);
        // The type is recomputed only when none is chosen yet, or when the folder is the account's
        // default inbox; otherwise the type set by a row tap is kept. For example, with type 0 a
        // non-inbox folder gives 3.
        if (selectedType != 0) {
            if (null != currentAccount) {
                if (folder.folderUri.equals(currentAccount.settings.defaultInbox)) {
                    selectedType = folder.isInbox() ? 1 : 3;
                }
            }
        } else {
            selectedType =
                    folder.isInbox() ? 1 : 3;
        }

        selectedFolder = folder;
        selectedFolderUri = selectedFolder.folderUri;

        if (folderAdapter != null && notifyFolderChanged) {
            LogUtils.v(LOG_TAG, "FolderListFragment.setSelectedFolder(null) called!");
            folderAdapter.notifyDataSetChanged();
        }
    }

    final void setSelectedAccount(final Account account) {
        // Only reload the folders when the account really changes
        boolean needDestroyLoader = false;
        if (account != null) {
            // The loader is reloaded only for a first account or a different account URI; the same
            // account only updates the reference and the edit button.
            needDestroyLoader = currentAccount == null || !currentAccount.uri.equals(account.uri);
        }
        currentAccount = account;

        if (account != null) {
            // editView is created in onCreateView, so this needs the view to exist. The edit
            // button is hidden when folder listing is unsupported for the address.
            editView.setVisibility(EmailServiceUtils.isFolderListUnsupported(account.getEmailAddress())
                    ? View.GONE : View.VISIBLE);
        }

        // Only the flat adapter tracks the account; the hierarchical adapter is skipped.
        if (folderAdapter instanceof FolderListCursorAdapter) {
            ((FolderListCursorAdapter) folderAdapter).setAccount(currentAccount);
        }

        if (needDestroyLoader) {
            // Drops the old account's folder rows before the new load. Dual pane uses the
            // all-inboxes loader, and single pane uses the plain folder loader.
            folderAdapter.setCursor(null);
            final LoaderManager lm = getLoaderManager();
            if (isDualPane) {
                lm.destroyLoader(ALL_INBOXES_LOADER_ID);
                lm.restartLoader(ALL_INBOXES_LOADER_ID, Bundle.EMPTY, FolderListFragment.this);
            } else {
                lm.destroyLoader(FOLDER_LOADER_ID);
                lm.restartLoader(FOLDER_LOADER_ID, Bundle.EMPTY, FolderListFragment.this);
            }

            // clear the selected folder uris
            selectedFolderUri = FolderUri.EMPTY;
            selectedFolder = null;
        } else if (account == null) {
            // A null account tears down both loaders, since there is nothing to load.
            LogUtils.e(LOG_TAG, "FLF.setSelectedAccount(null) called! "
                    + "Destroying existing loader.");
            final LoaderManager lm = getLoaderManager();
            lm.destroyLoader(FOLDER_LOADER_ID);
            lm.destroyLoader(ALL_INBOXES_LOADER_ID);
        }
    }

    //For folder click event
    private void viewFolderOrChangeAccount2(final View view, int position) {
        // Account rows (type 2) switch the account, reorder the accounts and redraw. Other
        // non-folder drawer rows are ignored. Expander folders toggle in place. Any other folder
        // becomes pending while the drawer closes. Plain Folder items come from the hierarchical
        // adapter.
        final Object item = getListAdapter().getItem(position);
        LogUtils.i(LOG_TAG, "viewFolderOrChangeAccount(%d)", position);
        final Folder newFolder;
        if (item instanceof DrawerItem) {
            final DrawerItem dItem = (DrawerItem) item;
            final int type = folderAdapter.getDrawerItemType(dItem);
            // Account rows come only from the flat adapter, so the casts below hold.
            if (type == 2) {
                final Account account = dItem.account;
                changeAccount(account);
                ((FolderListFragment$FolderListAdapter) folderAdapter).moveAccountToFront(account);
                EmailBigDataReport.reportSwitchAccount();
                ((FolderListFragment$FolderListAdapter) folderAdapter).rebuildDrawerItems();
                return;
            }
            // Any other non-folder drawer row does nothing.
            if (type != 0) {
                return;
            }
            if (dItem.folder.isExpander()) {
                ((FolderListFragment$FolderListAdapter) folderAdapter)
                        .onFolderExpanderClick(view, dItem.folder);
                EmailBigDataReport.reportFormatted(1013, "{MENU_TITLE:%d}", dItem.folder.expanded ? 17 : 18);
                return;
            }
            newFolder = dItem.folder;
            // Taking the row's folder type means setSelectedFolder keeps it, unless the folder is
            // the account's default inbox.
            selectedType = dItem.folderType;
            reportFolderClick(newFolder);
        } else if (item instanceof Folder) {
            newFolder = (Folder) item;
        } else {
            LogUtils.wtf(LOG_TAG, "viewFolderOrChangeAccount(): invalid item");
            newFolder = null;
        }

        if (null != newFolder) {
            // A different folder is left pending and is applied by the drawer-closed observer.
            // Tapping the already selected folder only closes the drawer.
            if (!newFolder.folderUri.equals(selectedFolderUri)) {
                //do folder changed on closed drawer callback
                pendingFolder = newFolder;
                LogUtils.d(LOG_TAG,
                        "viewFolderOrChangeAccount->start closeDrawer. folder uri doesn't equals mSelectedFolderUri");
                accountController.closeDrawer(true, null , newFolder);
            } else {
                LogUtils.d(LOG_TAG, "viewFolderOrChangeAccount->start closeDrawer. folder uri equals mSelectedFolderUri");
                accountController.closeDrawer(false, null, newFolder);
            }
        } else {
            LogUtils.d(LOG_TAG, "viewFolderOrChangeAccount->folder is null.");
        }
    }

    private void changeAccount(Account account) {
        LogUtils.i(LOG_TAG, "changeAccount");
        // 1 is the inbox type, matching the default-inbox switch the drawer-closed observer
        // performs for the pending account.
        selectedType = 1;
        //do current account changed on closed drawer callback
        this.pendingAccount = account;
        // The account switch itself waits for the drawer-closed callback.
        accountController.closeDrawer(true, account, getAccountFolder(account));
        this.accountExpanded = true;
    }

    final int getListWidth() {
        // Falls back to the last measured width when the list view is absent, and gives 0 before
        // any measurement.
        if (listView != null) {
            listWidth = listView.getWidth();
        }
        return listWidth;
    }

    final boolean isExcludedFolder(Folder folder) {
        // A null list excludes nothing; a folder matching any listed type is excluded.
        if (null == excludedFolderTypes) {
            return false;
        }
        for (int i = 0, size = excludedFolderTypes.size(); i < size; i++) {
            if (folder.isType(excludedFolderTypes.get(i))) {
                // Excluded
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d(LOG_TAG, "onActivityCreated->");
        final Activity activity = getActivity();
        // Only AllInOneActivity, via its email module, or FolderSelectionActivity can host. Any
        // other host stops setup and leaves controllableModule null.
        if(activity instanceof AllInOneActivity) {
            controllableModule = ((AllInOneActivity) activity).getEmailModule();
        } else if (activity instanceof  FolderSelectionActivity) {
            controllableModule = (EmailControllableModule) activity;
        } else {
            LogUtils.w(LOG_TAG, "FolderListFragment expects only a EmailControllableModule to" +
                    "create it. Cannot proceed.");
            return;
        }
        bidiFormatter = HnUtils.getBidiFormatter();
        if (activity.isFinishing()) {
            return;
        }
        final AccountController accountController = controllableModule.getAccountController();
        // A null controller leaves any earlier one in place.
        if (accountController != null) {
            this.accountController = accountController;
        }

        listView.setChoiceMode(getChoiceMode());
        listView.setOnScrollListener(new FolderListFragment$ScrollFocusClearer(this));

        // The adapter is built right away, or about one second later on the main thread when
        // delayed initialization is enabled.
        if (HnUtils.isDelayedInitEnabled()) {
            Looper mainLooper = Looper.getMainLooper();
            new Handler(mainLooper).postDelayed(new FolderListFragment$DelayedAdapterInit(this), 1000L);
        } else {
            initAdapter();
        }
    }

    final void initAdapter() {

        // The steps run in order: the folder observer yields the initial folder, then the adapter
        // is created, then the initial selection is set. Account observers come after that,
        // because setSelectedAccount restarts loaders and clears the adapter's cursor, which needs
        // the adapter to exist.
        final FolderController folderController = controllableModule.getFolderController();
        folderObserver = new FolderListFragment$SelectedFolderObserver(this);

        // Current folder selection.
        Folder initialFolder = null;
        if (null != folderController) {
            initialFolder = folderObserver.initialize(folderController);
            selectedFolder = initialFolder;
        }

        // Creates the FolderList adapter. Must happen before restoring the list view state.
        if (parentFolder != null) {
            // The multi-window layout is used only when the fragment was created in multi-window
            // mode and the layout is enabled.
            final int layoutId = inMultiWindow && Utils.isMultiWindowLayoutEnabled() ? R.layout.folder_item_for_multi_window : R.layout.folder_item;
            folderAdapter = new FolderListFragment$HierarchicalFolderListAdapter(this, null, parentFolder,
                    layoutId);
            // A null cursor leaves only the parent folder row until the loader delivers children.
            folderAdapter.setCursor(null);
            EmailControllableModule model = this.controllableModule;
            // In hierarchical mode the initial folder comes from the email controller instead of
            // the folder observer; it is null for other module types.
            initialFolder = model instanceof EmailModule
                    ? ((EmailModule) model).getEmailController().getCurrentFolder() : null;
        } else {
            folderAdapter = new FolderListFragment$FolderListAdapter(this, getContext(), isDualPane);
        }

        // Skipped when the URI already matches, such as a saved or parent folder selection
        // restored in onCreateView.
        if (initialFolder != null && !initialFolder.folderUri.equals(selectedFolderUri)) {
            setSelectedFolder(initialFolder);
        }

        final AccountController accountController = controllableModule.getAccountController();
        accountObserver = new FolderListFragment$SelectedAccountObserver(this);

        folderSelector = controllableModule.getFolderSelector();
        // Current account selection.
        if (null != accountController) {
            Account initialAccount = accountObserver.initialize(accountController);
            setSelectedAccount(initialAccount);
            allAccountObserver = new FolderListFragment$AccountListObserver(this);
            allAccountObserver.initialize(accountController);
            this.accountController = accountController;
            drawerClosedObserver = new FolderListFragment$DrawerClosedHandler(this);
            drawerClosedObserver.initialize(accountController);
        }
        // The adapter is attached last, after the account state and loaders are set up.
        this.setListAdapter(folderAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_OF_FOLDER_LIST_MANAGER == requestCode
                && Activity.RESULT_OK == resultCode) {
            // Only a combined account reloads the all-inboxes list after the manager returns OK.
            if(null != currentAccount && currentAccount.isCombinedAccount()){
                getLoaderManager().restartLoader(ALL_INBOXES_LOADER_ID, Bundle.EMPTY, FolderListFragment.this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Context context = getContext();
        // On smaller screens, detaching and reattaching the adapter makes the list drop its row
        // views and rebuild them with the new configuration's resources.
        if(null != context && !Utils.isLargeScreen()){
            if (null != listView) {
                listView.setAdapter(null);
                listView.invalidate();
                listView.setAdapter(folderAdapter);
                listView.invalidate();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate");
        inMultiWindow = Utils.isInMultiWindow(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Arguments are restored here so parentFolder is known for the selection fallback below
        // and later for initAdapter.
        restoreArguments(getArguments());
        LogUtils.d(LOG_TAG,"FolderListFragment->onCreateView");
        View rootView = inflater.inflate(R.layout.folder_list, null);
        toolbarHolder = rootView.findViewById(R.id.toolbar_holder_view);
        editView = rootView.findViewById(R.id.edit_view);
        // Only dual pane shows the toolbar holder and wires the holder and edit clicks.
        if (isDualPane) {
            toolbarHolder.setVisibility(View.VISIBLE);
            toolbarHolder.setOnClickListener(view -> FolderListFragment.this.onHolderClick(view));
            editView.setOnClickListener(view -> FolderListFragment.this.onEditClick(view));
        } else {
            toolbarHolder.setVisibility(View.GONE);
        }
        listView = (ListView)rootView.findViewById(android.R.id.list);
        HwScrollbarView scrollBarView = (HwScrollbarView) rootView.findViewById(R.id.folder_list_hwscrollbar);
        ListViewHelper.setupScrollbar(getActivity(), listView, scrollBarView);
        updateSystemUiVisibility();
        listView.setEmptyView(null);
        listView.setDivider(null);
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_LIST_STATE)) {
            listView.onRestoreInstanceState(savedInstanceState.getParcelable(SAVED_LIST_STATE));
        }
        // A saved selection wins over the parent folder; without either, the selection stays
        // empty.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_SELECTED_FOLDER)) {
            selectedFolderUri = new FolderUri(Uri.parse(savedInstanceState.getString(SAVED_SELECTED_FOLDER)));
            selectedType = savedInstanceState.getInt(SAVED_SELECTED_TYPE);
        } else if (parentFolder != null) {
            selectedFolderUri = parentFolder.folderUri;
        }
        rootView.setOnApplyWindowInsetsListener(new FolderListFragment$NotchRotationInsetsListener(this));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(LOG_TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        // Runs before the framework's view teardown. Each observer is unregistered and nulled so
        // that getAllAccounts returns an empty array and a later initAdapter subscribes fresh
        // observers.
        if(folderAdapter!=null){
            folderAdapter.destroy();
        }
        setListAdapter(null);
        if (folderObserver != null) {
            folderObserver.unregisterAndDestroy();
            folderObserver = null;
        }

        if (accountObserver != null) {
            accountObserver.unregisterAndDestroy();
            accountObserver = null;
        }
        if (allAccountObserver != null) {
            allAccountObserver.unregisterAndDestroy();
            allAccountObserver = null;
        }
        if (drawerClosedObserver != null) {
            drawerClosedObserver.unregisterAndDestroy();
            drawerClosedObserver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        viewFolderOrChangeAccount2(v, position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys are read back in onCreateView when the view is recreated.
        if (null != listView) {
            outState.putParcelable(SAVED_LIST_STATE, listView.onSaveInstanceState());
        }
        if (selectedFolderUri != null) {
            outState.putString(SAVED_SELECTED_FOLDER, selectedFolderUri.toString());
        }
        outState.putInt(SAVED_SELECTED_TYPE, selectedType);
    }

    /**
     * The result comes back to onActivityResult with request code 4.
     */
    public void openFolderListManager(Account account){
        Intent intent = new Intent(getActivity(), FolderListManagerActivity.class);
        intent.putExtra("selected_account", account);
        startActivityForResult(intent, REQUEST_CODE_OF_FOLDER_LIST_MANAGER);
    }

    public void setToolbarHeight(int height) {
        // Does nothing before the view exists or while the holder has no layout params.
        if (toolbarHolder != null) {
            ViewGroup.LayoutParams layoutParams = toolbarHolder.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            layoutParams.height = height;
            toolbarHolder.setLayoutParams(layoutParams);
        }
    }

    public void updateRotation() {
        Activity activity = getActivity();
        if (null != activity) {
            // Resyncing the stored rotation means the insets listener reacts only to later
            // rotation changes.
            rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        }
    }

    public void updateSystemUiVisibility() {
        if (getActivity() == null) {
            LogUtils.w(LOG_TAG, "setSystemUiVisibility getActivity == null");
            return;
        }
        if(null != listView){
            // Multi-window clears the list's UI flags. Dual pane adds LAYOUT_FULLSCREEN to the
            // window's current flags, so the list is laid out as if the status bar were hidden.
            if (getActivity().isInMultiWindowMode()) {
                listView.setSystemUiVisibility(0);
            } else if (isDualPane) {
                int flags = listView.getWindowSystemUiVisibility();
                int newFlags = flags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                listView.setSystemUiVisibility(newFlags);
            } else {
                LogUtils.i(LOG_TAG, "setSystemUiVisibility other");
            }
        } else {
            LogUtils.w(LOG_TAG, "setSystemUiVisibility mListView == null");
        }
    }

    private void onHolderClick(View view) {
       this.accountController.closeDrawer(false, currentAccount, null);
    }

    private void onEditClick(View view) {
        // The drawer is closed first, then the manager opens for the controller's current account.
        accountController.closeDrawer(false, currentAccount, null);
        Account account = accountController.getAccount();
        openFolderListManager(account);
        EmailBigDataReport.reportEvent1085();
    }

}

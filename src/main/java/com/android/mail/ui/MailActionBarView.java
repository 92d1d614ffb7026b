/*
 * Builds and drives the mail screen's app bar. It shows a folder title spinner inside an expanded
 * appbar controller, a selection title while conversations are selected, a more-menu popup, and a
 * search bar backed by the shared SearchHelper state. setupActionBar must run first: it stores the
 * action bar, tool bar, controller, module and appbar controller that nearly every other method
 * dereferences, and it inflates the spinner and search bar views. After that, setViewMode,
 * setFolder, prepareOptionsMenu and onConfigurationChanged recompute the display options and
 * rebuild the appbar through updateAppbarView. Typed queries go through onQueryTextChange into a
 * handler that waits briefly and passes only the latest query to the controller as a local search.
 */
package com.android.mail.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SearchView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.android.baseutils.LogUtils;
import com.android.email.Preferences;
import com.android.mail.browse.ConversationCursor;
import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.android.mail.utils.CurvedSideAdaptUtils;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.Utils;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.ImageView;
import com.hihonor.android.widget.Spinner;
import com.hihonor.android.widget.appbar.HwExpandedAppbarController;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnActionBarExHelper;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.ActionBarHelper;
import com.hihonor.mail.utils.OptionsMenuHelper;
import com.hihonor.mail.utils.SearchHelper;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.work.email.EmailControllableModule;
import com.hihonor.work.email.EmailModule;
import com.hihonor.work.email.EmailModuleController;

/**
 * The view is its own search query listener and registers itself with SearchHelper as its
 * callbacks in initSearchType, so search type changes come back through onSearchTypeChanged.
 */
public class MailActionBarView extends LinearLayout implements SearchView.OnQueryTextListener, SearchHelper.Callbacks {
    private static final String LOG_TAG = "MailActionBarView";

    /**
     * Fixed in the constructor from resources. In tablet layout several search paths treat mode 4
     * like mode 3, and initSearchView and restoreSearchStatusIfNeeded skip their work for a result
     * conversation opened from an aggregation group.
     */
    protected final boolean isTabletLayout;

    /**
     * Assigned only in setupActionBar. setSelectedCountTitle, showFolderTitle and the other appbar
     * methods call it without a null check, so they rely on setupActionBar having run.
     */
    HwExpandedAppbarController appbarController;

    /**
     * Created at field initialisation, so the no-argument Handler constructor binds it to the
     * looper of the thread that builds the view; delayed query messages are therefore handled on
     * that same thread.
     */
    static final class RealtimeSearchHandler extends Handler {
        final MailActionBarView owner;

        RealtimeSearchHandler(MailActionBarView mailActionBarView) {
            owner = mailActionBarView;
        }

        @Override
        public void handleMessage(Message message) {
            // The what code is not checked here. In this file only handleQueryChanged posts to
            // this handler, and it puts the query string in obj through obtainMessage.
            String queryText = (String) message.obj;
            SearchHelper.logInfo(MailActionBarView.LOG_TAG, "handleMessage->start executeLocalSearch");
            owner.executeLocalSearch(queryText);
            super.handleMessage(message);
        }
    }

    protected ActionBar actionBar;

    protected HwToolbar toolbar;

    protected EmailModule emailModule;

    /**
     * Set by expandSearchAction and cleared by collapseSearchView or by the first
     * handleQueryChanged, so each expansion of the search bar sends at most one search-type
     * report.
     */
    private boolean pendingSearchReport;

    protected ActivityController controller;

    private Account account;

    private Folder folder;

    /**
     * View mode number last received through setupActionBar or setViewMode, and zero before either
     * runs; many branches compare it with raw numbers such as 3, 4 and 7.
     */
    private int mode = 0;

    private boolean menuItemExpandInProgress = false;

    /**
     * Read from resources once. showFolderTitle replaces any larger unread count with this value
     * plus one; for example, with a limit of 99 a count of 250 is shown as 100.
     */
    private final int maxUnreadCount;

    private HwTextView spinnerTitle;

    private com.hihonor.android.widget.SearchView searchView;

    /**
     * Lives inside spinnerView; dragListener counter-scales it while its parent is scaled during
     * an appbar drag.
     */
    View spinnerArrow;

    private View selectedTitleView;

    private HwTextView selectedTitleText;

    /**
     * Written by updateToolbarForCab when a selection starts and read back when it ends.
     */
    private boolean titleShownBeforeCab;

    /**
     * At most one popup is kept: buildPopupMenu and onConfigurationChanged dismiss and drop the
     * previous one before anything new is built.
     */
    PopupMenu popupMenu;

    private HnMailActionBarViewEx exHelper = HnMailActionBarViewEx.getInstance();

    private boolean isWideLayout = false;

    /**
     * The only handler of this view. Messages with code 1001 carry pending queries, and
     * setViewMode and cancelPendingSearch remove them so a query typed in one mode does not fire
     * after the mode changes.
     */
    private final RealtimeSearchHandler searchHandler = new RealtimeSearchHandler(this);

    /**
     * Created once by initSearchActionView; createSearchView finds the search widget inside it,
     * and setSearchActionBar installs it as the action bar's custom view.
     */
    private View searchBarView;

    /**
     * Inflated without a parent so it can be handed to the appbar controller as its custom view;
     * hideTitle detaches it from whatever parent it has before clearing the custom view.
     */
    View spinnerView;

    /**
     * Attached to the tool bar's end icon by showMoreIcon. Each click builds a fresh popup through
     * showPopupMenu and then sends a usage report.
     */
    OnClickListener moreMenuClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            showPopupMenu(view);
            EmailBigDataReport.reportFormatted(1118, "{MENU_TITLE:%d}", 16);
        }
    };

    /**
     * Shared by the selection title's start icon and the tool bar's start icon. Clearing the
     * selection ends the state that isInCabMode reads, which returns the bar to its folder title
     * on the next update.
     */
    OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            MailActionBarView.this.controller.getConversationSelection().clear();
            EmailBigDataReport.reportFormatted(1029, "{CAB_CANCEL:%d}", 1);
        }
    };

    /**
     * Hands the chosen item to the controller, then dismisses the popup. Returning false reports
     * the click as not consumed by this listener.
     */
    private PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            ((EmailModuleController) controller).onModuleMenuItemClick(menuItem);
            if (popupMenu != null) {
                popupMenu.dismiss();
            }
            return false;
        }
    };

    /**
     * Anchors the controller's spinner menu on the arrow inside the clicked spinner view; for
     * other controller types the click does nothing.
     */
    private OnClickListener spinnerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivityController activityController = controller;
            if (activityController instanceof EmailModuleController) {
                ((EmailModuleController) activityController).showSpinnerMenu(view.findViewById(R.id.spinner_arrow));
            }
        }
    };

    /**
     * Registered in setupActionBar, and again in showFolderTitle when no folder is set.
     */
    private HwExpandedAppbarController.OnDragListener dragListener = new HwExpandedAppbarController.OnDragListener() {
        @Override
        public void onDrag(int dragX, int dragY) {
            // Returns early while spinnerView has no parent, for example after hideTitle removed
            // it.
            View view = (View) spinnerView.getParent();
            if (view == null) {
                return;
            }
            // Keep the arrow at its natural size while the title container is scaled
            if (view.getScaleX() != 0.0f) {
                // The reciprocal cancels the parent's scale: a parent at 0.8 gives the arrow 1 /
                // 0.8 = 1.25, so 0.8 × 1.25 = 1. The zero checks keep this from dividing by zero.
                spinnerArrow.setScaleX(1.0f / view.getScaleX());
            }
            if (view.getScaleY() != 0.0f) {
                spinnerArrow.setScaleY(1.0f / view.getScaleY());
            }
        }
    };

    public MailActionBarView(Context context) {
        this(context, null);
    }

    public MailActionBarView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Reads the layout flags and the unread limit once. isTabletLayout and maxUnreadCount are
     * final, so a later configuration change does not update them.
     */
    public MailActionBarView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Resources resources = getResources();
        isTabletLayout = Utils.isTabletUiSupported(resources);
        isWideLayout = Utils.useTabletContactView(resources);
        this.maxUnreadCount = resources.getInteger(R.integer.maxUnreadCount);
    }

    /**
     * Inflates the folder spinner and wires its click listener. The accessibility delegate reports
     * the view's class as Spinner so that it is announced as a spinner instead of a plain layout.
     */
    private void initSpinnerView() {
        this.spinnerView = LayoutInflater.from(getContext()).inflate(R.layout.folder_spinner, (ViewGroup) null);
        this.spinnerTitle = (HwTextView) this.spinnerView.findViewById(R.id.spinner_name);
        this.spinnerArrow = this.spinnerView.findViewById(R.id.spinner_arrow);
        this.spinnerView.setOnClickListener(this.spinnerClickListener);
        ViewCompat.setAccessibilityDelegate(this.spinnerView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat nodeInfo) {
                if (view == null || nodeInfo == null) {
                    LogUtils.w(MailActionBarView.LOG_TAG, "onInitializeAccessibilityNodeInfo, host or info is null!");
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                // Set after the superclass call so that this class name replaces the one the
                // default initialisation wrote.
                nodeInfo.setClassName(Spinner.class.getName());
            }
        });
    }

    /**
     * Registers this view as the helper's callbacks, then resets the helper's state. Any exception
     * is logged and swallowed, so initSearchView still goes on to build the search widget.
     */
    private void initSearchType() {
        try {
            SearchHelper.registerCallbacks(this);
            SearchHelper.resetState();
        } catch (Exception ex) {
            SearchHelper.logError(LOG_TAG, "initSearchType Unknown exception");
        }
    }

    /**
     * Rebuilds searchView from searchBarView, hands it to SearchHelper, and sets this view as
     * query listener only when the search service is available. It needs initSearchActionView to
     * have run, because createSearchView reads searchBarView. On tablet, a result conversation
     * opened from an aggregation group skips all of this and keeps the existing widget.
     */
    private void initSearchView() {
        if (this.isTabletLayout && ViewMode.isSearchResultConversationMode(this.mode) && ViewMode.isSearchResultAggregationGroupMode(getPreviousViewMode())) {
            LogUtils.d(LOG_TAG, "initSearchViewType -> return when isSearchResultConversationMode and previous SearchResultsAggregationGroupMode");
            return;
        }
        SearchHelper.logInfo(LOG_TAG, "initSearchViewType start");
        initSearchType();
        this.searchView = createSearchView();
        SearchHelper.setSearchView(this.searchView);
        // The string "search" is the value of Context.SEARCH_SERVICE.
        if (((SearchManager) getContext().getSystemService("search")) != null) {
            this.searchView.setOnQueryTextListener(this);
        }
        setSearchHintFromResources();
        SearchHelper.logInfo(LOG_TAG, "initSearchViewType end");
    }

    /**
     * Creates the search bar only once, so repeated initSearchView calls find the same widget
     * inside it.
     */
    private void initSearchActionView() {
        if (this.searchBarView == null) {
            this.searchBarView = ActionBarHelper.createSearchView(getContext());
        }
    }

    /**
     * Builds the selection title with its cancel icon visible (0 is View.VISIBLE) and the address
     * line removed (8 is View.GONE). The fixed text is a placeholder until setSelectedCountTitle
     * writes the count.
     */
    private void initSelectedTitle() {
        this.selectedTitleView = ActionBarHelper.createTitleView(getContext());
        this.selectedTitleText = (HwTextView) this.selectedTitleView.findViewById(R.id.folder_name);
        HwTextView hwTextView = this.selectedTitleView.findViewById(R.id.address);
        HwImageView hwImageView = (HwImageView) this.selectedTitleView.findViewById(R.id.start_icon);
        hwImageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_action_cancel));
        this.selectedTitleText.setText(getContext().getText(R.string.message_multiselection_actionbar_selected));
        hwImageView.setVisibility(0);
        hwTextView.setVisibility(8);
        hwImageView.setOnClickListener(this.cancelClickListener);
    }

    /**
     * True only while the controller has a selection object and it is active; the controller must
     * already be set.
     */
    private boolean isInCabMode() {
        return this.controller.getConversationSelection() != null && this.controller.getConversationSelection().isActive();
    }

    /**
     * Module selection mode. buildPopupMenu uses it to inflate the list menu even when the current
     * mode is not a list mode.
     */
    private boolean shouldUseModuleCab() {
        ActivityController activityController = this.controller;
        return (activityController instanceof EmailModuleController) && ((EmailModuleController) activityController).isModuleCabMode();
    }

    /**
     * These are the modes in which updateDisplayOptions chooses the custom-view-only options
     * instead of the navigation options.
     */
    private boolean isSpinnerTitleMode() {
        return ViewMode.isSearchEnterMode(this.mode) || ViewMode.isAggregationMode(this.mode) || isFromSearchResultMode() || isInCabMode() || ViewMode.isSearchOptionsMode(this.mode) || ViewMode.isModuleMode(this.mode);
    }

    /**
     * A search conversation whose previous mode was the search results list or search entry.
     */
    private boolean isFromSearchResultMode() {
        return ViewMode.isSearchConversationMode(this.mode) && (ViewMode.isSearchResultsListMode(getPreviousViewMode()) || ViewMode.isSearchEnterMode(getPreviousViewMode()));
    }

    /**
     * True for folders with flag 8, or with flag 2 while chat-style conversation mode is on. It is
     * also true in folder list mode and aggregation group result mode. A search conversation
     * reached from the folder list, or a result conversation reached from an aggregation group,
     * also counts, but only when the module can go back. A null folder skips the folder checks.
     * buildPopupMenu uses the negation to show the sort item.
     */
    private boolean isFolderSearchDisabled() {
        Folder currentFolder = this.folder;
        if (currentFolder != null) {
            if (currentFolder.hasFlag(8)) {
                return true;
            }
            if (Preferences.getInstance(getContext()).isConversationChatMode() && this.folder.hasFlag(2)) {
                return true;
            }
        }
        // emailModule must be set even when the folder checks decide nothing, since it is read
        // here unconditionally.
        int previousMode = this.emailModule.getEmailController().getViewMode().getPreviousMode();
        boolean canGoBack = this.emailModule.canGoBack();
        if (ViewMode.isFolderListMode(this.mode) || ViewMode.isSearchResultAggregationGroupMode(this.mode)) {
            return true;
        }
        if (ViewMode.isSearchConversationMode(this.mode) && ViewMode.isFolderListMode(previousMode) && canGoBack) {
            return true;
        }
        return ViewMode.isSearchResultConversationMode(this.mode) && ViewMode.isSearchResultAggregationGroupMode(previousMode) && canGoBack;
    }

    private boolean isCurrentFolderSpecial() {
        Folder currentFolder = this.folder;
        return currentFolder != null && currentFolder.isSpecialFolder();
    }

    private boolean shouldShowMainTitle() {
        return !ViewMode.isSearchResultsListMode(this.mode) && !ViewMode.isEmptyMode(this.mode);
    }

    /**
     * True only for an EmailModuleController whose cursor exists and has at least one row;
     * setSendMenuVisible uses it to enable the send item.
     */
    private boolean hasConversations() {
        ConversationCursor cursor;
        ActivityController activityController = this.controller;
        if (!(activityController instanceof EmailModuleController) || (cursor = ((EmailModuleController) activityController).getCursor()) == null || cursor.getCount() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Dismisses any previous popup first, so only one is ever on screen. The list menu is inflated
     * only in list modes or module selection mode; otherwise the menu starts empty. Then VIP
     * contacts follows whether the folder is refreshable, send follows the special-folder check,
     * group is hidden when groups are off, sort is shown unless folder search is disabled, and
     * search is always hidden.
     */
    public void buildPopupMenu(View view) {
        PopupMenu oldPopupMenu = this.popupMenu;
        if (oldPopupMenu != null) {
            oldPopupMenu.dismiss();
            this.popupMenu = null;
        }
        this.popupMenu = new PopupMenu(getContext(), view);
        Menu menu = this.popupMenu.getMenu();
        if (isConversationListMode() || shouldUseModuleCab()) {
            this.emailModule.getActivity().getMenuInflater().inflate(R.menu.conversation_list_menu, menu);
        }
        boolean isCurrentFolderSpecial = isCurrentFolderSpecial();
        boolean isGroupEnabled = HnUtils.isGroupEnabled();
        // XOR with true negates the boolean, so this is simply the opposite of
        // isFolderSearchDisabled.
        boolean isSearchMenuVisible = true ^ isFolderSearchDisabled();
        setVipContactsMenuVisible(menu, isFolderRefreshable());
        setSendMenuVisible(menu, isCurrentFolderSpecial);
        if (!isGroupEnabled) {
            MenuItem groupItem = menu.findItem(R.id.group);
            if (groupItem != null) {
                groupItem.setVisible(false);
            }
        }
        OptionsMenuHelper.setSortMenuVisible(menu, isSearchMenuVisible);
        OptionsMenuHelper.setSearchMenuVisible(menu, false);
    }

    /**
     * Looks up the platform SearchView's internal close button and text field by their android:id
     * names, because those ids are not public constants. It gives the close button a description
     * and caps the text length with a LengthFilter from resources. If the text id resolves to 0 or
     * the view is not an EditText, no length limit is applied.
     */
    protected com.hihonor.android.widget.SearchView createSearchView() {
        com.hihonor.android.widget.SearchView searchLayout = (com.hihonor.android.widget.SearchView) this.searchBarView.findViewById(R.id.search_layout);
        ImageView closeButton = (ImageView) searchLayout.findViewById(getResources().getIdentifier("android:id/search_close_btn", null, null));
        closeButton.setContentDescription(getResources().getString(R.string.clear));
        int identifier = getResources().getIdentifier("android:id/search_src_text", null, null);
        View searchText = null;
        if (identifier != 0) {
            searchText = searchLayout.findViewById(identifier);
        }
        if (searchText instanceof EditText) {
            ((EditText) searchText).setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.email_search_view_text_max_length))});
        }
        return searchLayout;
    }

    private void exitSearchMode() {
        collapseSearchView();
    }

    private void setSearchHintFromResources() {
        // The format call has no arguments, so the resource string is used as written for the
        // hint.
        setSearchHint(String.format(getResources().getString(R.string.pressure_sensor_search_mail)));
    }

    private void handleQueryChanged(String query) {
        SearchHelper.logInfo(LOG_TAG, "handleQueryChanged");
        // Debounce: only the latest query is searched after a short delay
        if (this.searchHandler.hasMessages(1001)) {
            this.searchHandler.removeMessages(1001);
        }
        Message message = this.searchHandler.obtainMessage(1001, query);
        // The delay is 50 ms. If "a", "ab" and "abc" arrive less than 50 ms apart, each earlier
        // message is removed, and only "abc" reaches executeLocalSearch.
        this.searchHandler.sendMessageDelayed(message, 50);
        // The report is sent on the first query change after expandSearchAction armed it, and it
        // carries the search type current at that moment.
        if (this.pendingSearchReport) {
            this.pendingSearchReport = false;
            EmailBigDataReport.reportFormatted(1011, "{TYPE:%s}", "" + SearchHelper.getSearchType());
        }
    }

    /**
     * Passes the query and the current search type to the controller's onFolderSelectedAt. It is
     * reached from the delayed handler and directly from onSearchTypeChanged; with no controller
     * the search is logged and dropped.
     */
    final void executeLocalSearch(String query) {
        ActivityController activityController = this.controller;
        if (activityController != null) {
            activityController.onFolderSelectedAt(query, SearchHelper.getSearchType());
        } else {
            SearchHelper.logError(LOG_TAG, "executeLocalSearch->mController is null, won't execute search!");
        }
    }

    private void setSearchQuery(String query) {
        if (this.searchView != null) {
            SearchHelper.logInfo(LOG_TAG, "setSearchQuery");
            // The false argument only replaces the text and does not submit it.
            this.searchView.setQuery(query, false);
        }
    }

    /**
     * Calls expandSearchAction only once a search widget exists; before initSearchView has built
     * one, it does nothing.
     */
    private void expandSearchViewIfNeeded() {
        if (this.searchView != null) {
            SearchHelper.logInfo(LOG_TAG, "expandActionViewIfNeeded");
            expandSearchAction();
        }
    }

    /**
     * Returns 0 for controllers that are not EmailModuleController, which matches the initial
     * value of mode.
     */
    private int getPreviousViewMode() {
        if (!(this.controller instanceof EmailModuleController)) {
            return 0;
        }
        return ((EmailModuleController) this.controller).getViewMode().getPreviousMode();
    }

    /**
     * Writes the plural count to the spinner title when the expanded appbar is active, otherwise
     * to the selection title. If the chosen view has not been created, the count is not shown.
     * The selection title, once created, counts too: it stays the action bar's custom view that
     * updateAppbarForCab made it when the appbar is active again.
     */
    private void setSelectedCountTitle(int count) {
        HwTextView hwTextView;
        String quantityString = getResources().getQuantityString(R.plurals.conversation_selected_title, count, Integer.valueOf(count));
        if (this.selectedTitleText != null) {
            this.selectedTitleText.setText(quantityString);
        }
        if (this.appbarController.isActived()) {
            hwTextView = this.spinnerTitle;
            if (hwTextView == null) {
                return;
            }
        } else {
            hwTextView = this.selectedTitleText;
            if (hwTextView == null) {
                return;
            }
        }
        hwTextView.setText(quantityString);
    }

    /**
     * The send item's enabled state is set only when it is visible, and then it follows
     * hasConversations; when hidden, its enabled state is left as it was.
     */
    private void setSendMenuVisible(Menu menu, boolean visible) {
        Utils.setMenuItemVisible(menu, R.id.send, visible);
        if (visible) {
            Utils.setMenuItemEnabled(menu, R.id.send, hasConversations());
        }
    }

    private void setVipContactsMenuVisible(Menu menu, boolean visible) {
        Utils.setMenuItemVisible(menu, R.id.vip_contacts, visible);
    }

    /**
     * Rebuilds the search widget, installs the search bar, and then expands the widget. The query
     * is saved before onActionViewExpanded and written back if it was not empty, in case expansion
     * cleared it. Without a widget nothing after the setup runs.
     */
    private void showSearchBar() {
        initSearchView();
        setSearchActionBar();
        View view = null;
        if (this.searchView != null) {
            // Entered when local search has not started yet, or in any search mode. The text field
            // is made unfocusable for the expansion so that it does not take focus by itself.
            if (!SearchHelper.isDoLocalSearch() || ViewMode.isSearchResultsListMode(this.mode) || ViewMode.isSearchMode(this.mode) || ViewMode.isSearchResultConversationMode(this.mode)) {
                int identifier = getResources().getIdentifier("android:id/search_src_text", null, null);
                view = this.searchView.findViewById(identifier);
                if (view != null) {
                    view.setFocusable(false);
                    view.setFocusableInTouchMode(false);
                }
                // Marks local search as started, so a later call outside search modes leaves focus
                // handling to the widget.
                SearchHelper.setDoLocalSearch(true);
            }
            CharSequence query = this.searchView.getQuery();
            this.searchView.onActionViewExpanded();
            if (!TextUtils.isEmpty(query)) {
                this.searchView.setQuery(query, false);
            }
            // Focusability is restored after expansion, and focus is requested explicitly only in
            // the search results list mode.
            if (view != null) {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                if (!view.isFocused() && ViewMode.isSearchResultsListMode(this.mode)) {
                    view.requestFocus();
                }
            }
        }
    }

    /**
     * With a folder, it shows the folder's name and an unread bubble, which is 0 when the folder
     * hides its count and capped through maxUnreadCount. Without a folder, the app name is written
     * only in mode 0 or 5, and the drag listener is registered again. In both cases the arrow is
     * shown, spinnerView becomes the appbar's custom view, the subtitle names all accounts or the
     * account, and the start icon is hidden.
     */
    private void showFolderTitle() {
        int count;
        if (this.folder != null) {
            this.spinnerTitle.setText(this.folder.name);
            if (this.folder.isCountHidden()) {
                count = 0;
            } else {
                count = this.folder.unreadCount;
            }
            int maxCount = this.maxUnreadCount;
            if (count > maxCount) {
                // Example: with a limit of 99, counts of 99 and below pass unchanged, while 100 or
                // 5000 both become 100, one more than the limit.
                count = maxCount + 1;
            }
            LogUtils.d(LOG_TAG, "showHwAppBarLayoutTitle-> dispaly count = " + count);
            this.appbarController.setBubbleCount(count);
        } else {
            LogUtils.i(LOG_TAG, "showHwAppBarLayoutTitle mFolder is null");
            if (this.mode == 0 || this.mode == 5) {
                this.spinnerTitle.setText(getContext().getText(R.string.app_name));
            }
            this.appbarController.setOnDragListener(this.dragListener);
        }
        this.spinnerView.setEnabled(true);
        this.spinnerArrow.setVisibility(0);
        this.appbarController.setCustomView(this.spinnerView);
        if (this.account != null) {
            if (this.account.isAllAccounts()) {
                this.appbarController.setSubTitle(getContext().getText(R.string.email_account_all));
            } else {
                this.appbarController.setSubTitle(this.account.getDisplayName());
            }
        } else {
            LogUtils.i(LOG_TAG, "showHwAppBarLayoutTitle mAccount is null");
        }
        setStartIconVisible(false);
    }

    /**
     * In selection state, the spinner is disabled, the arrow is removed and the bubble cleared.
     * updateSelectedCount then writes the selected count, which lands in spinnerTitle while the
     * appbar is active. The subtitle is cleared, the start icon becomes the cancel action, and the
     * more icon is hidden.
     */
    private void hideFolderTitle() {
        this.spinnerView.setEnabled(false);
        this.spinnerArrow.setVisibility(8);
        this.appbarController.setBubbleCount(0);
        updateSelectedCount();
        this.appbarController.setSubTitle((CharSequence) null);
        this.appbarController.setCustomView(this.spinnerView);
        setStartIconVisible(true);
        hideMoreIcon();
    }

    /**
     * Detaches spinnerView from its current parent, because Android refuses to add a view that
     * already has one; this lets the view be installed as a custom view again later. It also
     * clears the appbar's custom view, bubble and subtitle.
     */
    private void hideTitle() {
        LogUtils.i(LOG_TAG, "hideTitle ");
        ViewGroup viewGroup = (ViewGroup) this.spinnerView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(this.spinnerView);
        }
        this.appbarController.setCustomView((View) null);
        this.appbarController.setBubbleCount(0);
        this.appbarController.setSubTitle((CharSequence) null);
    }

    /**
     * When shown, the start icon uses cancelClickListener, so tapping it clears the selection;
     * hiding it drops the listener too.
     */
    private void setStartIconVisible(boolean visible) {
        if (visible) {
            this.toolbar.setStartIcon(true, null, this.cancelClickListener);
        } else {
            this.toolbar.setStartIcon(false, null, null);
        }
    }

    /**
     * Chooses the selection title while conversations are selected and the folder title otherwise.
     */
    public void updateTitleView() {
        if (isInCabMode()) {
            hideFolderTitle();
        } else {
            showFolderTitle();
        }
    }

    /**
     * The more icon appears only when the caller asks for it and the controller's own module menu
     * is not visible.
     */
    private void updateEndIcon(boolean showMore) {
        if (!showMore || isModuleMenuVisible()) {
            hideMoreIcon();
        } else {
            showMoreIcon();
        }
    }

    private boolean isModuleMenuVisible() {
        ActivityController activityController = this.controller;
        return (activityController instanceof EmailModuleController) && ((EmailModuleController) activityController).isModuleMenuVisible();
    }

    /**
     * Arms the search report before expansion is attempted. If processSearchMenuClick refuses, the
     * flag stays set until collapseSearchView or the next query change clears it.
     */
    public void expandSearchAction() {
        this.pendingSearchReport = true;
        SearchHelper.logInfo(LOG_TAG, "onMenuItemActionExpand itemId=search");
        if (this.menuItemExpandInProgress) {
            SearchHelper.logInfo(LOG_TAG, "onMenuItemActionExpand, mIsDoMenuItemActionExpand is true, return true;");
        } else {
            processSearchMenuClick();
        }
    }

    /**
     * Modes 0, 2, 4, 8 and 9 always count as list modes; 1, 10 and 11 count only when the module
     * can go back; every other mode does not. For example, mode 1 with no back history gives
     * false, so buildPopupMenu leaves the list menu out.
     */
    private boolean isConversationListMode() {
        int currentMode = this.mode;
        if (currentMode != 0) {
            if (currentMode != 1) {
                if (currentMode == 2 || currentMode == 4 || currentMode == 8 || currentMode == 9) {
                    return true;
                }
                if (currentMode != 10 && currentMode != 11) {
                    return false;
                }
            }
            return this.emailModule.canGoBack();
        }
        return true;
    }

    /**
     * The instanceof test fails only for null, so it serves as a null check. Removing the icon
     * layout from its parent is what later makes updateAppbarView call reLayout.
     */
    private void removeIconLayout(HwToolbar hwToolbar) {
        if (hwToolbar instanceof HwToolbar) {
            View iconView = hwToolbar.getIconLayout();
            ViewParent viewParent = null;
            if (iconView != null) {
                viewParent = iconView.getParent();
            }
            if (viewParent != null && (viewParent instanceof ViewGroup)) {
                ((ViewGroup) viewParent).removeView(iconView);
            }
        }
    }

    /**
     * Restores the saved search type and query without submitting it. Then it cancels pending
     * messages, so any delayed search that the restored text queued through onQueryTextChange does
     * not run again.
     */
    private void restoreSearchStatus() {
        SearchHelper.SearchStatus searchStatus = SearchHelper.loadSearchStatus();
        if (searchStatus != null) {
            SearchHelper.logInfo(LOG_TAG, "restoreSearchStatusIfNeeded->start expandActionView,searchtype:" + searchStatus.getSearchType());
            SearchHelper.restoreSearchType(searchStatus.getSearchType());
            setSearchQuery(searchStatus.getQuery());
            cancelPendingSearch();
        }
    }

    /**
     * Runs only for module controllers, and only in mode 3, mode 7, or mode 4 on tablet. On tablet
     * it skips a result conversation opened from an aggregation group. It expands the search bar,
     * restores the saved status, and hides the keyboard while the controller is in selection mode.
     * prepareOptionsMenu calls it each time the menu is prepared.
     */
    private void restoreSearchStatusIfNeeded() {
        if (this.controller instanceof EmailModuleController) {
            if (this.isTabletLayout && ViewMode.isSearchResultConversationMode(this.mode) && ViewMode.isSearchResultAggregationGroupMode(getPreviousViewMode())) {
                LogUtils.d(LOG_TAG, "restoreSearchStatusIfNeeded -> return when isSearchResultConversationMode and previous SearchResultsAggregationGroupMode");
                return;
            }
            int currentMode = this.mode;
            if (currentMode == 3 || currentMode == 7 || (this.isTabletLayout && this.mode == 4)) {
                int previousViewMode = getPreviousViewMode();
                SearchHelper.logInfo(LOG_TAG, "restoreSearchStatusIfNeeded->mMode:" + ViewMode.modeName(this.mode) + ";previousMode:" + ViewMode.modeName(previousViewMode));
                expandSearchViewIfNeeded();
                restoreSearchStatus();
                if (((EmailModuleController) this.controller).isCabMode()) {
                    hideInputMethod();
                }
            }
        }
    }

    /**
     * Does nothing outside a selection. With the appbar active, only the title view is switched.
     * Otherwise the appbar is collapsed and the spinner title removed, and then the selection
     * title becomes the action bar's custom view, showing the current count.
     */
    private void updateAppbarForCab() {
        if (isInCabMode()) {
            if (this.appbarController.isActived()) {
                updateTitleView();
                return;
            }
            initSelectedTitleIfNeeded();
            resetAppbarView();
            this.actionBar.setCustomView(this.selectedTitleView);
            updateSelectedCount();
        }
    }

    /**
     * A selection's start keeps whether the tool bar showed its title; its end shows it as it was and
     * takes out the selection title view that updateAppbarForCab made the action bar's custom view.
     */
    public void updateToolbarForCab(boolean isEnterCabMode) {
        if (isEnterCabMode) {
            // The mask tests only the DISPLAY_SHOW_TITLE bit of the current display options.
            this.titleShownBeforeCab = (this.actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0;
            return;
        }
        if (this.actionBar.getCustomView() == this.selectedTitleView) {
            this.actionBar.setCustomView(null);
        }
        this.actionBar.setDisplayShowTitleEnabled(this.titleShownBeforeCab);
    }

    /**
     * Builds the selection title once and reuses it for later selections.
     */
    private void initSelectedTitleIfNeeded() {
        if (this.selectedTitleView != null) {
            LogUtils.d(LOG_TAG, "initConversationSelectedTitleViewIfNeeded->no need to init mConversationSelectedTitleView!");
        } else {
            initSelectedTitle();
        }
    }

    /**
     * A query is passed on only in mode 3, in mode 4 on tablet, or in mode 7 when it is not empty.
     * For example, clearing the text in mode 7 starts no search, while an empty query in mode 3 is
     * still passed to the handler. The method always returns true.
     */
    private boolean handleQueryTextChange(String query) {
        if ((this.mode != 7 || TextUtils.isEmpty(query)) && this.mode != 3 && !(this.isTabletLayout && this.mode == 4)) {
            SearchHelper.logInfo(LOG_TAG, "onQueryTextChange->won't in SEARCH_RESULTS_LIST or SEARCH_ENTER_SEARCH with empty query, return directly.");
            return true;
        }
        handleQueryChanged(query);
        return true;
    }

    /**
     * Part of SearchView.OnQueryTextListener; returning true tells the widget that this listener
     * handled the change.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return handleQueryTextChange(newText);
    }

    private boolean isFolderRefreshable() {
        Folder currentFolder = this.folder;
        return currentFolder != null && currentFolder.isRefreshable();
    }

    /**
     * Submitting only hides the keyboard, since typing has already started the search through the
     * handler. Returning true in either case marks the submit as handled, so the widget does not
     * run its default search action.
     */
    private boolean handleQueryTextSubmit(String query) {
        if (!TextUtils.isEmpty(query)) {
            hideInputMethod();
            return true;
        }
        SearchHelper.logInfo(LOG_TAG, "onQueryTextSubmit->query is empty, won't do anything.");
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return handleQueryTextSubmit(query);
    }

    /**
     * On tablet, the menu is not invalidated when moving into mode 4 or 3 from mode 7; on phone,
     * it is skipped only for mode 3 from mode 7. Every other change invalidates it. Moving from 7
     * to 2 hides the keyboard, and returning to 3 from 4 or 9 clears the local-search and search
     * flags. The previous mode comes from the controller's ViewMode, not from this view.
     */
    private void handleViewModeChange() {
        boolean shouldInvalidateMenu = true;
        int previousViewMode = getPreviousViewMode();
        String modeInfo = "new mode:" + this.mode + ":" + ViewMode.modeName(this.mode) + ";previousMode:" + ViewMode.modeName(previousViewMode);
        SearchHelper.logInfo(LOG_TAG, "handleViewModeChange->onViewModeChanged->" + modeInfo);
        if (this.isTabletLayout) {
            int currentMode = this.mode;
            if ((currentMode == 4 || currentMode == 3) && previousViewMode == 7) {
                shouldInvalidateMenu = false;
            }
        } else {
            shouldInvalidateMenu = (this.mode != 3 || previousViewMode != 7) ? true : false;
        }
        if (shouldInvalidateMenu) {
            SearchHelper.logInfo(LOG_TAG, "handleViewModeChange->start invalidateOptionsMenu");
            this.emailModule.getActivity().invalidateOptionsMenu();
        }
        if (this.mode == 2 && previousViewMode == 7) {
            SearchHelper.logInfo(LOG_TAG, "handleViewModeChange->hide inputmethod");
            hideInputMethod();
        }
        if (this.mode == 3 && (previousViewMode == 4 || previousViewMode == 9)) {
            SearchHelper.logInfo(LOG_TAG, "onViewModeChanged->mMode is SEARCH_RESULTS_LIST and previousMode is SEARCH_RESULTS_CONVERSATION or SEARCH_RESULTS_AGGREGATION_GROUP; setIsDoLocalSearch(false)");
            SearchHelper.setDoLocalSearch(false);
            SearchHelper.setSearchFlag(false);
        }
    }

    /**
     * Gives the tool bar's icon2 view the more-icon width, or new width and height params if it
     * has none, and a description. Then it installs the more drawable as the end icon with
     * moreMenuClickListener.
     */
    private void showMoreIcon() {
        Resources resources = getResources();
        View iconView = this.toolbar.findViewById(android.R.id.icon2);
        if (iconView != null) {
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = resources.getDimensionPixelSize(R.dimen.ic_menu_more_width_size);
            } else {
                iconView.setLayoutParams(new ViewGroup.LayoutParams(resources.getDimensionPixelSize(R.dimen.ic_menu_more_width_size), resources.getDimensionPixelSize(R.dimen.magic_actionbar_title_icon_size)));
            }
            iconView.setContentDescription(getContext().getString(R.string.more_menu));
        }
        this.toolbar.setEndIcon(true, getContext().getDrawable(R.drawable.ic_menu_more_holo_light), this.moreMenuClickListener);
    }

    private void hideMoreIcon() {
        this.toolbar.setEndIcon(false, null, null);
    }

    /**
     * Called back by SearchHelper. It runs only in modes 3 or 4 on tablet, and only in mode 3 on
     * phone. When the type differs from the last one and the widget holds a query, the search runs
     * at once without the handler delay, and the new type is reported.
     */
    @Override
    public void onSearchTypeChanged() {
        if (this.isTabletLayout) {
            int currentMode = this.mode;
            if (!(currentMode == 3 || currentMode == 4)) {
                LogUtils.d(LOG_TAG, "onSearchTypeChange -> do search in SEARCH_RESULTS_LIST and SEARCH_RESULTS_CONVERSATION for pad");
                return;
            }
        } else if (this.mode != 3) {
            SearchHelper.logInfo(LOG_TAG, "onSearchTypeChange->won't in SEARCH_RESULTS_LIST, return directly.");
            return;
        }
        int searchType = SearchHelper.getSearchType();
        if (SearchHelper.getLastSearchType() == searchType || this.searchView == null) {
            SearchHelper.logInfo(LOG_TAG, "onSearchTypeChange->search type won't change or mSearchWidget is null, won't do local search");
            return;
        }
        String query = this.searchView.getQuery().toString();
        if (TextUtils.isEmpty(query)) {
            SearchHelper.logInfo(LOG_TAG, "onSearchTypeChange->query is empty , won't do local search.");
            return;
        }
        SearchHelper.logInfo(LOG_TAG, "onSearchTypeChange->getSearchType(): " + searchType);
        executeLocalSearch(query);
        EmailBigDataReport.reportFormatted(1054, "{SEARCH_TYPE:%d}", searchType);
    }

    /**
     * The order matters. The references are stored first, and the spinner is inflated before
     * updateAppbarView uses it. Account, folder and mode are read from the module's controller
     * before display options and the appbar are computed. An expandable folder mode then collapses
     * the appbar without animation. The search bar view is created before initSearchView, because
     * createSearchView reads it, and the widget is built only on the first call.
     */
    public void setupActionBar(EmailControllableModule emailControllableModule, HwToolbar hwToolbar, ActivityController activityController, ActionBar newActionBar, boolean expanded, HwExpandedAppbarController hwExpandedAppbarController) {
        this.actionBar = newActionBar;
        this.controller = activityController;
        this.emailModule = (EmailModule) emailControllableModule;
        this.toolbar = hwToolbar;
        this.appbarController = hwExpandedAppbarController;
        hwExpandedAppbarController.setOnDragListener(this.dragListener);
        initSpinnerView();
        EmailModuleController emailController = this.emailModule.getEmailController();
        this.account = emailController.getAccount();
        this.folder = emailController.getFolder();
        ViewMode viewMode = emailController.getViewMode();
        this.mode = viewMode.getMode();
        updateDisplayOptions();
        updateAppbarView(true);
        if (viewMode.isFolderMode() && viewMode.isExpandable()) {
            this.appbarController.setExpanded(false, false);
        }
        initSearchActionView();
        if (this.searchView == null) {
            initSearchView();
            setSearchActionBar();
        }
    }

    /**
     * Returning false in mode 0 means no options menu is shown there; the menu itself is not
     * filled in this method.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.mode == 0) {
            return false;
        }
        LogUtils.i(LOG_TAG, "onCreateOptionsMenu->mMode:" + this.mode);
        return true;
    }

    public void cancelPendingSearch() {
        this.searchHandler.removeMessages(1001);
    }

    /**
     * Makes this view visible again, disarms the search report, collapses the widget if one exists
     * and tells the controller with a null item. The controller must be set.
     */
    public void collapseSearchView() {
        setVisibility(0);
        this.pendingSearchReport = false;
        com.hihonor.android.widget.SearchView currentSearchView = this.searchView;
        if (currentSearchView != null) {
            currentSearchView.onActionViewCollapsed();
        }
        this.controller.onMenuItemActionCollapse(null);
    }

    /**
     * The order matters. Mode 2 gets a cancel description on the start icon, saved search status
     * is restored, and the send item is updated. Tablet mode 4 then clears the search flags after
     * the restore. The selection appbar is applied last. The return value is always false.
     */
    public boolean prepareOptionsMenu(Menu menu) {
        LogUtils.d(LOG_TAG, "onPrepareOptionsMenu->ViewMode is " + this.mode);
        if (this.mode == 2) {
            HnActionBarExHelper.setStartContentDescription(this.toolbar, getResources().getString(R.string.cancel));
        }
        restoreSearchStatusIfNeeded();
        setSendMenuVisible(menu, isCurrentFolderSpecial());
        if (this.isTabletLayout && this.mode == 4) {
            SearchHelper.setDoLocalSearch(false);
            SearchHelper.setSearchFlag(false);
        }
        updateAppbarForCab();
        return false;
    }

    /**
     * Stores the mode first, because handleViewModeChange, updateDisplayOptions and the switch all
     * read it; pending query messages are then dropped. Modes 0, 5, 8, 10 and 11 rebuild the
     * appbar and update its expanded state. Modes 1 and 6 collapse the search bar, and modes 3, 4
     * and all other values leave the appbar as it is.
     */
    public void setViewMode(int newMode) {
        this.mode = newMode;
        handleViewModeChange();
        updateDisplayOptions();
        this.searchHandler.removeMessages(1001);
        switch (this.mode) {
            case 0:
                updateAppbarView(true);
                return;
            case 1:
                exitSearchMode();
                return;
            case 2:
                int previousViewMode = getPreviousViewMode();
                // Mode 2 updates the expanded state only when it is entered from an aggregation
                // mode, or in landscape from the results list or empty mode. Entered from the
                // results list in portrait, it passes false, and the appbar keeps its expanded
                // state.
                updateAppbarView(ViewMode.isAggregationMode(previousViewMode) || (HnUtils.isOrientationLandscape(getResources()) && (ViewMode.isSearchResultsListMode(previousViewMode) || ViewMode.isEmptyMode(previousViewMode))));
                return;
            case 3:
            case 4:
            default:
                return;
            case 5:
                updateAppbarView(true);
                return;
            case 6:
                exitSearchMode();
                return;
            case 8:
            case 10:
            case 11:
                updateAppbarView(true);
                return;
        }
    }

    public void setNavigationDisplayOptions() {
        ActionBar currentActionBar = this.actionBar;
        if (currentActionBar != null) {
            // Value 20 under mask 20 turns on DISPLAY_SHOW_CUSTOM (16) and DISPLAY_HOME_AS_UP (4)
            // and leaves all other display bits as they were.
            currentActionBar.setDisplayOptions(20, 20);
        }
    }

    public void setTitleDisplayOptions() {
        ActionBar currentActionBar = this.actionBar;
        if (currentActionBar != null) {
            // Value 16 under mask 28 turns on DISPLAY_SHOW_CUSTOM and turns off DISPLAY_SHOW_TITLE
            // (8) and DISPLAY_HOME_AS_UP (4).
            currentActionBar.setDisplayOptions(16, 28);
        }
    }

    /**
     * Acts only in search modes. It collapses the appbar, removes the title and icon layout, and
     * installs the search bar at full width (-1 is MATCH_PARENT) with the tool bar's height.
     * setupActionBar calls it in any mode, so in other modes it only logs.
     */
    public void setSearchActionBar() {
        if (ViewMode.isSearchResultsListMode(this.mode) || ViewMode.isSearchMode(this.mode) || ViewMode.isSearchResultConversationMode(this.mode)) {
            LogUtils.i(LOG_TAG, "set search actionbar");
            try {
                resetAppbarView();
                int height = this.toolbar.getHeight();
                // Before the tool bar has been laid out its height is 0, so the standard action
                // bar height is used instead.
                if (height == 0) {
                    height = Utils.getActionBarHeight(this.toolbar.getContext());
                }
                this.actionBar.setCustomView(this.searchBarView, new ActionBar.LayoutParams(-1, height));
            } catch (RuntimeException ex) {
                LogUtils.w(LOG_TAG, "setConversationModeOptions->RuntimeException ex: ", ex);
            }
        } else {
            LogUtils.w(LOG_TAG, "this ViewMode should not enter this branch, mMode = " + this.mode);
        }
    }

    public void resetSearchState() {
        SearchHelper.resetState();
    }

    public void hideInputMethod() {
        SearchHelper.hideKeyboard(this.searchView);
    }

    /**
     * Refreshes the title and bubble for the new folder without changing whether the appbar is
     * expanded.
     */
    public void setFolder(Folder newFolder) {
        this.folder = newFolder;
        updateAppbarView(false);
    }

    /**
     * Wipes the last query and all search flags and collapses the widget. Unlike
     * collapseSearchView, it does not tell the controller and does not touch the search report
     * flag.
     */
    public void clearSearch() {
        SearchHelper.setLastQuery(null);
        resetSearchState();
        SearchHelper.resetSearchFlags();
        com.hihonor.android.widget.SearchView currentSearchView = this.searchView;
        if (currentSearchView != null) {
            currentSearchView.onActionViewCollapsed();
        }
        SearchHelper.setSearchOpen(false);
        SearchHelper.setSearchEnabled(true);
    }

    public void closeSearchView() {
        collapseSearchView();
    }

    public void setSearchHint(String hint) {
        if (this.searchView != null) {
            SearchHelper.logInfo(LOG_TAG, "setSearchHint->hint:" + hint);
            this.searchView.setQueryHint(hint);
        }
    }

    public void expandSearch() {
        expandSearchAction();
    }

    public View getTitleView() {
        return this.spinnerView;
    }

    /**
     * Selection mode takes precedence over search: during a selection the selection menu is
     * returned even in modes 3 and 7. Outside a selection, modes 3 and 7 get the search menu and
     * every other mode gets the list menu.
     */
    public int getOptionsMenuId() {
        Folder currentFolder = this.folder;
        String folderInfo = currentFolder != null ? currentFolder.toString() : " null ";
        LogUtils.i(LOG_TAG, "getOptionsMenuId->ViewMode is " + this.mode + " ;mFolder:" + folderInfo);
        if (((EmailModuleController) this.controller).isCabMode()) {
            LogUtils.i(LOG_TAG, "getOptionsMenuId->isInCabMode");
            return R.menu.conversation_list_selection_actions_menu;
        } else if (this.mode == 3 || this.mode == 7) {
            return R.menu.conversation_list_enter_search;
        } else {
            return R.menu.conversation_list_menu;
        }
    }

    /**
     * Returns false for controllers that are not EmailModuleController, or when the controller
     * refuses expansion. Otherwise the controller expands its search view first, the search is
     * marked open, and then showSearchBar builds and installs the bar.
     */
    boolean processSearchMenuClick() {
        ActivityController activityController = this.controller;
        if (!(activityController instanceof EmailModuleController)) {
            return false;
        }
        EmailModuleController emailModuleController = (EmailModuleController) activityController;
        if (!emailModuleController.canExpandSearch()) {
            return false;
        }
        SearchHelper.logInfo(LOG_TAG, "processSearchMenuClick->expandSearchView");
        emailModuleController.expandSearchView();
        SearchHelper.setSearchOpen(true);
        showSearchBar();
        return true;
    }

    /**
     * Rebuilds the appbar after a configuration change, updating its expanded state only outside a
     * selection. Mode 3 clears the search flag. Any open popup is dismissed and dropped, so the
     * next more click builds a new one.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        LogUtils.i(LOG_TAG, "onConfigurationChanged");
        updateAppbarView(!isInCabMode());
        if (this.mode == 3) {
            SearchHelper.logInfo(LOG_TAG, "onConfigurationChanged->mMode is SEARCH_RESULTS_LIST; setIsDoLocalSearch(false)");
            SearchHelper.setSearchFlag(false);
        }
        PopupMenu currentPopupMenu = this.popupMenu;
        if (currentPopupMenu != null) {
            currentPopupMenu.dismiss();
            this.popupMenu = null;
        }
    }

    /**
     * A missing widget yields an empty query, so callers always receive a status object.
     */
    public SearchHelper.SearchStatus getSearchStatus() {
        com.hihonor.android.widget.SearchView currentSearchView = this.searchView;
        return new SearchHelper.SearchStatus(currentSearchView != null ? currentSearchView.getQuery().toString() : "", SearchHelper.getSearchType());
    }

    /**
     * buildPopupMenu always leaves a new popup in the field, so the calls below have one to work
     * on. 8388613 is Gravity.END, which aligns the popup to the anchor's end edge.
     */
    public void showPopupMenu(View view) {
        buildPopupMenu(view);
        this.popupMenu.setOnMenuItemClickListener(this.menuItemClickListener);
        this.popupMenu.setGravity(8388613);
        this.popupMenu.show();
    }

    /**
     * Always clears the tool bar's top padding first, then stops in the results list and empty
     * modes. For module controllers it re-lays out the appbar when the icon layout is missing or
     * detached, as removeIconLayout leaves it. In tablet mode it keeps the expanded appbar active
     * and shows the more icon except during a selection. Otherwise it collapses and deactivates
     * the appbar and hands a selection to updateAppbarForCab. Aggregation mode hides the spinner
     * and uses a fixed title, and other modes show the folder title.
     */
    public void updateAppbarView(boolean updateExpandedStatus) {
        LogUtils.i(LOG_TAG, "updateAppbarView updateExpandedStatus = %s, mMode = %d, isCabMode = %s", Boolean.valueOf(updateExpandedStatus), Integer.valueOf(this.mode), Boolean.valueOf(isInCabMode()));
        if (this.toolbar.getPaddingTop() != 0) {
            LogUtils.i(LOG_TAG, "updateAppbarView mHwToolbar.getPaddingTop() =" + this.toolbar.getPaddingTop());
            updateToolbarPadding(true, 0);
        }
        if (!shouldShowMainTitle()) {
            return;
        }
        if (this.controller instanceof EmailModuleController) {
            if (this.toolbar.getIconLayout() == null || this.toolbar.getIconLayout().getParent() == null) {
                this.appbarController.reLayout();
            }
            EmailModuleController emailModuleController = (EmailModuleController) this.controller;
            if (emailModuleController.isTabletMode(getResources())) {
                if (updateExpandedStatus) {
                    this.appbarController.setExpanded(true, false);
                }
                this.appbarController.setActived(true);
                updateTitleView();
                updateEndIcon(!isInCabMode());
                LogUtils.i(LOG_TAG, "updateAppbarView-> update appbar status");
                return;
            }
            this.appbarController.setExpanded(false, false);
            this.appbarController.setActived(false);
            if (isInCabMode()) {
                updateAppbarForCab();
                return;
            }
            if (emailModuleController.isAggregationMode()) {
                hideTitle();
                this.appbarController.setTitle(getContext().getText(R.string.aggregation_list_title));
            } else {
                updateTitleView();
            }
            updateEndIcon(true);
        }
    }

    /**
     * Applies the custom-view-only options in spinner title modes and the navigation options in
     * all other modes.
     */
    public void updateDisplayOptions() {
        if (isSpinnerTitleMode()) {
            setTitleDisplayOptions();
        } else {
            setNavigationDisplayOptions();
        }
    }

    /**
     * Collapses and deactivates the appbar and strips its title and icon layout; it is used before
     * another custom view is installed in the action bar.
     */
    public void resetAppbarView() {
        this.appbarController.setExpanded(false, false);
        this.appbarController.setActived(false);
        hideTitle();
        removeIconLayout(this.toolbar);
    }

    /**
     * Reads the count from the module controller's selection, so that selection must exist when
     * this runs.
     */
    public void updateSelectedCount() {
        setSelectedCountTitle(this.emailModule.getEmailController().getConversationSelection().size());
    }

    /**
     * Does nothing unless the controller is an EmailModuleController.
     */
    public void updateEndIconIfModule(boolean showMore) {
        if (this.controller instanceof EmailModuleController) {
            updateEndIcon(showMore);
        }
    }

    /**
     * With resetTop, only the top padding is set to zero. Otherwise, type 1 on a curved-side
     * screen sets the start and end padding from the decor view's curved-side insets, but only at
     * rotation 0 and only when a window and insets exist. Type 2 on a notched screen zeroes the
     * end padding, and any other type changes nothing.
     */
    public void updateToolbarPadding(boolean resetTop, int adaptType) {
        HwToolbar hwToolbar = this.toolbar;
        if (hwToolbar == null) {
            LogUtils.w(LOG_TAG, "updateToolbarPadding -> mHwToolbar is null");
        } else if (resetTop) {
            hwToolbar.setPaddingRelative(hwToolbar.getPaddingStart(), 0, this.toolbar.getPaddingEnd(), this.toolbar.getPaddingBottom());
        } else {
            if (adaptType == 1 && CurvedSideAdaptUtils.isCurvedSideEnabled()) {
                Activity activity = this.emailModule.getActivity();
                if (activity == null || activity.getWindow() == null) {
                    LogUtils.w(LOG_TAG, "updateToolbarPadding -> get window failed");
                    return;
                } else if (Utils.getDisplayRotation(activity) != 0) {
                    return;
                } else {
                    Rect safeInsets = CurvedSideAdaptUtils.getSafeInsets(activity.getWindow().getDecorView());
                    if (safeInsets == null) {
                        LogUtils.w(LOG_TAG, "updateToolbarPadding -> rect is null");
                        return;
                    }
                    HwToolbar curvedToolbar = this.toolbar;
                    curvedToolbar.setPaddingRelative(safeInsets.left, curvedToolbar.getPaddingTop(), safeInsets.left, this.toolbar.getPaddingBottom());
                }
            }
            if (adaptType == 2 && NotchAdapterUtils.shouldAdaptNotch()) {
                HwToolbar notchToolbar = this.toolbar;
                notchToolbar.setPaddingRelative(notchToolbar.getPaddingStart(), this.toolbar.getPaddingTop(), 0, this.toolbar.getPaddingBottom());
            }
        }
    }
}

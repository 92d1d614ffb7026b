/*
 * Shows the conversation list of the current folder inside the host AllInOneActivity, together
 * with its search header, its search-type sub-tabs, an empty or progress view, a compose button
 * and a bottom toolbar for multi-select. onCreateView builds the view tree. onActivityCreated then
 * takes the EmailModule and its controller, wraps the cursor from the list callbacks in an
 * AnimatedAdapter, and registers observers for the account, the folder, the cursor and the view
 * mode. Each cursor change runs through onConversationListStatusUpdated, which swaps the cursor
 * and then updates the empty view, the search header, the footer and the toolbar. Selection events
 * arrive through ListConversationSetObserver and switch the cab mode, where the bottom toolbar
 * replaces the compose button. The scroll position is saved per folder list URI when the fragment
 * pauses or the cursor goes away, and it is restored once when a non-empty cursor arrives.
 */
package com.hihonor.work.email;

import com.android.mail.ui.SwipeableListView$OnScrollStateChangedListener;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DataSetObserver;
import android.database.SQLException;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.android.baseutils.LogUtils;
import com.android.email.Preferences;
import com.android.email.service.EmailServiceUtils;
import com.android.mail.ConversationListContext;
import com.android.mail.browse.ConversationCursor;
import com.android.mail.compose.ComposeActivity;
import com.hihonor.emailcommon.utility.FoldableScreenHelper;
import com.android.mail.browse.ConversationItemView;
import com.android.mail.browse.ConversationItemViewModel;
import com.android.mail.browse.ConversationListFooterView;
import com.android.mail.browse.SelectedConversationsActionMenu;
import com.android.mail.browse.ToggleableItem;
import com.android.mail.preferences.MailPrefs;
import com.android.mail.providers.Account;
import com.android.mail.providers.AccountObserver;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.providers.FolderObserver;
import com.android.mail.ui.AnimatedAdapter;
import com.android.mail.ui.ConversationListCallbacks;
import com.android.mail.ui.ConversationListHelper;
import com.android.mail.ui.ConversationListView;
import com.android.mail.ui.ConversationSelectionSet;
import com.android.mail.ui.ConversationSetObserver;
import com.android.mail.ui.ConversationSpecialItemView;
import com.android.mail.ui.DestructiveAction;
import com.android.mail.ui.EmailSwipeLayout;
import com.android.mail.ui.EmptyConversationListView;
import com.android.mail.ui.ErrorListener;
import com.android.mail.ui.HnCustConversationListFragment;
import com.android.mail.ui.MailActionBarView;
import com.android.mail.ui.SwipeableListView;
import com.android.mail.ui.ViewMode;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.NotificationUtils;
import com.android.mail.utils.Utils;
import com.google.common.collect.ImmutableList;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.SearchView;
import com.hihonor.android.widget.appbar.HwExpandedAppbarController;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.searchservice.IndexInformManager;
import com.hihonor.email.searchservice.SearchServiceProxy;
import com.hihonor.email.searchservice.SearchThreadPool;
import com.hihonor.email.utils.AnimationUtil;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.ui.HnOverScrollLayoutEx;
import com.hihonor.mail.ui.SearchTypeView;
import com.hihonor.mail.ui.vip.AddVipFragment;
import com.hihonor.mail.utils.AttrUtils;
import com.hihonor.mail.utils.CommonHelper;
import com.hihonor.mail.utils.DoubleClickUtil;
import com.hihonor.mail.utils.FloatingButtonUtils;
import com.hihonor.mail.utils.OptionsMenuHelper;
import com.hihonor.mail.utils.SearchHelper;
import com.hihonor.uikit.hnswipelayout.widget.SimpleCursorSwipeAdapter;
import com.hihonor.uikit.hwfloatingactionbutton.widget.HwFloatingActionButton;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwoverscrolllayout.widget.HwLinkageViewInfoCallBack;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.hwsearchanimation.anim.HwSearchAnimation;
import com.hihonor.uikit.hwsubtab.widget.HwSubTab;
import com.hihonor.uikit.hwsubtab.widget.HwSubTabListener;
import com.hihonor.uikit.hwsubtab.widget.HwSubTabWidget;
import com.hihonor.uikit.hwswiperefreshlayout.widget.HwOverSwipeRefreshListener;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.hihonor.work.activity.AllInOneActivity;

import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own listener for item long clicks, view-mode changes, list scrolling,
 * sub-tab selection, view clicks, appbar linkage queries and top over-swipe offsets. Each of these
 * is registered on a view or controller in onCreateView or onActivityCreated.
 */
public final class EmailConversationListFragment extends AddVipFragment
        implements AdapterView.OnItemLongClickListener, ViewMode.ModeChangeListener,
        SwipeableListView$OnScrollStateChangedListener,
        HwSubTabListener, View.OnClickListener, HwLinkageViewInfoCallBack,
        com.hihonor.uikit.hwswiperefreshlayout.widget.HwLinkageViewInfoCallBack,
        HwOverSwipeRefreshListener {

    /**
     * Message code the handler answers by calling restoreLastScrolledPosition. In lite mode
     * onFolderStatusUpdated sends it with a 1000 ms delay, and only when no such message is
     * already queued, so at most one restore is pending at a time.
     */
    private static final int TO_RESTORE_POSITION = 10901;

    /**
     * Bundle key that onSaveInstanceState writes aggregationRelatedMode under and
     * restoreSavedState reads back in onCreate.
     */
    private static final String INT_AGGREGATION_RELATED_MODE = "IS_AGGREGATION_RELATED_MODE";

    private static final String TAG = "EmailConversationListFragment";

    /**
     * Argument key for the bundled ConversationListContext. newInstance writes it and onCreate
     * reads it; when the key is absent, onCreate returns early and listContext, account and
     * appbarController2 stay unset.
     */
    private static final String ARG_CONVERSATION_LIST_CONTEXT = "container";

    /**
     * Longest gap in milliseconds between two taps on the same row that handleDoubleClick still
     * counts as a double click.
     */
    private static final long TOUCH_INTERVAL = 500L;

    /**
     * Delay in milliseconds between the periodic list refreshes done by pendingRunnable. The field
     * is static, so the value that onCreate reads from resources applies to every instance of the
     * fragment.
     */
    static int timestampUpdateInterval;

    /**
     * Cursor observer registered with the controller at the end of onActivityCreated setup;
     * onDestroyView unregisters it and sets it to null, so it is unregistered at most once.
     */
    private DataSetObserver cursorObserver;

    /**
     * Selection set taken from the controller in onActivityCreated. It is null until then, which
     * is why onPause and onResume check it before adding or removing the observer.
     */
    ConversationSelectionSet selectionSet;

    private HwImageView backView;

    /**
     * Cover layout over the list during the search transition. It is first found in the inflated
     * layout, then replaced by the controller's cover whenever a search animation starts. The fade
     * animator drives its alpha, and while it is clickable a tap on it runs
     * showBackSearchAnimation.
     */
    LinearLayout animCover;

    private HwSearchAnimation searchAnimation;

    /**
     * Last exit animator obtained from searchAnimation, kept so that a run still in progress can
     * be cancelled by cancelSearchAnimations or onDestroyView.
     */
    private Animator exitSearchAnimator;

    /**
     * Last enter animator obtained from searchAnimation. onListItemClick ignores taps while this
     * animator or the exit animator is running.
     */
    private Animator enterSearchAnimator;

    private AllInOneActivity activity;

    /**
     * Hash code of the cursor last handed to the adapter, with 0 meaning there was none.
     * onCursorUpdated compares it with the new cursor to notice when the same instance arrives
     * again.
     */
    private int lastCursorHash;

    /**
     * Multi-select toolbar. It is visible only in cab mode, and updateBottomToolbar also uses its
     * height as the list's bottom padding while something is selected.
     */
    private View bottomToolbar;

    private HwScrollbarView scrollbarView;

    /**
     * Appbar tip popup. showSpinnerTip dismisses and recreates it each time it is called.
     */
    HwPopupWindow tipPopupWindow;

    private HnOverScrollLayoutEx overScrollLayout;

    /**
     * Expanding appbar controller, obtained in onCreate. Its active and expanded states decide the
     * empty-view layout, and the linkage callbacks report its height and state to the list.
     */
    private HwExpandedAppbarController appbarController2;

    private HwToolbar hwToolbar;

    private MailActionBarView actionBarView2;

    private HnCustConversationListFragment custFragment;

    /**
     * Module set from the host activity in onActivityCreated. Many methods dereference it, and its
     * controller, without checking for null, so they expect to run only after that setup.
     */
    EmailModule emailModule;

    /**
     * Source of the conversation cursor and of conversation selection. getCursor2 returns null
     * while this field is unset.
     */
    ConversationListCallbacks callbacks;

    /**
     * Start margin of backView as laid out, read once by initMarginStart. updateSearchPadding and
     * updateNotchMargin add the toolbar's start padding to it.
     */
    private int marginStart;

    ConversationListView conversationListView;

    SwipeableListView listView;

    private HwTextView searchStatusText;

    private View searchStatusView;

    private HwFloatingActionButton composeButton;

    /**
     * Current folder, replaced on every folder observer update; it can be null when the folder
     * controller has none.
     */
    Folder folder;

    Account account;

    ConversationListFooterView footerView;

    private ConversationListContext listContext;

    /**
     * Adapter created in onActivityCreated over the current cursor, the selection set and the
     * special items; most callers check it for null because lifecycle callbacks can run before it
     * exists.
     */
    AnimatedAdapter listAdapter;
    /** The preview lines of the settings when the list last came to the screen. */
    private int snippetLines;

    private EmptyConversationListView emptyView;

    /**
     * Search-type tabs; initializeSubTabs fills it with four tabs whose positions match the search
     * types kept by SearchHelper.
     */
    HwSubTabWidget subTabWidget;

    private View progressView;

    private ErrorListener errorListener;

    private FolderObserver folderObserver;

    /**
     * Main handler of the fragment. It answers only TO_RESTORE_POSITION messages, and it also runs
     * the posted pendingRunnable and the deferred updateSearchPadding.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TO_RESTORE_POSITION) {
                restoreLastScrolledPosition();
            }
        }
    };

    /**
     * Built in onCreate. Once onStart posts it, it reposts itself after each run, so it repeats
     * until onStop removes it from the handler.
     */
    Runnable pendingRunnable = null;

    /**
     * Keeps the account field in step with the account controller. A null update is ignored, so
     * the field keeps its last non-null value, and each accepted account is also passed to the
     * footer.
     */
    private final AccountObserver accountObserver = new AccountObserver() {
        @Override
        public void onChanged(Account newAccount) {
            if (newAccount != null) {
                account = newAccount;
                if (footerView != null) {
                    footerView.setAccount(account);
                }
            }
        }
    };

    /**
     * Set once the first restore attempt has been made, even when nothing was saved. Nothing in
     * this class clears it, so the saved scroll position is applied at most once for each fragment
     * instance.
     */
    private boolean scrollPositionRestored = false;

    /**
     * Set by the selection observer when the adapter is swiping and the selection is non-empty,
     * and cleared when the selection empties. While it is set, updateEmptyViewState does not
     * activate the appbar for a list that has rows.
     */
    boolean linkageInitialized = false;

    /**
     * When true, shouldShowFooter always returns false. enableAggregationMode sets it, and it
     * survives recreation through the saved state.
     */
    private boolean aggregationRelatedMode = false;

    /**
     * Marks a select-all whose count title is still pending. onSetPopulated sets it and onSetEmpty
     * clears it.
     */
    boolean isPendingAction = false;

    /**
     * Last selection count announced by updateSelectedCountTitle; it is reset to 0 when the
     * selection empties, so that the next selection is announced again.
     */
    int lastSelectedCount = 0;

    /**
     * Row position of the first tap in a possible double click; -1 means no first tap is pending.
     */
    private int lastClickedPosition = -1;

    /**
     * Time in milliseconds of the pending first tap; 0 after a double click has been consumed.
     */
    private long lastClickTime = 0L;

    SearchTypeView searchTypeView = null;

    /**
     * True while the top over-swipe offset is non-zero; updateEmptyViewTranslation leaves the
     * empty view where it is during that time.
     */
    private boolean isRefreshing = false;

    /**
     * Starts composing a message for the account currently shown.
     */
    private View.OnClickListener composeClickListener = view -> ComposeActivity.launchCompose(getActivity(), account);

    /**
     * Shared by all six bottom toolbar buttons. It forwards the tapped view's id to the
     * controller's action menu and does nothing when there is no controller or no action menu.
     */
    private View.OnClickListener toolbarClickListener = view -> {
        EmailModuleController controller = emailModule.getEmailController();
        if (controller == null) {
            return;
        }
        SelectedConversationsActionMenu actionMenu = controller.getActionMenu();
        if (actionMenu != null) {
            actionMenu.onToolbarItemClicked(view.getId());
        }
    };

    /**
     * Added to the selection set in onResume and removed in onPause, so selection events reach
     * this list only while the fragment is resumed.
     */
    private final ConversationSetObserver selectionSetObserver = new ListConversationSetObserver(this);

    private final AnimatedAdapter.ConversationListListener conversationListListener =
            new AnimatedAdapter.ConversationListListener() {
                @Override
                public void onItemSwipeStarted() {
                    closeAllSwipeItems();
                }

                @Override
                public void onResetCheckBox() {
                    resetAllItemCheckBox();
                }

                @Override
                public void onSwipeEnabledChanged(boolean isEnabled) {
                    setAllItemSwipeEnabled(isEnabled);
                }
            };

    private int getSelectedCount() {
        // Returns the view mode's previous mode, or 0 when there is no controller;
        // setSearchStatusViewVisibility uses the value to test for the search-result mode.
        EmailModuleController controller = emailModule.getEmailController();
        if (controller == null) {
            return 0;
        }
        return controller.getViewMode().getPreviousMode();
    }

    private void updateToolbarButtonVisibility(View deleteMenu, View discardMenu,
            boolean isSelectedCountNotZero) {
        // In a drafts folder the discard button takes the place of delete. Whichever of the two is
        // shown is enabled only while something is selected.
        if (folder != null && folder.isDraft()) {
            deleteMenu.setVisibility(View.GONE);
            discardMenu.setVisibility(View.VISIBLE);
            discardMenu.setEnabled(isSelectedCountNotZero);
        } else {
            discardMenu.setVisibility(View.GONE);
            deleteMenu.setVisibility(View.VISIBLE);
            deleteMenu.setEnabled(isSelectedCountNotZero);
        }
    }

    private void updateSearchPadding() {
        // Aligns the back button and the search view with the toolbar: the back button's
        // start-side margin becomes the toolbar's start padding plus marginStart, for example 24 +
        // 8 = 32 px. The search view gets the toolbar's start padding on the same side.
        ViewGroup.LayoutParams params = backView.getLayoutParams();
        // Without margin layout params there is no margin to set, so nothing changes.
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams collapseBtParams = (ViewGroup.MarginLayoutParams) params;
        boolean isRTL = CommonHelper.isDeviceUsingRtlLanguage(getContext());
        int marginStartPlus = hwToolbar.getPaddingStart() + marginStart;
        // In right-to-left layouts the start side is the right, so the right margin and the right
        // padding are the ones set.
        if (isRTL) {
            collapseBtParams.setMargins(collapseBtParams.leftMargin,
                    collapseBtParams.topMargin,
                    marginStartPlus,
                    collapseBtParams.bottomMargin);
            searchTypeView.setPadding(searchTypeView.getPaddingLeft(),
                    searchTypeView.getPaddingTop(), hwToolbar.getPaddingStart(),
                    searchTypeView.getPaddingBottom());
        } else {
            collapseBtParams.setMargins(marginStartPlus,
                    collapseBtParams.topMargin,
                    collapseBtParams.rightMargin,
                    collapseBtParams.bottomMargin);
            searchTypeView.setPadding(hwToolbar.getPaddingStart(),
                    searchTypeView.getPaddingTop(),
                    searchTypeView.getPaddingRight(),
                    searchTypeView.getPaddingBottom());
        }
    }

    private int getTotalConversationCount(ConversationCursor cursor) {
        // Adds up messageCount over all rows; for example, rows holding 2, 1 and 4 messages give
        // 7, which is the number shown in the search result header.
        int totalNum = 0;
        if (cursor == null) {
            LogUtils.w(TAG, "getTotalConversationCount->cursor == null ");
            return 0;
        }

        if (cursor.getCount() <= 0) {
            return 0;
        }

        try {
            // The loop moves the shared cursor past its last row and leaves it there. On an
            // exception it stops and returns the sum of the rows read so far.
            if (cursor.moveToFirst()) {
                do {
                    totalNum += cursor.getConversation().messageCount;
                } while (cursor.moveToNext());
            }
        } catch (IllegalStateException | IllegalArgumentException | SQLException e) {
            LogUtils.e(TAG, "getTotalConversationCount exception");
        }
        return totalNum;
    }

    private void setEmptyView(View emptyView) {
        // An IllegalStateException from the list is logged and dropped, so the empty view simply
        // stays as it was.
        if (listView != null) {
            try {
                listView.setEmptyView(emptyView);
            } catch (IllegalStateException exception) {
                LogUtils.e(TAG, "IllegalStateException when setEmptyView", exception.toString());
            }
        }
    }

    private void scrollToSelection(int position) {
        // While accessibility is enabled, the list is not scrolled to the tapped row.
        if (!HnUtils.isAccessibilityEnabled(getContext())) {
            listView.setSelection(position);
        }
    }

    private void applyListDivider() {
        // Picks the chat-style divider when the controller reports chat style, and the regular
        // divider otherwise. onResume calls this each time the fragment resumes, so a change of
        // style shows after returning.
        EmailModule localEmailModule = emailModule;
        if (localEmailModule == null) {
            return;
        }

        EmailModuleController controller = localEmailModule.getEmailController();
        boolean isChatStyle = controller != null && controller.isChatStyle();
        Drawable divider = getContext().getDrawable(isChatStyle
                ? com.hihonor.email.R.drawable.list_conversation_chat_divider
                : com.hihonor.email.R.drawable.list_conversation_divider);
        listView.setDivider(divider);
        int dividerHeight = getContext().getResources()
                .getDimensionPixelOffset(com.hihonor.email.R.dimen.divider_height);
        listView.setDividerHeight(dividerHeight);
    }

    private void hideSearchStatusViewForEmptyQuery() {
        // Hides the status row for an empty query. The list's top padding then covers only the
        // sub-tabs when they are visible, and is 0 otherwise.
        if (getResources() == null) {
            SearchHelper.logWarn(TAG, "hideSearchStatusViewForEmptyQuery->res is null.");
            return;
        }

        searchStatusView.setVisibility(View.GONE);
        boolean isSubTabVisible = subTabWidget != null && subTabWidget.getVisibility() == View.VISIBLE;
        int subTabHeight = isSubTabVisible ? Utils.getSubtabHeight(getContext()) : 0;
        listView.setTopPadding(subTabHeight);
    }

    private void updateFloatingActionVisibility(View menu, boolean isSelectedCountNotZero,
            boolean isMarkReadEnabled) {
        // The move-to button shows only for folders that support moving and only outside chat
        // mode. It is enabled when something is selected and the read flag passed in is true. Both
        // folder and controller must be non-null here.
        boolean isShowValue = folder.supportsMoveTo()
                && !ViewMode.isChatMode(emailModule.getEmailController().getViewMode().getMode());
        menu.setVisibility(isShowValue ? View.VISIBLE : View.GONE);
        menu.setEnabled(isSelectedCountNotZero && isMarkReadEnabled);
    }

    private void initFolderViewModel() {
        // initialize returns the folder that is current now; later changes arrive through
        // onChanged and go to onFolderUpdated.
        folderObserver = new FolderObserver() {
            @Override
            public void onChanged(Folder newFolder) {
                onFolderUpdated(newFolder);
            }
        };
        folder = folderObserver.initialize(emailModule.getFolderController());
    }

    private void updateSearchTextMaxWidth(Context context, HwTextView textView) {
        // Limits the tip text to the screen width minus the horizontal margin on both sides and
        // the start and end insets. For example, 1080 − 2 × 24 − (0 + 0) = 1032 px.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int horizontalMargin = getResources()
                .getDimensionPixelOffset(com.hihonor.email.R.dimen.magic_dimens_element_horizontal_large);
        int maxWidth = display.getWidth() - horizontalMargin * 2
                - (AttrUtils.getStartInset(getActivity()) + AttrUtils.getEndInset(getActivity()));
        textView.setMaxWidth(maxWidth);
    }

    private void setRawSelected(int position, boolean smoothScroll) {
        // The position counts header rows. Nothing happens when the list takes no choice or a
        // multi-select is active, so a single check never fights the selection set.
        if (listView.getChoiceMode() == ListView.CHOICE_MODE_NONE
                || selectionSet.isActive()) {
            LogUtils.d(TAG, "ListSaveRestore->setRawSelected->mListView"
                    + ".getChoiceMode() == ListView.CHOICE_MODE_NONE) return;");
            return;
        }
        // Only callers that ask for it get the scroll; selectPosition passes false and checks the
        // row in place.
        if (smoothScroll) {
            LogUtils.d(TAG, "keypoint->ListSaveRestore->setRawSelected->smoothScrollToPosition start");
            listView.smoothScrollToPosition(position);
        }
        // Rows of a drafts folder are never checked. The same holds when the list has no adapter
        // yet.
        if (listView.getAdapter() != null && (folder == null || !folder.isDraft())) {
            listView.setItemChecked(position, true);
        }
    }

    private void updateMarkButtons(View markReadMenu,
                                   View markUnreadMenu,
                                   boolean isSelectedCountNotZero,
                                   boolean isSelectedConversationUnread,
                                   boolean isChatStyle) {
        // In chat mode and in drafts both mark buttons are hidden.
        boolean isChatFolder = ViewMode.isChatMode(emailModule.getEmailController().getViewMode().getMode());
        boolean isNeedMark = !(isChatFolder || folder.isDraft());
        if (!isNeedMark) {
            markReadMenu.setVisibility(View.GONE);
            markUnreadMenu.setVisibility(View.GONE);
            return;
        }

        // Outside those folders exactly one mark button is shown: mark-read when at least one
        // selected conversation is unread, and mark-unread when all are read. With an empty
        // selection the loop finds nothing unread, so mark-unread shows but stays disabled.
        boolean isAllMarked = true;
        for (Conversation conversation : selectionSet.values()) {
            if (!conversation.isRead(isChatStyle)) {
                isAllMarked = false;
                break;
            }
        }
        if (!isAllMarked) {
            markReadMenu.setEnabled(isSelectedCountNotZero && isSelectedConversationUnread);
            markReadMenu.setVisibility(View.VISIBLE);
            markUnreadMenu.setVisibility(View.GONE);
        } else {
            markUnreadMenu.setEnabled(isSelectedCountNotZero && isSelectedConversationUnread);
            markUnreadMenu.setVisibility(View.VISIBLE);
            markReadMenu.setVisibility(View.GONE);
        }
    }

    private void createFooterView(Context context, EmailModuleController controller) {
        // Inflated without a parent; onActivityCreated then hands it to the adapter with
        // setFooterView.
        footerView =
                (ConversationListFooterView) LayoutInflater.from(context)
                        .inflate(com.hihonor.email.R.layout.conversation_list_footer_view, null);
        footerView.setController(controller);
        footerView.setAccount(account);
        footerView.setFolder(folder);
    }

    /**
     * Return an {@link android.animation.Animator} for enter/exit search mode.
     *
     * @param duration          Animator duration.
     * @param isEnterAnimator   IS enter search animator or not.
     * @param resID             Return value range.
     * @return  Return ValueAnimator instance.
     */
    private Animator createIntAnimator(long duration, boolean isEnterAnimator, int resID) {
        // The third argument is used as the pixel end value of the margin, not as a resource id:
        // entering runs from 0 to that value, and exiting runs back to 0.
        int start;
        int end;
        if (isEnterAnimator) {
            start = 0;
            end = resID;
        } else {
            start = resID;
            end = 0;
        }
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.fast_out_slow_in));
        animator.setDuration(duration);
        // On every frame the animated value becomes the search view's start margin.
        animator.addUpdateListener(animation ->
                setViewMarginStart(searchTypeView, (int) animation.getAnimatedValue()));
        return animator;
    }

    final void setViewMarginStart(View view, int marginStart) {
        // The cast expects the view to sit in a FrameLayout; any other kind of layout params would
        // throw ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMarginStart(marginStart);
        view.setLayoutParams(layoutParams);
    }

    private void bindToolbarClicks(View toolbar) {
        // Each toolbar button that exists in the layout gets the shared listener; a button missing
        // from the layout is skipped.
        View discardView = toolbar.findViewById(com.hihonor.email.R.id.toolbar_discard_drafts_menu);
        if (discardView != null) {
            discardView.setOnClickListener(toolbarClickListener);
        }
        View markReadView = toolbar.findViewById(com.hihonor.email.R.id.toolbar_mark_read_menu);
        if (markReadView != null) {
            markReadView.setOnClickListener(toolbarClickListener);
        }
        View markUnreadView = toolbar.findViewById(com.hihonor.email.R.id.toolbar_mark_unread_menu);
        if (markUnreadView != null) {
            markUnreadView.setOnClickListener(toolbarClickListener);
        }
        View moveToView = toolbar.findViewById(com.hihonor.email.R.id.toolbar_move_to_menu);
        if (moveToView != null) {
            moveToView.setOnClickListener(toolbarClickListener);
        }
        View delView = toolbar.findViewById(com.hihonor.email.R.id.toolbar_delete_menu);
        if (delView != null) {
            delView.setOnClickListener(toolbarClickListener);
        }
        View selectAllView = toolbar.findViewById(com.hihonor.email.R.id.toolbar_select_all_menu);
        if (selectAllView != null) {
            selectAllView.setOnClickListener(toolbarClickListener);
        }
    }

    private Animator createCabIntAnimator(long duration, boolean isEnterAnimator, int resID) {
        // Animates the search view's padding on both sides. For each frame the padding is resID
        // minus the animated value, plus the toolbar's start padding.
        int start;
        int end;
        if (isEnterAnimator) {
            start = 0;
            end = resID;
        } else {
            start = resID;
            end = 0;
        }
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.fast_out_slow_in));
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            // Example with resID 40 and a toolbar padding of 24: entering starts at 40 + 24 and
            // ends at 0 + 24 on each side, and exiting goes back to 40 + 24.
            int paddingMargin = resID - (int) animation.getAnimatedValue();
            int paddingStart = hwToolbar.getPaddingStart();
            searchTypeView.setPadding(
                    paddingMargin + paddingStart, searchTypeView.getPaddingTop(),
                    paddingMargin + paddingStart, searchTypeView.getPaddingBottom());
        });
        return animator;
    }

    private void initOverScroll() {
        // Binds the over-scroll layout to the list and the search view first; only then are the
        // top over-scroll state and the appbar controller applied.
        overScrollLayout.initSettings(listView, searchTypeView);
        updateOverScrollState();
        overScrollLayout.setAppbarController(appbarController2);
    }

    private void setupSearchAnimation() {
        // Needs the views from onCreateView and the appbar controller from onCreate.
        // onActivityCreated calls it after both exist.
        if (emailModule == null) {
            return;
        }

        ViewGroup.LayoutParams params = searchTypeView.getLayoutParams();
        // The start margin is reset to 0 because the enter margin animator starts from 0.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMarginStart(0);
        }
        HwSearchAnimation.AnimationParams animParams = new HwSearchAnimation.AnimationParams(searchTypeView,
                animCover, null, backView, null);
        searchAnimation = new HwSearchAnimation(appbarController2, appbarController2.getAppbar(),
                animParams);
        // Both start callbacks run the same start handling and both end callbacks run the same end
        // handling, whether search is entered or left.
        searchAnimation.setAnimationCallBack(new HwSearchAnimation.AnimationCallBack() {

            @Override
            public void onEnterSearchStart() {
                onSearchMoveAnimationStart();
            }

            @Override
            public void onExitSearchStart() {
                onSearchMoveAnimationStart();
            }

            @Override
            public void onEnterSearchEnd() {
                onSearchMoveAnimationEnd();
            }

            @Override
            public void onExitSearchEnd() {
                onSearchMoveAnimationEnd();
            }
        });
    }

    private void setSearchTypeViewVisible(boolean isShow) {
        // With isShow false nothing changes. With true, the sub-tab top margin is set to 0, the
        // sub-tabs are shown, and the selected tab is made to match SearchHelper's search type.
        LogUtils.d(TAG, "setSearchTypViewVisble--->isShow = " + isShow);
        if (isShow) {
            int subTabWidgetHeight = 0;
            if (subTabWidget != null) {
                ViewGroup.LayoutParams layoutParams = subTabWidget.getLayoutParams();
                // Without margin layout params the method returns before any sub-tab change.
                if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
                    return;
                }
                ViewGroup.MarginLayoutParams subTabWidgetParams =
                        (ViewGroup.MarginLayoutParams) layoutParams;

                subTabWidgetParams.topMargin = 0;
                LogUtils.d(TAG, "setSearchTypViewVisble--->subTabWidgetParams.topMargin = "
                        + subTabWidgetParams.topMargin);
                subTabWidget.setLayoutParams(subTabWidgetParams);
                subTabWidget.setVisibility(View.VISIBLE);
                if (SearchHelper.getSearchType() != subTabWidget.getSelectedSubTabPostion()) {
                    subTabWidget.setSubTabSelected(SearchHelper.getSearchType());
                }
                subTabWidgetHeight = Utils.getSubtabHeight(getContext());
            }
            int searchStatusHeight = 0;
            if (searchStatusView != null && searchStatusView.getVisibility() == View.VISIBLE) {
                searchStatusHeight = getResources().getDimensionPixelSize(
                        com.hihonor.email.R.dimen.search_result_status_height);
            }
            int topPadding = subTabWidgetHeight + searchStatusHeight;
            LogUtils.d(TAG, "setSearchTypViewVisble--->set mListView.topMargin =  "
                    + topPadding);
        }
    }

    private void restoreSavedState(Bundle savedState) {
        // A null bundle, as on a first creation, leaves aggregationRelatedMode at its current
        // value.
        if (savedState != null) {
            if (savedState.containsKey(INT_AGGREGATION_RELATED_MODE)) {
                aggregationRelatedMode = savedState.getBoolean(INT_AGGREGATION_RELATED_MODE, false);
            }
            LogUtils.d(TAG,
                            "onCreate->savedInstanceState " +
                            "mIsAggregationRelatedMode:" + aggregationRelatedMode);
        }
    }

    private void updateSelectAllMenu(HwTextView actionItem) {
        Drawable drawable;
        int textRes;
        int colorRes;
        // When every row is selected the item switches to the checked icon, the deselect-all text
        // and the blue text color, so the next tap reads as deselect.
        if (!isAllItemsSelected()) {
            drawable = getContext().getDrawable(com.hihonor.email.R.drawable.ic_menu_selectall);
            textRes = com.hihonor.email.R.string.action_mode_select_all;
            colorRes = com.hihonor.email.R.color.toolbar_text_color;
        } else {
            drawable = getContext().getDrawable(com.hihonor.email.R.drawable.ic_menu_selectall_checked);
            textRes = com.hihonor.email.R.string.action_mode_deselect_all;
            colorRes = com.hihonor.email.R.color.magic_functional_blue;
        }
        actionItem.setTextColor(getContext().getColor(colorRes));
        actionItem.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        actionItem.setText(textRes);
    }

    private List<ConversationSpecialItemView> createSpecialItems(Context context,
            Bundle savedState) {
        // The list comes from ConversationListHelper and is copied into an immutable list.
        List<ConversationSpecialItemView> items = ImmutableList.copyOf(
                new ConversationListHelper().createSpecialItems(context, emailModule, account));

        if (items != null && !items.isEmpty()) {
            for (ConversationSpecialItemView specialItemView : items) {
                // Each special item starts its loader with the fragment's loader manager and the
                // saved state.
                specialItemView.initLoader(getLoaderManager(), savedState);
            }
        }
        return items;
    }

    private void initializeSubTabs() {
        // Runs on every view-mode change. The tabs are removed and added again, so their order
        // always follows the first four search_type_entries, and the resource array needs at least
        // four entries.
        if (subTabWidget == null) {
            LogUtils.w(TAG,
                    "initializeSubTabs ---> mSubTabWidget == NULL direct return");
            return;
        }
        subTabWidget.removeAllSubTabs();
        final CharSequence[] searchTypes = getContext().getResources()
                .getTextArray(com.hihonor.email.R.array.search_type_entries);
        HwSubTab subPluginTab = subTabWidget.newSubTab(searchTypes[0], this, null);
        subTabWidget.addSubTab(subPluginTab, false);
        subPluginTab = subTabWidget.newSubTab(searchTypes[1], this, null);
        subTabWidget.addSubTab(subPluginTab, false);
        subPluginTab = subTabWidget.newSubTab(searchTypes[2], this, null);
        subTabWidget.addSubTab(subPluginTab, false);
        subPluginTab = subTabWidget.newSubTab(searchTypes[3], this, null);
        subTabWidget.addSubTab(subPluginTab, false);
        // During a search the saved search type is selected and made current again; otherwise the
        // first tab is selected.
        if (SearchHelper.isSearchStarted()) {
            subTabWidget.setSubTabSelected(
                    SearchHelper.getSavedSearchType());
            SearchHelper.setSearchType(SearchHelper.getSavedSearchType());
        } else {
            subTabWidget.setSubTabSelected(
                    0);
        }
    }

    private void setSubTabViewSelected(int index, boolean isSelected) {
        // Changes only the selected look of the tab view at that index; the widget's own selected
        // position is left as it is.
        View view = subTabWidget.getSubTabContentView().getChildAt(index);
        if (view instanceof HwSubTabWidget.SubTabView) {
            view.setSelected(isSelected);
            LogUtils.i(TAG, "setSubTabViewSelected position=" + index + "isSelected="
                    + isSelected);
        } else {
            LogUtils.w(TAG,
                    "setSubTabViewSelected is not SubTabView");
        }
    }

    private Animator createAlphaAnimator(long duration, boolean isEnterAnimator) {
        // Fades the sub-tabs in when entering search. When exiting, the fade runs at half the
        // duration, for example 150 ms out of 300.
        float start = 0;
        float end = 1;
        if (!isEnterAnimator) {
            duration = duration / 2;
            start = 1;
            end = 0;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.fast_out_slow_in));
        animator.setDuration(duration);
        animator.addUpdateListener(animation ->
                subTabWidget.setAlpha((Float) animation.getAnimatedValue()));
        return animator;
    }

    private boolean isAnimatorRunning(Animator animator) {
        // A null animator counts as not running.
        return animator != null && animator.isRunning();
    }

    public static void setTimestampUpdateInterval(int newInterval) {
        // Static, so the new interval applies to every instance at its next refresh.
        timestampUpdateInterval = newInterval;
    }

    private boolean hasSelectedConversationNotRead(boolean isWxStyle) {
        // Outside chat style this always returns true, so the mark and move buttons depend only on
        // whether anything is selected. In chat style it is true when at least one selected
        // conversation is unread.
        if (!isWxStyle) {
            return true;
        }

        for (Conversation conversation : selectionSet.values()) {
            if (conversation.isUnread()) {
                return true;
            }
        }
        return false;
    }

    final void setViewMarginStartUnused() {
    }

    private boolean isAllItemsSelected() {
        // Compares the selection size with the cursor's row count; header and special rows are not
        // in the cursor, so they are never counted.
        ConversationCursor conversationCursor = getCursor2();
        return conversationCursor != null && selectionSet.size() ==
                conversationCursor.getCount();
    }

    final void updateBottomToolbar() {
        // Does nothing before onCreateView has found the toolbar.
        if (bottomToolbar == null) {
            return;
        }
        boolean isAnySelected = !selectionSet.isEmpty();
        // While the bar shows, the list ends above it, so its last row can be scrolled clear of it.
        listView.setPadding(0, listView.getPaddingTop(), 0, isAnySelected ? bottomToolbar.getLayoutParams().height : 0);
        HwTextView selectAll = (HwTextView) bottomToolbar.findViewById(com.hihonor.email.R.id.toolbar_select_all_menu);
        View markRead = bottomToolbar.findViewById(com.hihonor.email.R.id.toolbar_mark_read_menu);
        View markUnread = bottomToolbar.findViewById(com.hihonor.email.R.id.toolbar_mark_unread_menu);
        View discard = bottomToolbar.findViewById(com.hihonor.email.R.id.toolbar_discard_drafts_menu);
        View delete = bottomToolbar.findViewById(com.hihonor.email.R.id.toolbar_delete_menu);
        View moveTo = bottomToolbar.findViewById(com.hihonor.email.R.id.toolbar_move_to_menu);
        View lineView = bottomToolbar.findViewById(com.hihonor.email.R.id.toolbar_line_nova);
        if (lineView != null) {
            // The divider line color is set again on every update.
            lineView.setBackgroundColor(getActivity().getColor(com.hihonor.email.R.color.toolbar_line_nova));
        }

        EmailModuleController controller = emailModule.getEmailController();
        boolean isChatStyle =
                controller != null && controller.isChatStyle();
        // The value is true outside chat style, or in chat style when a selected conversation is
        // unread; it is passed on as the unread flag of the mark and move buttons.
        boolean isSelectedConversationRead = hasSelectedConversationNotRead(isChatStyle);
        updateSelectAllMenu(selectAll);
        updateMarkButtons(markRead, markUnread, isAnySelected, isSelectedConversationRead, isChatStyle);
        updateToolbarButtonVisibility(delete, discard, isAnySelected);
        updateFloatingActionVisibility(moveTo, isAnySelected, isSelectedConversationRead);
        LinearLayout bottomToolbars = (LinearLayout) bottomToolbar.findViewById(com.hihonor.email.R.id.toolbar_multi_select_menu);
        // Counts the visible buttons for the weight sum. Two visible buttons get a sum of 3.0 so
        // each takes one third of the bar; any other count uses the count itself, for example 4
        // buttons give 4.0.
        int childrenShown = 0;
        for (int i = 0; i < bottomToolbars.getChildCount(); i++) {
            if (bottomToolbars.getChildAt(i).getVisibility() == View.VISIBLE) {
                childrenShown++;
            }
        }
        float weightSum = (childrenShown == 2) ? 3.0f : childrenShown;
        bottomToolbars.setWeightSum(weightSum);
        // In PC cast mode the button row is forced visible.
        if (HwPCUtilsEx.isPcCastMode()) {
            bottomToolbars.setVisibility(View.VISIBLE);
        }
    }

    private boolean isOptionsViewShowing() {
        // True while some row has its swipe options open. Taps and long clicks then only close the
        // options.
        return listAdapter != null && listAdapter.hasOpenedItem();
    }

    private boolean shouldShowFloatingButton(EmailModuleController controller) {
        // The compose button is hidden for read-only protocols, in search and read-only modes,
        // over an empty inbox, and in selection mode. It is also hidden when the controller
        // reports that composing is not available.
        ViewMode mode = controller.getViewMode();
        if (account != null && EmailServiceUtils.isReadOnlyProtocol(account.getProtocol())) {
            return false;
        }
        if (mode.isInSearch() || mode.isInReadOnlyMode()) {
            return false;
        }
        if (folder != null && folder.isInbox() && emptyView != null
                && emptyView.getVisibility() == View.VISIBLE) {
            return false;
        }
        return !controller.isInSelectionMode() && controller.isComposeAvailable();
    }

    private boolean isPopupEnabled() {
        // Comes from the appbar tip preference, which showTipPopupWindow clears after it has shown
        // the tip.
        return MailPrefs.getInstance(getContext()).shouldShowAppbarTip();
    }

    private boolean shouldShowSearchSubTab(int mode) {
        // The sub-tabs are used in the search modes, and in a sub-folder when the module can go
        // back.
        return ViewMode.isSearchMode(mode)
                        || ViewMode.isSearchResultMode(mode) || (emailModule.canGoBack()
                        && ViewMode.isSubFolderMode(mode));
    }

    final boolean isAdapterSwiping() {
        // True while the adapter reports a swipe in progress; the selection observer uses it to
        // decide on a full list refresh.
        return listAdapter != null && listAdapter.isSwiping();
    }

    private void startEnterSearchAnimation(int marginStart, int btnWidth) {
        // A running enter animation is cancelled first, so two enter runs never overlap.
        if (isAnimatorRunning(enterSearchAnimator)) {
            enterSearchAnimator.cancel();
        }

        if (searchTypeView == null || searchAnimation == null) {
            LogUtils.w(TAG, "showEnterSearchAnimation -> mSearchTypeView or mHwSearchAnimation is null");
            return;
        }

        enterSearchAnimator = searchAnimation.getAnimator(true);
        if (enterSearchAnimator == null) {
            LogUtils.w(TAG, "showEnterSearchAnimation -> mMoveAnimation is null");
            return;
        }

        // The cover is shown but not clickable until the animation ends. From then on a tap on it
        // starts the exit animation.
        animCover.setVisibility(View.VISIBLE);
        setAnimCoverClickable(false);
        enterSearchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                setAnimCoverClickable(true);
            }
        });

        // The margin, padding, cover fade and sub-tab alpha animators all take the total duration
        // of the search animator and play together with it.
        long duration = enterSearchAnimator.getTotalDuration();
        Animator marginAnimator = createIntAnimator(duration, true, marginStart);
        Animator cabAnimator = createCabIntAnimator(duration, true, btnWidth);
        Animator fadeAnimator = createFadeAnimator(duration, true);
        Animator alphaAnimator = createAlphaAnimator(duration, true);
        AnimatorSet localAnimatorSet = new AnimatorSet();
        if (enterSearchAnimator != null) {
            localAnimatorSet.playTogether(enterSearchAnimator, marginAnimator, cabAnimator,
                    fadeAnimator, alphaAnimator);
            localAnimatorSet.start();
            LogUtils.i(TAG, "Run showEnterSearchAnimation set.");
        }
    }

    private boolean shouldShowSearchTip() {
        // The search tip applies only to a chat-history folder, in chat style, with the history
        // upgrade preference set.
        if ((folder == null) || !folder.isChatHistoryFolder()) {
            return false;
        }

        Preferences pref = Preferences.getInstance(getContext());
        EmailModuleController controller = emailModule.getEmailController();
        return controller != null && controller.isChatStyle() && pref.isUpgradeHistoryChatId();
    }

    private static void notifySearchService(SearchServiceProxy searchServiceProxy,
                                            Conversation conversation, int position) {
        searchServiceProxy.updateIndexValue("com.hihonor.email", conversation.docId, position);
    }

    private void startExitSearchAnimation(int marginStart, int searchBtnWidth) {
        if (searchTypeView == null) {
            LogUtils.w(TAG, "showExitSearchAnimation -> mSearchTypeView is null");
            return;
        }

        // Any running enter or exit run is cancelled and the search padding is reset before a new
        // exit animator is taken.
        cancelSearchAnimations();
        updateSearchPadding();
        searchAnimation.setStatusWithoutAnimator(true);
        exitSearchAnimator = searchAnimation.getAnimator(false);
        SearchView searchView = (SearchView) searchTypeView.findViewById(com.hihonor.email.R.id.search_layout);

        // Without an animator the end handling runs at once and the without-animator status is
        // cleared again.
        if (exitSearchAnimator == null) {
            onExitSearchAnimationEnd(searchView, searchBtnWidth);
            searchAnimation.setStatusWithoutAnimator(false);
            return;
        }

        exitSearchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                onExitSearchAnimationEnd(searchView, searchBtnWidth);
            }
        });

        // The margin, padding, fade and alpha animators run backwards over the exit animator's
        // total duration; the end handling is attached to the exit animator.
        long duration = exitSearchAnimator.getTotalDuration();
        Animator layoutMarginAnimator = createIntAnimator(duration, false, marginStart);
        Animator searchPaddingAnimator = createCabIntAnimator(duration, false, searchBtnWidth);
        Animator fadeAnimator = createFadeAnimator(duration, false);
        Animator alphaAnimator = createAlphaAnimator(duration, false);
        AnimatorSet localAnimatorSet = new AnimatorSet();
        if (exitSearchAnimator != null) {
            localAnimatorSet.playTogether(exitSearchAnimator, layoutMarginAnimator,
                    searchPaddingAnimator, fadeAnimator, alphaAnimator);
            localAnimatorSet.start();
            LogUtils.i(TAG, "Run exitSearchAnimation set.");
        }
    }

    private void showTipPopupWindow(View titleView, Context context) {
        try {
            // Shows the tip only while the preference allows it and the controller, when present,
            // allows tips. The preference is then cleared so the tip appears only once. Any
            // exception from showing is logged.
            if (!isPopupEnabled()) {
                return;
            }

            EmailModuleController controller = emailModule.getEmailController();
            if (controller != null && !controller.canShowTip()) {
                return;
            }

            tipPopupWindow.showAsDropDown(titleView, 0, context.getResources()
                    .getDimensionPixelSize(com.hihonor.email.R.dimen.magic_dimens_element_vertical_middle));
            MailPrefs.getInstance(getContext()).setShowAppbarTip(false);
        } catch (Exception e) {
            LogUtils.e(TAG, "fail to showPopupWindow:", e);
        }
    }

    private void updateFloatingButtonVisibility() {
        // Visibility follows shouldShowFloatingButton; without a controller or a button nothing
        // changes.
        EmailModuleController controller = emailModule.getEmailController();
        if (controller == null || composeButton == null) {
            LogUtils.w(TAG, "showOrHideFloatingButton controller or view is null");
            return;
        }

        composeButton.setVisibility(shouldShowFloatingButton(controller) ? View.VISIBLE : View.GONE);
    }

    public static EmailConversationListFragment newInstance(ConversationListContext listContext1) {
        // A null context leaves the arguments empty; onCreate then logs and returns early.
        final EmailConversationListFragment fragment = new EmailConversationListFragment();
        final Bundle args = new Bundle(1);
        if (listContext1 != null) {
            args.putBundle(ARG_CONVERSATION_LIST_CONTEXT, listContext1.toBundle());
        }
        fragment.setArguments(args);
        return fragment;
    }

    private void showSpinnerTip(View titleView) {
        final Context context = getContext();
        // Any earlier popup is dismissed first, so at most one tip window exists.
        if (tipPopupWindow != null) {
            tipPopupWindow.dismiss();
            tipPopupWindow = null;
        }

        tipPopupWindow = new HwPopupWindow(context);
        tipPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        tipPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(context).inflate(
                com.hihonor.email.R.layout.spinner_tip_pop, null);
        tipPopupWindow.setContentView(contentView);
        HwTextView tipText = (HwTextView) contentView.findViewById(com.hihonor.email.R.id.tip);
        tipText.setOnClickListener(view -> dismissPopupWindow());
        LinearLayout tipLayout = (LinearLayout) contentView.findViewById(com.hihonor.email.R.id.tip_layout);
        // In right-to-left layouts the tip layout gets the maximum start margin.
        if (CommonHelper.isDeviceUsingRtlLanguage(context)
                && (tipLayout.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            LinearLayout.LayoutParams tipLayoutParam = (LinearLayout.LayoutParams) tipLayout
                    .getLayoutParams();
            tipLayoutParam.setMarginStart(context.getResources().getDimensionPixelSize(
                    com.hihonor.email.R.dimen.magic_dimens_max_start));
            tipLayout.setLayoutParams(tipLayoutParam);
        }
        updateSearchTextMaxWidth(context, tipText);
        tipPopupWindow.setBackgroundDrawable(new ColorDrawable());
        tipPopupWindow.setOutsideTouchable(true);
        // Showing is posted to the title view so it runs from that view's message queue, after the
        // current call returns.
        titleView.post(() -> showTipPopupWindow(titleView, context));
    }

    private void updateNotchPadding() {
        NotchAdapterUtils.adaptNavigationBar(getActivity(), bottomToolbar);
    }

    private void showPopupWindowIfNeeded() {
        // A tip is shown only when the preference allows it and the action bar exists. The title
        // must be visible, and the activity must be neither finishing nor destroyed.
        if (!isPopupEnabled() || actionBarView2 == null) {
            return;
        }
        final View titleView = actionBarView2.getTitleView();
        if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
            final Activity currentActivity = getActivity();
            if (!currentActivity.isDestroyed() && !currentActivity.isFinishing()) {
                LogUtils.i(TAG, "Begin to showPopupWindow");
                showSpinnerTip(titleView);
                LogUtils.i(TAG, "End to showPopupWindow");
            }
        }
    }

    private void cancelSearchAnimations() {
        // Cancels whichever search animation is still running, so the next one starts from a
        // stopped state.
        if (isAnimatorRunning(exitSearchAnimator)) {
            LogUtils.w(TAG, "showExitSearchAnimation -> mExitSearchAnimation is running");
            exitSearchAnimator.cancel();
        }
        if (isAnimatorRunning(enterSearchAnimator)) {
            LogUtils.w(TAG, "showExitSearchAnimation -> mEnterSearchAnimation is running");
            enterSearchAnimator.cancel();
        }
    }

    private void openConversationOnDoubleClick(int position) {
        // Does nothing while a row's swipe options are open. Drafts and taps during multi-select
        // never open full screen.
        if (isOptionsViewShowing()) {
            return;
        }
        Conversation conversation = getConversation(position);
        if (conversation != null && !selectionSet.isActive() && !conversation.isDraft()) {
            EmailModuleController controller = emailModule.getEmailController();
            controller.setOpenedByDoubleClick(true);
            controller.enterFullScreen();
        }
    }

    private void onCursorUpdated() {
        // Stops when the adapter, the callbacks or the module are still missing, because the steps
        // below need all three.
        if (callbacks == null || listAdapter == null || emailModule == null) {
            LogUtils.i(TAG, "onCursorUpdated->stop cursor update");
            return;
        }
        ConversationCursor cursor = callbacks.getCursor();
        emailModule.getEmailController().refreshLayout();
        // When the cursor goes away while the adapter still holds one, the scroll position is
        // saved first, so it can be restored when rows come back.
        if (cursor == null && listAdapter.getCursor() != null) {
            saveLastScrolledPosition();
        }
        LogUtils.d(TAG, "onCursorUpdated->start swapcursor.");
        // An exception while swapping is logged; the steps below still run.
        try {
            listAdapter.swapCursor(cursor);
        } catch (Exception e) {
            LogUtils.e(TAG, "onCursorUpdated()-->Exception: ", e);
        }
        // No cursor gives hash 0, and the comparison below skips 0, so a missing cursor never
        // counts as the same cursor again.
        int newCursorHash = cursor == null ? 0 : cursor.hashCode();
        // The same cursor instance was swapped in again, so refresh the rows explicitly.
        if (lastCursorHash == newCursorHash && lastCursorHash != 0) {
            listAdapter.notifyDataSetChanged();
        }
        lastCursorHash = newCursorHash;
        if (cursor != null) {
            try {
                // A cursor with rows is marked loaded and the saved position is restored; an empty
                // cursor leaves both for a later update.
                if (cursor.getCount() > 0) {
                    cursor.markLoaded();
                    restoreLastScrolledPosition();
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "onCursorUpdated Unknown exception");
            }
        }
        Conversation conversation = callbacks.getCurrentConversation();
        // With no row checked in the list (-1), the callbacks' current conversation is handed to
        // the controller.
        if (listView.getCheckedItemPosition() == -1) {
            EmailModuleController controller = emailModule.getEmailController();
            if (controller != null) {
                controller.setCurrentConversation(conversation, true);
            }
        }
    }

    private void animateEnterCabMode() {
        // Where cab animations are off, the toolbar and the compose button switch at once.
        if (!HnUtility.isCabModeAnimationEnabled()) {
            LogUtils.i(TAG, "Current scene do not support cab mode enter animation");
            bottomToolbar.setVisibility(View.VISIBLE);
            composeButton.setVisibility(View.GONE);
            return;
        }
        LogUtils.i(TAG, "Start the enter cab mode animation");
        // The compose button zooms out only if it was visible; the toolbar then slides in from the
        // bottom.
        if (composeButton.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtil.loadAnimationWithVisibility(getActivity(),
                    com.hihonor.email.R.anim.zoom_in_disappear, composeButton, View.GONE);
            composeButton.startAnimation(animation);
        }
        Animation animation = AnimationUtil.loadAnimationWithVisibility(getActivity(),
                com.hihonor.email.R.anim.show_from_bottom, bottomToolbar, View.VISIBLE);
        bottomToolbar.setVisibility(View.VISIBLE);
        bottomToolbar.startAnimation(animation);
    }

    /**
     * check current folder is need sync
     */
    private void checkSyncStatus() {
        // Without a folder the pull-to-refresh indicator is finished and nothing else is checked.
        if (folder == null) {
            LogUtils.w(TAG, "CLF.checkSyncStatus() mFolder == null");
            conversationListView.onRefreshFinished();
            return;
        }

        // For a combined account the refresh finishes only when the folder is syncable and master
        // sync is on; otherwise the indicator stays.
        if (account.isCombinedAccount()) {
            if (Utils.isSyncableFolder(folder)
                    && HnUtils.isMasterSyncEnabled(emailModule.getActivity().getContentResolver())) {
                conversationListView.onRefreshFinished();
            }
        } else if (folder.isSyncing()) {
            LogUtils.i(TAG, "CLF.checkSyncStatus still syncing->-syncstatus-");
        } else {
            LogUtils.i(TAG, "CLF.checkSyncStatus done syncing->-syncstatus-");
            conversationListView.onRefreshFinished();
            // The footer status follows the cursor only outside search.
            if (footerView != null && !SearchHelper.isSearchStarted()) {
                footerView.updateStatus(getCursor2());
            }
        }
    }

    private void onFolderStatusUpdated() {
        LogUtils.d(TAG, "onFolderStatusUpdated.");
        checkSyncStatus();
        ConversationCursor conversationCursor = getCursor2();
        // Without a cursor the extras are Bundle.EMPTY, so the status read below is 0.
        Bundle extras = (conversationCursor != null)
                ? conversationCursor.getExtras() : Bundle.EMPTY;
        int status = 0;
        if (extras != null) {
            status = extras.getInt("cursor_status");
        }
        updateSearchResultHeader(conversationCursor);
        // During a search neither the empty view nor the progress view is shown, since the search
        // header covers that state.
        if (SearchHelper.isSearchStarted()) {
            setEmptyView(null);
            emptyView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        } else {
            updateEmptyViewState(conversationCursor);
            updateBottomToolbar();
        }

        // In lite mode the header is not updated; a delayed restore of the scroll position is
        // queued instead.
        if (HnUtils.isLiteMode()) {
            if (!handler.hasMessages(TO_RESTORE_POSITION)) {
                handler.sendEmptyMessageDelayed(TO_RESTORE_POSITION, 1000L);
            }
        } else {
            conversationListView.updateHeader(status, folder);
        }
        updateFloatingButtonVisibility();
    }

    private void animateExitCabMode() {
        // Where cab animations are off, the toolbar hides at once and the compose button comes
        // back if it should show.
        if (!HnUtility.isCabModeAnimationEnabled()) {
            LogUtils.i(TAG, "Current scene do not support cab mode exit animation");
            bottomToolbar.setVisibility(View.GONE);
            if (shouldShowFloatingButton(emailModule.getEmailController())) {
                composeButton.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The exit animation runs only from a visible toolbar.
        if (bottomToolbar.getVisibility() != View.VISIBLE) {
            LogUtils.w(TAG,
                    "The bottom bar status is not expected(VISIBLE), not to start exit animation");
            return;
        }
        LogUtils.i(TAG, "Start the exit cab mode animation");
        // The compose button zooms back in only when shouldShowFloatingButton allows it; the
        // toolbar then slides out to the bottom.
        if (shouldShowFloatingButton(emailModule.getEmailController())) {
            Animation animation = AnimationUtil.loadAnimationWithVisibility(getActivity(),
                    com.hihonor.email.R.anim.zoom_out_show, composeButton, View.VISIBLE);
            composeButton.startAnimation(animation);
        }
        Animation animation = AnimationUtil.loadAnimationWithVisibility(getActivity(),
                com.hihonor.email.R.anim.disappear_to_bottom, bottomToolbar, View.GONE);
        bottomToolbar.startAnimation(animation);
    }

    private void clearListCheckedItem() {
        // Clears the single checked row, if any.
        int checkedItemPosition = listView.getCheckedItemPosition();
        if (checkedItemPosition != -1) {
            listView.setItemChecked(checkedItemPosition, false);
        }
    }

    final void onFolderUpdated(Folder updatedFolder) {
        LogUtils.d(TAG,
                        "ListSaveRestore->onFolderUpdated->isOldFolderNull:"
                                + (folder == null) + "; isNewFolderNull:"
                                + (updatedFolder == null));
        // The field is set even to null before returning, so later code sees that there is no
        // folder.
        folder = updatedFolder;
        if (updatedFolder == null) {
            LogUtils.w(TAG,
                            "ListSaveRestore->onFolderUpdated->mFolder == null, return directly.");
            return;
        }

        // The new folder is passed to the adapter, the footer and the action bar, and an invalid
        // folder is reported to the error listener.
        listAdapter.setFolder(updatedFolder);
        if (footerView != null) {
            footerView.setFolder(folder);
        }
        if (!folder.isValid()) {
            errorListener.onFolderError(folder, false);
        }
        if (actionBarView2 != null) {
            actionBarView2.setFolder(folder);
        }
        LogUtils.d(TAG,
                        "onFolderUpdated->start onFolderStatusUpdated->-syncstatus-");
        // Sync status and empty view follow the new folder; the item view model and the
        // over-scroll state are updated after that.
        onFolderStatusUpdated();
        ConversationItemViewModel.onFolderChanged(folder);
        updateOverScrollState();
    }

    private void updateEmptyViewState(ConversationCursor cursor) {
        // No cursor yet, or an empty cursor with the search tip due: the progress view stands in
        // as the empty view and the appbar is collapsed and deactivated.
        if (cursor == null || (cursor.getCount() == 0 && shouldShowSearchTip())) {
            LogUtils.i(TAG,
                            "onFolderStatusUpdated cursor is null, show the loading ProgressBar");
            setEmptyView(progressView);
            emptyView.setVisibility(View.GONE);
            appbarController2.setExpanded(false, false);
            appbarController2.setActived(false);
        } else if (!cursor.isClosed() && cursor.getCount() == 0) {
            progressView.setVisibility(View.GONE);
            emptyView.checkViews(this,
                    folder != null && folder.isInbox(),
                    account != null && account.needsSecurityUpdate());
            updateEmptyViewTranslation();
            if (emailModule.getEmailController() != null
                    && emailModule.getEmailController().isAppbarLinkageEnabled(getResources())
                    && !appbarController2.isActived()) {
                appbarController2.setExpanded(true, false);
                appbarController2.setActived(true);
            }
            setEmptyView(emptyView);
        } else {
            // A cursor with rows, or a closed one: the appbar is activated unless
            // linkageInitialized is set. It is expanded only on tablets.
            EmailModuleController controller = emailModule.getEmailController();
            if (!linkageInitialized && controller != null && controller.isAppbarLinkageEnabled(getResources())
                        && !appbarController2.isActived()) {
                if (Utils.isTabletSizeFlag()) {
                    appbarController2.setExpanded(true, false);
                }
                appbarController2.setActived(true);
            }
        }
    }

    private void clearItemAnimations() {
        // Only the item views currently on screen are marked, so each clears its own animation.
        if (!HnUtility.isCabModeAnimationEnabled()) {
            LogUtils.i(TAG,
                    "Current scene do not support cab mode animation," +
                    " no unexpected animation to process");
            return;
        }

        if (listView != null) {
            // Child indices start at the first visible position; for example, when rows 5 to 9 are
            // visible, child 0 is row 5.
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            for (int i = first; i <= last; i++) {
                View child = listView.getChildAt(i - first);
                if (child instanceof EmailSwipeLayout) {
                    ConversationItemView itemView = ((EmailSwipeLayout) child)
                            .getConversationItemView();
                    if (itemView != null) {
                        itemView.setIsNeedToClearAnim(true);
                    }
                }
            }
        }
    }

    private void updateEmptyViewTranslation() {
        // During a pull-to-refresh the empty view is left where it is.
        if (isRefreshing) {
            LogUtils.i(TAG,
                    "Do not update empty view when refreshing");
            return;
        }
        Resources res = getResources();
        // In landscape the empty view is not shifted. In portrait it moves up by the appbar's
        // spare height, for example 56 − 200 = −144 px. With collaboration on it moves up by the
        // status bar height as well.
        if (HnUtils.isOrientationLandscape(res)) {
            emptyView.setTranslationY(0);
        } else {
            int offset = HnUtility.isCollaborationEnabled() ? -Utils.getStatusBarHeight(getActivity()) : 0;
            emptyView.setTranslationY(offset + appbarController2.getMinVisibleHeight()
                    - appbarController2.getMaxVisibleHeight());
        }
    }

    private void dismissPopupWindow() {
        if (tipPopupWindow != null && tipPopupWindow.isShowing()) {
            LogUtils.i(TAG, "dismiss mPopupWindow");
            tipPopupWindow.dismiss();
        }
    }

    private void updateHalfTransparentCover(int newMode) {
        EmailModuleController controller = emailModule.getEmailController();
        LogUtils.d(TAG, "updateHalfTransparentCoverVisibiliy->" + ViewMode.isSearchMode(newMode));
        // The half-transparent cover is visible only in search mode.
        controller.setHalfTransparentCoverVisible(ViewMode.isSearchMode(newMode));
    }

    private void handleDoubleClick(int position) {
        // Double clicks are tracked only while accessibility is off.
        if (!HnUtils.isAccessibilityEnabled(getContext())) {
            long currentTime = System.currentTimeMillis();
            // Example: a tap on row 3 at 1000 ms is stored; a second tap on row 3 at 1400 ms is
            // 400 ms later, within 500, so it opens the conversation and clears the state. A tap
            // on another row would only be stored.
            if (currentTime - lastClickTime <= TOUCH_INTERVAL && lastClickedPosition == position) {
                lastClickTime = 0L;
                lastClickedPosition = -1;
                openConversationOnDoubleClick(position);
            } else {
                lastClickTime = currentTime;
                lastClickedPosition = position;
            }
        }
    }

    final void resetAllItemCheckBox() {
        // Unchecks only the visible rows; rows scrolled off screen get their state when the
        // adapter binds them.
        if (listView != null) {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            LogUtils.d(TAG, "resetAllItemCheckBox->first =" + first + "  last =" + last);
            for (int i = first; i <= last; i++) {
                View child = listView.getChildAt(i - first);
                if (child instanceof EmailSwipeLayout) {
                    ConversationItemView itemView = ((EmailSwipeLayout) child).getConversationItemView();
                    if (itemView != null) {
                        itemView.setChecked(false);
                    }
                }
            }
        }
    }

    private void updateSearchResultHeader(ConversationCursor cursor) {
        if (emailModule == null) {
            LogUtils.w(TAG,
                    "updateSearchResultHeader:mEmailModule is null");
            return;
        }
        // Outside a search, or without a cursor, the status row is hidden.
        if (cursor == null || !SearchHelper.isSearchStarted()) {
            setSearchStatusViewVisibility(false);
            return;
        }
        // An empty query hides the row; otherwise the row shows the plural text with the total
        // message count of all rows.
        if (TextUtils.isEmpty(SearchHelper.getQuery())) {
            hideSearchStatusViewForEmptyQuery();
            LogUtils.d(TAG,
                            "updateSearchResultHeader->query is empty.");
        } else {
            setSearchStatusViewVisibility(true);
            int count = getTotalConversationCount(cursor);
            String headerText = String.format(Locale.getDefault(),
                    getResources().getQuantityString(
                            com.hihonor.email.R.plurals.search_result_header_title, count),
                    count);
            searchStatusText.setText(headerText);
        }
    }

    final void onSearchMoveAnimationEnd() {
        // At the end of either search transition the search view and back view are hidden and the
        // action bar restores its navigation.
        if (searchTypeView == null || backView == null || actionBarView2 == null) {
            LogUtils.w(TAG, "searchMoveAnimationEnd -> mSearchTypeView or mBackView or mActionBarView is empty.");
            return;
        }

        searchTypeView.setVisibility(View.GONE);
        backView.setVisibility(View.GONE);
        actionBarView2.setNavigationDisplayOptions();

        if (hwToolbar == null || animCover == null) {
            LogUtils.w(TAG, "searchMoveAnimationEnd -> mActionBar or mHwToolbar or mAnimCover is empty.");
            return;
        }
        // The toolbar's parent and the cover get full opacity again; the action bar then expands
        // its own search, and the cover can take taps again.
        ViewParent parent = hwToolbar.getParent();
        if (parent instanceof View) {
            ((View) parent).setAlpha(1);
        }
        animCover.setAlpha(1);
        actionBarView2.expandSearch();
        setAnimCoverClickable(true);
    }

    /**
     * Restore the last position or open conversation
     */
    private void restoreLastScrolledPosition() {
        LogUtils.d(TAG, "ListSaveRestore->restoreLastScrolledPosition");
        // Tries once per fragment and only with a folder list URI. The saved state is looked up by
        // the URI string and the fragment tag, which are the same key saveLastScrolledPosition
        // writes.
        if (!scrollPositionRestored && folder != null && folder.conversationListUri != null) {
            LogUtils.d(TAG,
                    "ListSaveRestore->restoreLastScrolledPosition, !mIsScrollPositionRestored && mFolder != null");
            String listKey = folder.conversationListUri.toString();
            Parcelable savedState = emailModule.getConversationListCallbacks()
                    .loadParcelable(listKey, getTag());
            if (savedState != null) {
                LogUtils.d(TAG,
                        "ListSaveRestore->restoreLastScrolledPosition, restore list,savedState:" + savedState);
                listView.onRestoreInstanceState(savedState);
            } else {
                LogUtils.d(TAG,
                        "ListSaveRestore->restoreLastScrolledPosition check if from conversation to list.");
            }
            // Set even when nothing was saved, so a later call cannot move the list the user has
            // scrolled.
            scrollPositionRestored = true;
        }
    }

    private void updateOverScrollState() {
        // Does nothing before the over-scroll layout is found.
        if (overScrollLayout != null) {
            overScrollLayout.updateTopOverScrollEnableState(emailModule, folder);
        }
    }

    final void onSearchMoveAnimationStart() {
        // The sub-tabs are shown before any check, so they appear even if the method then returns
        // early.
        subTabWidget.setVisibility(View.VISIBLE);
        if (backView == null || hwToolbar == null) {
            LogUtils.w(TAG, "searchMoveAnimationStart -> mBackView or mHwToolbar is null");
            return;
        }

        // On notch screens the back button margin and the search view's relative padding are
        // adjusted to the toolbar's padding.
        if (NotchAdapterUtils.shouldAdaptNotch()) {
            updateNotchMargin();
            searchTypeView.setPaddingRelative(hwToolbar.getPaddingStart(),
                    searchTypeView.getPaddingTop(),
                    hwToolbar.getPaddingEnd(),
                    searchTypeView.getPaddingBottom());
        }
        if (actionBarView2 != null && searchAnimation.isAppbarExpandable()) {
            actionBarView2.setTitleDisplayOptions();
        }

        // The back button is made as tall as the toolbar.
        ViewGroup.LayoutParams params = backView.getLayoutParams();
        params.height = hwToolbar.getHeight();
        backView.setLayoutParams(params);
    }

    final void onExitSearchAnimationEnd(SearchView searchView, int cabHeight) {
        // The second argument is used as the search view's start and end padding; searchTypeView's
        // own padding returns to 0 after the padding animator has run.
        if (searchView == null || subTabWidget == null || animCover == null) {
            LogUtils.w(TAG,
                            "exitSearchAnimationEnd -> searchView or mSubTabWidget or mAnimCover is null");
            return;
        }
        searchView.setPaddingRelative(cabHeight, 0, cabHeight, 0);
        subTabWidget.setVisibility(View.GONE);
        animCover.setVisibility(View.GONE);
        searchTypeView.enableSearch();
        searchTypeView.setPaddingRelative(0, searchTypeView.getPaddingTop(),
                0, searchTypeView.getPaddingBottom());
    }

    private void saveLastScrolledPosition() {
        // Saves the list state under the folder's list URI and the fragment tag. This is skipped
        // when there is no folder, no URI or no adapter cursor, and an exception from the
        // callbacks is logged.
        if (folder != null && folder.conversationListUri != null && listAdapter.getCursor() != null) {
            Parcelable savedState = listView.onSaveInstanceState();
            LogUtils.d(TAG,
                    "ListSaveRestore->saveLastScrolledPosition->savedState:" + savedState);
            try {
                emailModule.getConversationListCallbacks()
                        .saveState(folder.conversationListUri.toString(), savedState, getTag());
            } catch (Exception e) {
                LogUtils.w(TAG,
                        "ListSaveRestore->saveLastScrolledPosition, Unknown exception");
            }
            return;
        }
        LogUtils.w(TAG,
                "ListSaveRestore->saveLastScrolledPosition-> mListAdapter.getCursor() is null or mFolder is null or mFolder.conversationListUri is null, return directly.");
    }

    /**
     * Send a message to clear notification, if is necessary.
     */
    private void sendClearNotificationMsg() {
        LogUtils.i(TAG,
                        "sendClearNotificationMsg->clear notifications if need");
        // Runs on each resume for the current account.
        NotificationUtils.sendClearNotification(account);
    }

    private void initMarginStart() {
        // Read once from the inflated layout, before any animation has changed the margin.
        ViewGroup.LayoutParams layoutParams = backView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginStart = ((ViewGroup.MarginLayoutParams) layoutParams).getMarginStart();
        }
    }

    final void updateSelectedCountTitle(int count) {
        // Announces the count only when it is non-zero and changed; for example counts 1, 1, 2
        // announce "1" and then "2".
        if (count != 0 && count != lastSelectedCount) {
            lastSelectedCount = count;
            Context context = getContext();
            HnUtils.sendTalkBackEvent(context.getApplicationContext(),
                    HnUtils.joinWithSpace(
                            context.getString(com.hihonor.email.R.string.message_multiselection_actionbar_selected),
                            Integer.toString(count)));
        }
    }

    private Conversation getConversation(int position) {
        // Returns null when the row is not a conversation row or the cursor throws while reading
        // it.
        ConversationCursor cursor = getConversationCursor(position);
        if (cursor != null) {
            try {
                return cursor.getConversation();
            } catch (CursorIndexOutOfBoundsException ex) {
                LogUtils.i(TAG, "CursorIndexOutOfBoundsException:" + ex.getMessage());
            } catch (ArrayIndexOutOfBoundsException ex) {
                LogUtils.i(TAG, "ArrayIndexOutOfBoundsException:" + ex.getMessage());
            }
        }
        return null;
    }

    private ConversationCursor getConversationCursor(int position) {
        Object item;
        try {
            // Any exception from the adapter is logged and treated as no item.
            item = getListAdapter().getItem(position);
        } catch (Exception e) {
            LogUtils.e(TAG,
                            "getConversationCursor->Exception ex: ", e);
            item = null;
        }
        ConversationCursor conversationCursor;
        // Only items that are ConversationCursor with a non-negative position count; other rows,
        // such as headers, special items or the footer, give null.
        if (item instanceof ConversationCursor) {
            conversationCursor = (ConversationCursor) item;
        } else {
            LogUtils.e(TAG,
                            "getConversation->this item is not ConversationCursor position="
                                    + position);
            conversationCursor = null;
        }
        if (conversationCursor != null && conversationCursor.getPosition() >= 0) {
            return conversationCursor;
        }
        LogUtils.e(TAG,
                        "unable to open conv at cursor pos=%s cursor=%s getPositionOffset=%s",
                        position, conversationCursor,
                        getListAdapter().getPositionOffset(position));
        return null;
    }

    final void setAnimCoverClickable(boolean isClickable) {
        // A clickable cover runs the exit search animation on tap. A non-clickable cover drops its
        // listener, so taps during the enter animation do nothing.
        animCover.setClickable(isClickable);
        if (isClickable) {
            animCover.setOnClickListener(view -> showBackSearchAnimation());
        } else {
            animCover.setOnClickListener(null);
        }
    }

    final ConversationCursor getCursor2() {
        // Null until onActivityCreated has set the callbacks.
        return callbacks != null ? callbacks.getCursor() : null;
    }

    private Animator createFadeAnimator(long duration, boolean isEnterAnimator) {
        // Fades the cover in or out over the full duration; unlike the sub-tab alpha animator,
        // exiting is not shortened.
        float start = 0;
        float end = 1;
        if (!isEnterAnimator) {
            start = 1;
            end = 0;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.fast_out_slow_in));
        animator.setDuration(duration);
        animator.addUpdateListener(animation ->
                animCover.setAlpha((Float) animation.getAnimatedValue()));
        return animator;
    }

    private int getViewMode() {
        // Returns 0 when there is no controller.
        EmailModuleController controller = emailModule.getEmailController();
        if (controller == null) {
            return 0;
        }
        return controller.getViewMode().getMode();
    }

    private void updateNotchMargin() {
        // Sets the back button's start margin to the toolbar's start padding plus marginStart.
        ViewGroup.LayoutParams layoutParams = backView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            int marginStartPlus = hwToolbar.getPaddingStart() + marginStart;
            ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(marginStartPlus);
        }
    }

    private static int getChoiceModeSingle() {
        return ListView.CHOICE_MODE_SINGLE;
    }

    private void setChoiceMode2(int choiceMode) {
        listView.setChoiceMode(choiceMode);
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public void enableAggregationMode() {
        aggregationRelatedMode = true;
    }

    public SearchTypeView getSearchTypeView() {
        return searchTypeView;
    }

    public int getCheckedItemPosition2() {
        // Returns -1, the list's value for no checked row, when there is no list yet.
        return listView != null ? listView.getCheckedItemPosition() : -1;
    }

    void setOverScrollInterceptEnabled(boolean enabled) {
        // Passes the flag on to the over-scroll layout; before it exists nothing happens.
        if (overScrollLayout != null) {
            overScrollLayout.setDisallowInterceptTouchEvent(enabled);
        }
    }

    void handleDelayOpenFirstMessage() {
        // Opens the first conversation, whose list position is the header count plus 0, marking
        // the open as delayed.
        LogUtils.d(TAG, "padissue->handleDelayOpenFirstMessage");
        ConversationCursor cursor = getCursor2();
        if (cursor != null && cursor.getCount() > 0) {
            LogUtils.d(TAG, "padissue->handleDelayOpenFirstMessage-cursor.getCount():" +
                    cursor.getCount());
            int firstMessagePosition = 0;
            int position = getListAdapter().getHeaderCount() + firstMessagePosition;
            LogUtils.d(TAG, "padissue->handleDelayOpenFirstMessage-position:" + position);
            emailModule.getEmailController().setOpenMessageDelayed(true);
            // In split mode the id that viewConversationAt stored on the activity is compared with
            // the first conversation's id. For example, stored 42 and first id 42 give true; a
            // missing conversation gives -1.
            if (ViewMode.isSplitMode(getViewMode())) {
                long folderId = activity.getFolderId();
                Conversation conversation = getConversation(position);
                long conversationId = (conversation == null) ? -1L : conversation.id;
                viewConversationAt(position, folderId == conversationId);
            } else {
                viewConversation3(position);
            }
            return;
        }
        LogUtils.w(TAG, "padissue->handleDelayOpenFirstMessage->cursor == null || cursor.getCount() <=0");
    }

    void handleDelayOpenTargetMessage(long conversationId) {
        // Opens the conversation with the given id unless it is already current. An id the cursor
        // does not hold (negative position) opens nothing.
        LogUtils.d(TAG, "deleteissue->handleDelayOpenTargetMessage");
        ConversationCursor cursor = getCursor2();
        if (cursor != null && cursor.getCount() > 0) {
            EmailModuleController controller = emailModule.getEmailController();
            if (controller.getCurrentConversation(false) != null
                    && controller.getCurrentConversation(false).id == conversationId) {
                LogUtils.w(TAG, "deleteissue->handleDelayOpenTargetMessage->dest conversation id is the same whit current conversation id;");
            } else {
                int cursorPosition = cursor.getConversationPosition(conversationId);
                LogUtils.d(TAG, "deleteissue->handleDelayOpenTargetMessage:cursorPosition:" + cursorPosition + ";conversationId:" + conversationId);
                if (cursorPosition >= 0) {
                    // Cursor position 3 with 2 header rows gives list position 5.
                    int position = cursorPosition + getListAdapter().getHeaderCount();
                    LogUtils.d(TAG, "deleteissue->handleDelayOpenTargetMessage-position:" + position);
                    controller.setOpenMessageDelayed(true);
                    viewConversation3(position);
                }
            }
        } else {
            LogUtils.w(TAG, "deleteissue->handleDelayOpenTargetMessage->cursor == null || cursor.getCount() <=0");
        }
    }

    public void refreshFooter() {
        // Does nothing before the footer exists.
        if (footerView != null) {
            footerView.refresh();
        }
    }

    void setScrollTopEnabled(boolean enable) {
        // Passed on to the list once it exists.
        if (listView != null) {
            listView.setScrollTopEnable(enable);
        }
    }

    /**
     * set titile and status sub tab
     */
    public void setSearchStatusViewVisibility(boolean isShow) {
        if (getResources() == null) {
            SearchHelper.logWarn(TAG,
                "setSearchStatusViewVisibility->res is null.");
            return;
        }

        LogUtils.d(TAG,
                        "setSearchStatusViewVisibility---> isShow = " + isShow);
        // The sub-tabs are kept unless the previous mode was a search result and the current mode
        // is the list or split mode. When kept, they are shown either because isShow is true or
        // because they are already visible, and their tab follows the search type.
        int previousMode = getSelectedCount();
        int viewMode = getViewMode();
        boolean isSearchResult = ViewMode.isSearchResultMode(previousMode);
        boolean isSearchTab = ViewMode.isConversationListMode(viewMode) ||
                ViewMode.isSplitMode(viewMode);
        int subTabWidgetHeight = 0;
        if (!(isSearchResult && isSearchTab) && subTabWidget != null
                && (isShow || subTabWidget.getVisibility() == View.VISIBLE)) {
            subTabWidget.setVisibility(View.VISIBLE);
            if (SearchHelper.getSearchType()
                    != subTabWidget.getSelectedSubTabPostion()) {
                subTabWidget
                        .setSubTabSelected(SearchHelper.getSearchType());
            }
            subTabWidgetHeight = Utils.getSubtabHeight(getContext());
        }
        LogUtils.d(TAG,
                        "setSearchStatusViewVisibility---> subTabWidgetHeight = "
                                + subTabWidgetHeight);

        // The status row sits right below the sub-tabs, so its top margin is the sub-tab height,
        // or 0 when they are not shown.
        if (searchStatusView != null) {
            ViewGroup.LayoutParams searchStatusViewParams = searchStatusView
                    .getLayoutParams();
            if (!(searchStatusViewParams instanceof ViewGroup.MarginLayoutParams)) {
                return;
            }
            ViewGroup.MarginLayoutParams searchStatusLayoutParams = (ViewGroup.MarginLayoutParams) searchStatusViewParams;
            searchStatusLayoutParams.topMargin = subTabWidgetHeight;
            LogUtils.d(TAG,
                            "setSearchStatusViewVisibility--->searchStatusLayoutParams.topMargin = "
                                    + searchStatusLayoutParams.topMargin);
            searchStatusView.setLayoutParams(searchStatusLayoutParams);
            searchStatusView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        // A swipe-locked list reserves only the sub-tab height, otherwise the search container
        // height. A visible status row adds its own height, for example 56 + 32 = 88 px.
        int searchContainerHeight = getResources().getDimensionPixelSize(
                com.hihonor.email.R.dimen.search_container_height);
        int topPadding = listView.isSwipeLocked() ? subTabWidgetHeight : searchContainerHeight;
        if (searchStatusView != null
                && searchStatusView.getVisibility() == View.VISIBLE) {
            topPadding += (int) getResources().getDimension(
                    com.hihonor.email.R.dimen.search_result_status_height);
        }
        listView.setTopPadding(topPadding);
    }

    public void setSelected(int position, boolean moveCursor) {
        // The position is a cursor position; the header count is added before checking, so 3 with
        // 2 headers checks list row 5.
        if (listView.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
            LogUtils.d(TAG,
                    "ListSaveRestore->setSelected->ListView.CHOICE_MODE_NONE return directly.");
            return;
        }
        setRawSelected(position + getListAdapter().getHeaderCount(),
                moveCursor);
    }

    public boolean isSwipeActive() {
        // Reports whether the list is scrolling; false before the list exists.
        return listView != null && listView.isScrolling();
    }

    /**
     * Determine whether show the footer view
     *
     * @param cursor
     *            the email cursor
     * @return whether show footer view
     */
    boolean shouldShowFooter(ConversationCursor cursor) {
        // No footer when it does not exist, in aggregation mode, or for folders with capability
        // flag 8. The footer itself must also allow it for this cursor.
        if (footerView == null) {
            return false;
        }

        if (aggregationRelatedMode) {
            return false;
        }

        return footerView.canShowFooter(cursor) && folder != null && !folder.supportsCapability(8);
    }

    public void startEnterSearchAnimation() {
        // The start margin is the left-right margin dimension plus the back button width. The
        // button width comes from the search view's end padding.
        if (backView == null || searchTypeView == null || searchAnimation == null) {
            LogUtils.w(TAG, "showEnterSearchAnimation() -> view is null.");
            return;
        }

        int marginStart = (int) getResources().getDimension(
                com.hihonor.email.R.dimen.search_result_margin_left_right)
                + backView.getLayoutParams().width;
        SearchView searchView = (SearchView) searchTypeView.findViewById(com.hihonor.email.R.id.search_layout);
        int btnWidth = searchView.getPaddingEnd();

        // The appbar may expand with the animation only while it is active.
        searchAnimation.setAppbarExpandable(appbarController2.isActived());
        EmailModuleController controller = emailModule.getEmailController();
        if (controller == null) {
            startEnterSearchAnimation(marginStart, btnWidth);
            return;
        }

        // With a controller, its cover is prepared and used, and the animation is skipped when
        // there is none. Without a controller the cover found so far is used.
        animCover = controller.getAnimCover();
        if (animCover == null) {
            LogUtils.w(TAG, "showEnterSearchAnimation() -> mAnimCover is null");
            return;
        }

        controller.prepareAnimCover();
        startEnterSearchAnimation(marginStart, btnWidth);
    }

    public void showBackSearchAnimation() {
        if (backView == null || searchTypeView == null || searchAnimation == null) {
            LogUtils.w(TAG, "showBackSearchAnimation() -> view is null.");
            return;
        }

        // The controller's cover replaces the current one when a controller exists; the exit is
        // skipped without a cover.
        EmailModuleController controller = emailModule.getEmailController();
        if (controller != null) {
            animCover = controller.getAnimCover();
        }
        if (animCover == null) {
            LogUtils.w(TAG, "showExitSearchAnimation() -> mAnimCover is null");
            return;
        }
        // Expanding and transforming together both follow whether the appbar is active; the margin
        // and padding values are computed as in the enter animation.
        searchAnimation.setAppbarExpandable(appbarController2.isActived());
        searchAnimation.setTransformTogetherEnabled(appbarController2.isActived());
        int marginStart = (int) getResources().getDimension(com.hihonor.email.R.dimen.search_result_margin_left_right)
                + backView.getLayoutParams().width;
        SearchView searchView = (SearchView) searchTypeView.findViewById(com.hihonor.email.R.id.search_layout);
        startExitSearchAnimation(marginStart, searchView.getPaddingEnd());
    }

    @Override
    public void onViewModeChanged(int mode) {
        // Runs once from onActivityCreated for the current mode and then for each mode change.
        LogUtils.i(TAG, "onViewModeChanged newMode = %s", mode);
        if (actionBarView2 != null) {
            actionBarView2.setViewMode(mode);
        }
        initializeSubTabs();
        updateHalfTransparentCover(mode);
        // In single-list mode no row stays checked.
        if (ViewMode.isSingleListMode(mode)) {
            clearListCheckedItem();
        }
        updateBottomToolbar();
        setSearchTypeViewVisible(shouldShowSearchSubTab(mode));
        listView.setMode(mode);
        // In mode value 7 any open swipe items are closed.
        if (mode == 7) {
            closeAllSwipeItems();
        }
        updateFloatingButtonVisibility();
        updateOverScrollState();
    }

    @Override
    public void onScrollingChanged(boolean isScrolling) {
        // Each scroll start loads more conversations, when load-more is allowed and the list's
        // sync is open.
        EmailModuleController controller = emailModule.getEmailController();
        if (controller != null && isScrolling && !controller.getViewMode().isLoadMoreDisabled()
                && listView.isSyncOpen()) {
            controller.loadMoreConversations();
        }
    }

    void updateCabModeState(boolean isEnterCabMode) {
        // The toolbar shows the cab state first, and pending item animations are marked to clear
        // before the switch.
        if (actionBarView2 != null) {
            actionBarView2.updateToolbarForCab(isEnterCabMode);
            actionBarView2.updateDisplayOptions();
        }
        clearItemAnimations();
        // Entering cab mode turns search off, clears the checked row and stops row checking, then
        // animates in the toolbar. Leaving turns search on and restores single choice, then
        // animates out.
        if (isEnterCabMode) {
            searchTypeView.disableSearch();
            exitMultiSelectMode();
            animateEnterCabMode();
        } else {
            searchTypeView.enableSearch();
            resetChoiceMode();
            // When the module can go back, search padding is set again after the current pass
            // through the handler.
            if (emailModule.canGoBack()) {
                handler.post(this::updateSearchPadding);
            }
            animateExitCabMode();
        }
        updateOverScrollState();
        // The check box area becomes a touch inset only in cab mode; the header count tells the
        // layout which rows to skip.
        overScrollLayout.setCheckboxAreaAsTouchInset(listView, isEnterCabMode,
                listAdapter != null ? listAdapter.getHeaderCount() : 0,
                isEnterCabMode);
    }

    public void onConversationListStatusUpdated() {
        // Called for every cursor change by the cursor observer. The cursor is swapped first, then
        // sync and empty state, toolbar padding, footer and search container follow the new data.
        onCursorUpdated();
        LogUtils.d(TAG,
                        "onConversationListStatusUpdated->start onFolderStatusUpdated->-syncstatus-");
        onFolderStatusUpdated();
        if (actionBarView2 != null) {
            // The padding mode is 2 when the module can go back and 1 otherwise.
            int paddingMode = emailModule.canGoBack() ? 2 : 1;
            actionBarView2.updateToolbarPadding(false, paddingMode);
        }
        ConversationCursor cursor = emailModule.getEmailController().getCursor();
        listAdapter.setShowFooter(shouldShowFooter(cursor));
        searchTypeView.updateVisibility();
        // The search container is refreshed only when its visibility and the list's top padding
        // disagree, that is, a shown container with 0 padding or a hidden one with padding.
        if ((searchTypeView.getVisibility() == View.VISIBLE && listView.getPaddingTop() == 0)
                || (searchTypeView.getVisibility() == View.GONE &&
                listView.getPaddingTop() != 0)) {
            listView.updateSearchContainer();
        }
        conversationListView.updateStatus(cursor);
    }

    protected void refreshListView() {
        // Shows the sync status of the list view.
        conversationListView.showSyncStatus();
    }

    @Override
    public int getLinkageViewHeight() {
        return appbarController2.getAppbar().getHeight();
    }

    @Override
    public int getLinkageViewState() {
        return appbarController2.getExpandedStatus();
    }

    @Override
    public boolean hasLinkageView() {
        return appbarController2.isActived();
    }

    public void stopStarAnimations(boolean isStop) {
        // Passes the flag to the star animation of each visible row.
        if (listView == null) {
            return;
        }
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        for (int i = first; i <= last; i++) {
            View child = listView.getChildAt(i - first);
            if (child instanceof EmailSwipeLayout) {
                ConversationItemView itemView = ((EmailSwipeLayout) child).getConversationItemView();
                if (itemView != null) {
                    itemView.stopCurrentItemStarAnim(isStop);
                }
            }
        }
    }

    void closeAllSwipeItems() {
        // Closes open swipe options; the cast expects the adapter to be a
        // SimpleCursorSwipeAdapter.
        if (isOptionsViewShowing()) {
            ((SimpleCursorSwipeAdapter) listAdapter).closeAllItems();
        }
    }

    public void onNetworkChanged() {
        // A visible empty view refreshes its network view; otherwise the adapter refreshes its
        // rows.
        LogUtils.i(TAG, "network changed");
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.refreshNetworkView();
        } else if (listAdapter != null) {
            listAdapter.refreshItems();
        }
    }

    public void performDestructiveAction(DestructiveAction action) {
        // The list runs the destructive action on its items once it exists.
        if (listView != null) {
            listView.deleteItems(action);
        }
    }

    public void requestListRefresh() {
        // An IllegalStateException from the adapter is logged and ignored.
        LogUtils.d(TAG, "requestListRefresh.");
        if (listAdapter != null) {
            try {
                listAdapter.notifyDataSetChanged();
            } catch (IllegalStateException exception) {
                LogUtils.w(TAG, "IllegalStateException when mListAdapter."
                                + "notifyDataSetChanged()",
                        exception.toString());
            }
        }
    }

    @Override
    public void onVipAdded() {
        emailModule.getEmailController().refreshFolderByFlag(1152921504606846976L);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.i(TAG, "onActivityCreated-->begin");
        // The fragment works only in AllInOneActivity; under any other host it stops after super,
        // and all later setup is skipped.
        super.onActivityCreated(savedInstanceState);
        Activity hostActivity = getActivity();
        if (!(hostActivity instanceof AllInOneActivity)) {
            LogUtils.e(TAG, "fragment expects only AllInOneActivity");
            return;
        }

        activity = (AllInOneActivity) hostActivity;
        listView.setActivity(hostActivity);
        emailModule = activity.getEmailModule();
        EmailModuleController controller = emailModule.getEmailController();
        setupActionBar();
        actionBarView2 = getActionBarView();
        hwToolbar = getToolbar();
        listView.setController(controller);
        // The account and the folder come from their controllers; from then on their observers
        // keep the fields current.
        account = accountObserver.initialize(emailModule.getAccountController());
        initFolderViewModel();
        callbacks = emailModule.getConversationListCallbacks();
        errorListener = emailModule.getErrorListener();
        conversationListView.setEmailModule(emailModule);
        searchTypeView.bindModule(emailModule);
        custFragment = (HnCustConversationListFragment) HnCustUtils.createObj(HnCustConversationListFragment.class);
        List<ConversationSpecialItemView> specialItems = createSpecialItems(hostActivity, savedInstanceState);
        // The adapter is built over the callbacks' current cursor and the controller's selection
        // set. It, its footer and the selection set exist before the cursor observer and the
        // view-mode listener are added, because their callbacks use them.
        ConversationCursor cursor = getCursor2();
        listAdapter = new AnimatedAdapter(hostActivity, cursor,
                emailModule.getEmailController().getSelectionSet(), emailModule, listView, specialItems);
        conversationListView.setAdapter(listAdapter);
        searchTypeView.setAdapter(listAdapter);
        createFooterView(hostActivity, controller);
        listAdapter.setFooterView(footerView);
        listView.setAdapter(listAdapter);
        selectionSet = controller.getSelectionSet();
        // The footer starts hidden; onConversationListStatusUpdated decides later whether it
        // shows.
        listAdapter.setShowFooter(false);
        cursorObserver = new ConversationCursorObserver(this);
        controller.registerConversationListObserver(cursorObserver);
        initializeSubTabs();
        ViewMode viewMode = controller.getViewMode();
        // The current mode is applied once before listening, so the views match it without waiting
        // for a change.
        onViewModeChanged(viewMode.getMode());
        viewMode.addListener(this);
        // When the activity is finishing, the remaining setup is skipped.
        if (getActivity().isFinishing()) {
            return;
        }

        // The starting hash belongs to the cursor the adapter was built with, so the first update
        // with the same cursor refreshes the rows.
        lastCursorHash = (cursor != null) ? cursor.hashCode() : 0;
        setChoiceMode2(getChoiceModeSingle());
        updateNotchPadding();
        conversationListView.enableDragDrop();
        initOverScroll();
        setupSearchAnimation();
        // The status update runs last, once the search animation and over-scroll are set up.
        onFolderStatusUpdated();
        searchTypeView.updateVisibility();
        LogUtils.i(TAG, "onActivityCreated-->end");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Handles the add-VIP and security-update buttons by id; the security button opens the
        // account's security settings only when a module and an account exist.
        if (id == com.hihonor.email.R.id.add_vip_btn) {
            showAddDialog();
        } else if (id == com.hihonor.email.R.id.security_update_button) {
            if (emailModule != null && account != null) {
                emailModule.openAccountSecurity(account.getAccountId());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // With accessibility off the whole list is refreshed; the adapter updates its rows either
        // way.
        if (!HnUtils.isAccessibilityEnabled(getActivity())) {
            requestListRefresh();
        }
        if (listAdapter != null) {
            listAdapter.onConfigurationChanged();
            listAdapter.refreshItems();
        }
        if (searchTypeView != null) {
            searchTypeView.adjustActionBarHeight();
        }
        // Search header and status row follow whether search is available for the list context;
        // the status row also needs a non-empty query.
        boolean isShowHeader = ConversationListContext.isSearchAvailable(listContext);
        setSearchTypeViewVisible(isShowHeader);
        setSearchStatusViewVisibility(isShowHeader &&
                !TextUtils.isEmpty(SearchHelper.getQuery()));
        super.onConfigurationChanged(newConfig);
        // After super, the controller refreshes the search layout in search and adjusts and
        // refreshes its layout; the controller must exist here.
        EmailModuleController controller = emailModule.getEmailController();
        if (controller.getViewMode().isInSearch()) {
            controller.refreshSearchLayout();
        }

        if (actionBarView2 != null) {
            actionBarView2.onConfigurationChanged(newConfig);
        }
        controller.adjustLayout();
        controller.refreshLayout();

        // A visible empty view is moved again for the new orientation, and any tip popup is
        // dismissed.
        if (emptyView.getVisibility() == View.VISIBLE) {
            updateEmptyViewTranslation();
        }
        dismissPopupWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.i(TAG, "onCreate-->begin");
        super.onCreate(savedInstanceState);
        // The timestamp interval is read before pendingRunnable is created, so the first run uses
        // it.
        setTimestampUpdateInterval(getResources()
                .getInteger(com.hihonor.email.R.integer.timestamp_update_interval));
        // Periodically refreshes the list so that relative timestamps stay current.
        pendingRunnable = () -> {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            // The runnable reposts itself, so each run schedules the next.
            handler.postDelayed(pendingRunnable, timestampUpdateInterval);
        };

        Bundle args = getArguments();
        if (args == null || args.getBundle(ARG_CONVERSATION_LIST_CONTEXT) == null) {
            LogUtils.w(TAG, "onCreate-->args = null or getBundle is empty");
            return;
        }
        listContext = ConversationListContext.fromBundle(args.getBundle(ARG_CONVERSATION_LIST_CONTEXT));
        // The account from the arguments is used until the account observer supplies one.
        account = listContext.account;
        appbarController2 = getAppbarController();
        setHasOptionsMenu(true);
        restoreSavedState(savedInstanceState);
        LogUtils.i(TAG, "onCreate-->end");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is built only once the action bar and the module exist, and never while a
        // conversation is shown or in the waiting state.
        if (actionBarView2 == null || emailModule == null) {
            LogUtils.w(TAG, "onCreateOptionsMenu ActionBar or Module is null!");
            return;
        }

        ViewMode currentMode = emailModule.getEmailController().getViewMode();
        if (!currentMode.isInConversation() && !currentMode.isInWaitingState()) {
            inflater.inflate(actionBarView2.getOptionsMenuId(), menu);
            actionBarView2.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        LogUtils.i(TAG, "onCreateView->begin %s", System.currentTimeMillis());
        // The root layout is inflated without a parent.
        View view = inflater.inflate(com.hihonor.email.R.layout.conv_list_frag_layout, null);
        if (!(view instanceof ViewGroup)) {
            LogUtils.w(TAG, "onCreateView->not ViewGroup");
            return view;
        }
        HwExpandedAppbarController controller = getAppbarController();
        int layoutId = controller.getLayoutRes(2);
        ViewGroup rootGroup = (ViewGroup) view;
        // Inflating with a parent attaches the layout and returns that parent, so collapsibleView
        // is the root group itself. Lookups on it therefore also find the compose button and
        // toolbar inflated below.
        ViewGroup collapsibleView = (ViewGroup) inflater.inflate(layoutId, rootGroup);
        controller.setContentView(com.hihonor.email.R.layout.email_conversation_list, view);
        inflater.inflate(com.hihonor.email.R.layout.compose_button, rootGroup);
        inflater.inflate(com.hihonor.email.R.layout.conversation_list_toolbar_for_pad, rootGroup);
        composeButton = (HwFloatingActionButton) collapsibleView.findViewById(com.hihonor.email.R.id.compose_button);
        composeButton.setOnClickListener(composeClickListener);
        FloatingButtonUtils.setupFloatingButton(composeButton, getContext());

        emptyView = (EmptyConversationListView) collapsibleView.findViewById(com.hihonor.email.R.id.empty_view);
        progressView = collapsibleView.findViewById(com.hihonor.email.R.id.progress_in_empty_view);
        animCover = (LinearLayout) collapsibleView.findViewById(com.hihonor.email.R.id.anim_cover);

        // The list view gets its context, linkage callback and refresh listener before the list is
        // found.
        conversationListView = (ConversationListView) collapsibleView.findViewById(com.hihonor.email.R.id.conversation_list);
        conversationListView.setListContext(listContext);
        conversationListView.setLinkageViewInfoCallBack(this);
        conversationListView.setOverSwipeRefreshListener(this);

        listView = (SwipeableListView) collapsibleView.findViewById(android.R.id.list);
        listView.setDefaultFocusHighlightEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setOnItemLongClickListener(this);
        listView.setScrollStateListener(this);

        scrollbarView = (HwScrollbarView) collapsibleView.findViewById(com.hihonor.email.R.id.scrollbar);
        // The scroll bar is bound to the list both ways.
        HwScrollbarHelper.bindListView(listView, scrollbarView);
        listView.setScrollbarView(scrollbarView);

        searchTypeView = (SearchTypeView) collapsibleView.findViewById(com.hihonor.email.R.id.mail_actionbar_searchview);
        backView = (HwImageView) searchTypeView.findViewById(com.hihonor.email.R.id.tmp_collapsebtn);
        // The margin is read from the inflated back button before any animation changes it.
        initMarginStart();
        overScrollLayout = (HnOverScrollLayoutEx) collapsibleView.findViewById(com.hihonor.email.R.id.overscroll_layout);
        overScrollLayout.setLinkageViewInfoCallBack(this);
        // The refresh layout wraps the list and is set up before the search view and the toolbar
        // are attached.
        conversationListView.setContentView(listView);
        conversationListView.initRefreshLayout();
        conversationListView.setRefreshCallback();
        listView.setSearchView(searchTypeView);
        listView.setConversationListView(conversationListView);
        setupToolbar(view);
        searchStatusView = collapsibleView.findViewById(com.hihonor.email.R.id.search_status_view);
        searchStatusText = (HwTextView) collapsibleView.findViewById(com.hihonor.email.R.id.search_status_text_view);
        subTabWidget = (HwSubTabWidget) collapsibleView.findViewById(com.hihonor.email.R.id.subTab_searchType);
        bottomToolbar = collapsibleView.findViewById(com.hihonor.email.R.id.conversation_list_toolbar_action);
        bindToolbarClicks(bottomToolbar);
        LogUtils.i(TAG, "onCreateView->end %s", System.currentTimeMillis());
        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtils.d(TAG, "onDestroyView %s", this);
        // The popup is dismissed and the adapter destroyed first; the listeners, observers and
        // animators are released after.
        dismissPopupWindow();
        if (listAdapter != null) {
            listAdapter.destroy();
        }
        // Expects onActivityCreated to have set the module.
        EmailModuleController controller = emailModule.getEmailController();
        controller.getViewMode().removeListener(this);
        if (searchTypeView != null) {
            controller.getViewMode().removeListener(searchTypeView);
        }

        if (folderObserver != null) {
            folderObserver.unregister();
            folderObserver = null;
        }
        if (cursorObserver != null) {
            controller.unregisterConversationListObserver(cursorObserver);
            cursorObserver = null;
        }
        // The search state is reset, and running search animators are cancelled and dropped.
        accountObserver.unregister();
        SearchHelper.reset();
        if (isAnimatorRunning(enterSearchAnimator)) {
            enterSearchAnimator.cancel();
            enterSearchAnimator = null;
        }
        if (isAnimatorRunning(exitSearchAnimator)) {
            exitSearchAnimator.cancel();
            exitSearchAnimator = null;
        }
        // The controller is told the list is gone before super destroys the view.
        emailModule.getEmailController().onListDestroyed();
        super.onDestroyView();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.i(TAG, "onItemLongClick");
        // A long press while swipe options are open only closes them and consumes the event.
        if (isOptionsViewShowing()) {
            ((SimpleCursorSwipeAdapter) listAdapter).closeAllItems();
            return true;
        }

        if (!(view instanceof ToggleableItem)) {
            return false;
        }
        // During a search a long press is consumed without starting a selection; otherwise the row
        // decides.
        if (emailModule != null && emailModule.getEmailController().getViewMode().isInSearch()) {
            return true;
        }
        return ((ToggleableItem) view).startSelection();
    }

    @Override
    public void onListItemClick(ListView listView2, View view, int position, long id) {
        boolean isSelectionActive = selectionSet.isActive();
        // A repeated tap on the same view in drafts is ignored when no selection is active.
        if (folder != null && folder.isDraft() && DoubleClickUtil.isDoubleClick(view.getId())
                && !isSelectionActive) {
            return;
        }
        // The tap is counted for double click before anything else, even if it then only closes
        // swipe options.
        handleDoubleClick(position);
        if (isOptionsViewShowing()) {
            ((SimpleCursorSwipeAdapter) listAdapter).closeAllItems();
            return;
        }
        Conversation conversationInfo = getConversation(position);
        if (conversationInfo == null) {
            LogUtils.w(TAG, "onListItemClick-->conv is null!");
            return;
        }

        SearchServiceProxy searchServiceProxy = SearchServiceProxy.getInstance(HnUtils.getAppContext());
        // Rows with a real document id, where search is supported, report the tap to the search
        // service on its thread pool and reschedule the index check.
        if (!TextUtils.equals(conversationInfo.docId, "-1") && searchServiceProxy.isSearchSupported()) {
            LogUtils.i(TAG, "id :" + id + " position: " + position + " docId:" +
                    conversationInfo.docId);
            SearchThreadPool.executor.submit(() ->
                    notifySearchService(searchServiceProxy, conversationInfo, position));
            IndexInformManager.getInstance().rescheduleCheck();
        }
        // Taps during a search animation stop here, after the search service has been told.
        if (isAnimatorRunning(enterSearchAnimator) || isAnimatorRunning(exitSearchAnimator)) {
            LogUtils.w(TAG, "onListItemClick-->Search Animation is Running!");
            return;
        }
        if (folder != null) {
            LogUtils.i(TAG, "onListItemClick-> position=%d, conv id=%d, folder id=%d"
                            + ", type=%d", position, conversationInfo.id,
                    folder.id, folder.type);
        }
        if (view instanceof ToggleableItem) {
            // In multi-select a tap toggles the row. Otherwise the row opens and is scrolled to,
            // and the unread count of a VIP folder is updated first unless the row is a draft.
            if (isSelectionActive) {
                ((ToggleableItem) view).toggleSelected();
            } else {
                EmailModuleController controller = emailModule.getEmailController();
                if (controller != null && folder != null && folder.isVip()
                        && !conversationInfo.isDraft()) {
                    controller.updateFolderUnread(8);
                }
                viewConversationAt(position, true);
                scrollToSelection(position);
                // Chat style reports one event code and stops; otherwise a second code is reported
                // when the conversation is not yet open.
                if (controller != null && controller.isChatStyle()) {
                    EmailBigDataReport.reportEventCode(1160);
                    return;
                }
                if (controller != null && !controller.isConversationOpened(conversationInfo)) {
                    EmailBigDataReport.reportEventCode(1014);
                }
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        LogUtils.i(TAG,
                        "onMultiWindowModeChanged > isInMultiWindowMode = " + isInMultiWindowMode);
        // A change of window mode ends any active selection and updates the toolbar.
        if (selectionSet.isActive()) {
            selectionSet.clear();
        }
        updateBottomToolbar();
        // On foldable devices with an adapter, the multi-window flag is passed to Utils.
        if (FoldableScreenHelper.isFoldable() && listAdapter != null) {
            Utils.setInMultiWindowMode(isInMultiWindowMode);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The controller handles the item first; super gets it only if the controller does not.
        return emailModule.getEmailController().onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (selectionSet != null) {
            // Selection events stop while paused, and the scroll position is saved for the next
            // restore.
            selectionSet.removeObserver(selectionSetObserver);
        }
        saveLastScrolledPosition();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (actionBarView2 == null) {
            LogUtils.w(TAG, "mail actionbar is null");
            return;
        }

        // In selection mode the action menu prepares the menu before the action bar; otherwise the
        // action bar prepares it and the helper adjusts it.
        if (emailModule.getEmailController().isInSelectionMode()) {
            SelectedConversationsActionMenu actionMenu =
                    emailModule.getEmailController().getActionMenu();
            if (actionMenu != null) {
                actionMenu.prepareMenu(menu);
            }
            actionBarView2.prepareOptionsMenu(menu);
        } else {
            actionBarView2.prepareOptionsMenu(menu);
            OptionsMenuHelper.adjustMenu(menu);
        }
    }

    @Override
    public void onResume() {
        LogUtils.d(TAG, "ListSaveRestore->onResume");
        super.onResume();
        // The divider, the scroll position and the selection observer are set up again on each
        // resume.
        applyListDivider();
        // The scroll position is restored only once a cursor exists.
        if (getCursor2() != null) {
            LogUtils.d(TAG,
                    "ListSaveRestore->onResume->restoreLastScrolledPosition start");
            restoreLastScrolledPosition();
        }

        if (selectionSet != null) {
            selectionSet.addObserver(selectionSetObserver);
        }
        // Notifications are cleared and the tip popup is shown if needed.
        sendClearNotificationMsg();
        showPopupWindowIfNeeded();
        // Preview lines picked in the settings meanwhile: the rows shown are bound again with them.
        int lines = Preferences.getInstance(getContext()).getSnippetLines();
        if (lines != snippetLines && listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        snippetLines = lines;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // A failure while writing the flag is logged; the rest of the state is already saved by
        // super.
        try {
            bundle.putBoolean(INT_AGGREGATION_RELATED_MODE, aggregationRelatedMode);
        } catch (BadParcelableException ex) {
            LogUtils.w(TAG, "onSaveInstanceState -> BadParcelableException: ", ex);
        } catch (Exception e) {
            LogUtils.w(TAG, "onSaveInstanceState -> Exception: ", e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the periodic refresh; onStop stops it.
        handler.postDelayed(pendingRunnable, timestampUpdateInterval);
        // The custom helper is created again if it was not; createObj may return null, so each use
        // checks it.
        if (custFragment == null) {
            custFragment = (HnCustConversationListFragment) HnCustUtils.createObj(
                    HnCustConversationListFragment.class);
        }
        if (custFragment != null) {
            custFragment.setRoamingTipReceiver(getContext(), this);
            custFragment.requestListRefreshIfNeeded(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The periodic refresh stops, open swipe options close, and the adapter's delayed refresh
        // is turned off.
        handler.removeCallbacks(pendingRunnable);
        closeAllSwipeItems();

        AnimatedAdapter adapter = getListAdapter();
        if (adapter != null) {
            adapter.setRefreshDelayed(false);
        }
        if (custFragment != null) {
            custFragment.unregisterRoamingTipReceiver(getContext());
        }
    }

    @Override
    public void onSubTabReselected(HwSubTab tab, FragmentTransaction ft) {
        LogUtils.d(TAG, "onSubTabReselected");
    }

    @Override
    public void onSubTabSelected(HwSubTab tab, FragmentTransaction ft) {
        // Positions 0 to 3 become the same search type, and any other position falls back to 0.
        // The search then restarts with that type.
        int position = tab.getPosition();
        switch (position) {
            case 0 : {
                SearchHelper.setSearchType(0);
                break;
            }
            case 1 : {
                SearchHelper.setSearchType(1);
                break;
            }
            case 2 : {
                SearchHelper.setSearchType(2);
                break;
            }
            case 3 : {
                SearchHelper.setSearchType(3);
                break;
            }
            default : SearchHelper.setSearchType(0) ;
        }
        LogUtils.d(TAG,
                        "onSubTabSelected --->position =" + position);
        SearchHelper.startSearch();
    }

    @Override
    public void onSubTabUnselected(HwSubTab tab, FragmentTransaction ft) {
        LogUtils.d(TAG, "onSubTabUnselected");
    }

    @Override
    public void onTopOverSwipeRefresh(int offset) {
        // A non-zero offset means a pull is in progress; the offset is passed to the appbar. An
        // appbar library without this method throws NoSuchMethodError, which is logged.
        isRefreshing = offset != 0;
        try {
            appbarController2.notifyContentOverScroll(offset);
        } catch (NoSuchMethodError err) {
            LogUtils.e(TAG, "the api is not " +
                    "supported at this version");
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // When a later tab comes back selected, only the look of the tab views is moved to the
        // first tab; the widget's selected position is left as it is.
        if (subTabWidget != null) {
            int selectedSubTabPostion = subTabWidget
                    .getSelectedSubTabPostion();
            if (selectedSubTabPostion > 0) {
                setSubTabViewSelected(selectedSubTabPostion, false);
                setSubTabViewSelected(0, true);
            }
        }
    }

    public void resetChoiceMode() {
        // Restores single choice, as after leaving cab mode.
        setChoiceMode2(getChoiceModeSingle());
    }

    public void viewConversation3(int position) {
        // Opens the row without marking a folder to open.
        viewConversationAt(position, false);
    }

    public void viewConversationAt(int position, boolean needOpenFolder) {
        // The position is a list position. Header and special rows give no cursor, so nothing
        // opens.
        LogUtils.i(TAG, "viewConversation(%d)", position);
        ConversationCursor cursor = getConversationCursor(position);
        if (cursor == null) {
            LogUtils.d(TAG,
                    "viewConversation()-->cursor is null !");
            return;
        }

        Conversation conv = cursor.getConversation();
        // When the fragment layout is shown and a folder open is asked for, the conversation id is
        // stored through setFolderId; otherwise -1 is stored.
        long folderId = (needOpenFolder && activity.isFragmentLayoutShown(false)) ? conv.id : -1L;
        activity.setFolderId(folderId);

        // The cursor position excludes headers, and setSelected adds them back: list position 5
        // with 2 headers gives cursor position 3, which checks row 5 again.
        conv.position = cursor.getPosition();
        setSelected(conv.position, true);

        // An exception from the callbacks is logged; the row stays checked.
        try {
            callbacks.selectConversation(conv);
        } catch (Exception e) {
            LogUtils.e(TAG,
                            "viewConversation->Exception ex: ", e);
        }
    }

    void refreshConversations() {
        // Finishes the refresh indicator when the list view exists.
        if (conversationListView != null) {
            conversationListView.onRefreshFinished();
        }
    }

    public void scrollToPositionWithoutAnimation(int position) {
        // With no choice mode nothing scrolls or checks.
        if (listView.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
            LogUtils.w(TAG, "scrollToPositionWithoutAnimation-> return directly.");
            return;
        }
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        // Only an off-screen row is scrolled to, after 200 ms, without animation. Non-draft rows
        // are checked at once; this expects a non-null folder.
        if (position < first || position > last) {
            listView.postDelayed(() -> listView.setSelection(position), 200L);
        }
        if (listView.getAdapter() != null && !folder.isDraft()) {
            listView.setItemChecked(position, true);
        }
    }

    public AnimatedAdapter getListAdapter() {
        return listAdapter;
    }

    void setAllItemSwipeEnabled(boolean isSwipeEnable) {
        // Applies the flag to the visible rows only; rows bound later get their state from the
        // adapter.
        if (listView != null) {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            LogUtils.d(TAG,
                            "setAllItemSwipeEnabled->first =" + first + "  last =" + last);
            for (int i = first; i <= last; i++) {
                View child = listView.getChildAt(i - first);
                if (child instanceof EmailSwipeLayout) {
                    ((EmailSwipeLayout) child).setSwipeEnabled(isSwipeEnable);
                }
            }
        }
    }

    /** Checks the row at a list position (headers included) chosen with the keyboard. */
    public void selectPosition(int position) {
        setRawSelected(position, false);
    }

    public Animator getExitSearchAnimator() {
        // May be null or finished; callers check it themselves.
        return exitSearchAnimator;
    }

    public void exitMultiSelectMode() {
        // Clears the checked row and stops the list from checking rows while multi-select is
        // active.
        clearListCheckedItem();
        setChoiceMode2(ListView.CHOICE_MODE_NONE);
    }

    /**
     * Keeps the list in step with the selection set: cab mode, bottom toolbar, title count, swipe
     * state and sub-tab clickability. The events follow the chat list's observer: onSetSelected
     * starts a selection, onSetDeleted reports a change, onSetPopulated a select-all and
     * onSetChanged a refresh.
     */
    private static class ListConversationSetObserver implements ConversationSetObserver {
        /**
         * The fragment whose views and fields the observer updates.
         */
        private final EmailConversationListFragment fragment;

        ListConversationSetObserver(EmailConversationListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSetDeleted(ConversationSelectionSet set) {
            // A null set is only logged; the code below still runs, using the fragment's own
            // selection set.
            if (set == null) {
                LogUtils.w(TAG, "onSetChanged-> selection set is null");
            }
            // The first change that has a selection during a swipe refreshes the whole list once
            // and sets linkageInitialized.
            if (fragment.isAdapterSwiping() && fragment.selectionSet.size() > 0 && !fragment.linkageInitialized) {
                fragment.linkageInitialized = true;
                fragment.requestListRefresh();
            }
            fragment.updateBottomToolbar();
            // The controller is told about each change before the title count is handled.
            fragment.emailModule.getEmailController().onSelectionChanged(set);
            int count = set != null ? set.size() : 0;
            // After select-all sets isPendingAction, the title is left alone until the set size
            // equals the conversation count, which clears the flag.
            ConversationCursor cursor = fragment.getCursor2();
            if (!fragment.isPendingAction) {
                fragment.updateSelectedCountTitle(fragment.selectionSet.size());
            } else if (fragment.listAdapter != null && cursor != null && count == cursor.getCount()) {
                fragment.isPendingAction = false;
            } else {
                LogUtils.w(TAG, "onSetChanged-> do nothing");
            }
            // While anything is selected, a visible sub-tab widget stops taking clicks.
            if (fragment.subTabWidget != null && fragment.subTabWidget.getVisibility() == View.VISIBLE) {
                fragment.subTabWidget.setClickable(fragment.selectionSet.isEmpty());
            }
        }

        @Override
        public void onSetSelected(ConversationSelectionSet set) {
            // Swiping is turned off once a selection starts, except in the search modes.
            fragment.closeAllSwipeItems();
            // The search modes keep swiping.
            int mode = fragment.getViewMode();
            if (!ViewMode.isSearchMode(mode) && !ViewMode.isSearchResultMode(mode)) {
                fragment.setAllItemSwipeEnabled(false);
            }
            // Entering cab mode switches the toolbar, the search view and the list choice mode.
            fragment.updateCabModeState(true);
        }

        @Override
        public void onSetEmpty() {
            // A selection that ends during a swipe refreshes the list and clears
            // linkageInitialized.
            if (fragment.isAdapterSwiping()) {
                fragment.linkageInitialized = false;
                fragment.requestListRefresh();
            }
            // The pending flag and the announced count are reset, so the next selection starts
            // fresh.
            fragment.isPendingAction = false;
            fragment.lastSelectedCount = 0;
            fragment.resetAllItemCheckBox();
            int mode = fragment.getViewMode();
            if (!ViewMode.isSearchMode(mode) && !ViewMode.isSearchResultMode(mode)) {
                fragment.setAllItemSwipeEnabled(true);
            }
            // Leaving cab mode brings back search and single choice, then updates the toolbar and
            // tells the controller.
            fragment.updateCabModeState(false);
            fragment.updateBottomToolbar();
            fragment.emailModule.getEmailController().onSelectionChanged(fragment.selectionSet);
            // The title shows the folder again where it counted the selection.
            if (fragment.actionBarView2 != null) {
                fragment.actionBarView2.updateTitleView();
            }
        }

        @Override
        public void onSetChanged(ConversationSelectionSet set) {
            // A changed set rebinds the rows.
            if (fragment.listAdapter != null) {
                fragment.listAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSetPopulated(ConversationSelectionSet set) {
            // isPendingAction is set only when both listView and listAdapter exist.
            if (fragment.listView != null && fragment.listAdapter != null) {
                fragment.isPendingAction = true;
            }
            if (fragment.listAdapter != null) {
                // Every cursor row is added to the selection, which moves the cursor past its last
                // row; a closed or empty cursor adds nothing.
                ConversationCursor cursor = fragment.getCursor2();
                ConversationSelectionSet all = new ConversationSelectionSet();
                if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                    do {
                        all.add(cursor.getConversation());
                    } while (cursor.moveToNext());
                }
                fragment.selectionSet.putAll(all);
                fragment.listAdapter.notifyDataSetChanged();
            }
            // With the flag set, the title count follows the new size.
            if (fragment.isPendingAction) {
                fragment.updateSelectedCountTitle(fragment.selectionSet.size());
            }
        }
    }

    /**
     * Registered with the controller in onActivityCreated; each data change runs the full list
     * status update.
     */
    private static class ConversationCursorObserver extends DataSetObserver {
        private final EmailConversationListFragment fragment;

        ConversationCursorObserver(EmailConversationListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChanged() {
            fragment.onConversationListStatusUpdated();
        }
    }
}

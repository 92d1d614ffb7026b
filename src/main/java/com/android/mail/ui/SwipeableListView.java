/*
 * A conversation list view that ties its scrolling to a search bar above it. It shifts that bar by
 * the same pixel distance the rows move, and when scrolling stops it animates the bar fully open
 * or fully hidden. onScroll compares the first row's index and top with the values it saved on its
 * previous call to get that distance, and it also drives the to-top button and the scrollbar view.
 * Touch dispatch uses the drag direction to decide whether the parent swipe-to-refresh layout and
 * nested scrolling stay on. Padding changes queue a scroll that onLayout runs after the next
 * layout pass. setConversationListView and setController must be called before touch, key and
 * scroll-state events arrive, because those paths call them directly.
 */
package com.android.mail.ui;

import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.ConversationItemView;
import com.android.mail.photomanager.ContactPhotoManager;
import com.android.mail.providers.Conversation;
import com.android.mail.utils.Utils;
import com.hihonor.android.widget.ListView;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.mail.ui.ToTopOperations;
import com.hihonor.uikit.hnswipelayout.widget.SimpleCursorSwipeAdapter;
import com.hihonor.work.email.EmailModuleController;

import java.util.ArrayList;
import java.util.List;

public class SwipeableListView extends ListView implements AbsListView.OnScrollListener,
        ActionableToastBar.ActionClickedListener {

    /**
     * Used only to clear another view's focus when a touch scroll begins.
     */
    private Activity activity;
    /**
     * Supplies the view mode, the nested-scroll policy, the to-top view, key handling and the
     * conversation list; many paths below call it directly.
     */
    private EmailModuleController moduleController;
    private View searchView;
    private View headerView;
    private SwipeableListView$OnScrollStateChangedListener scrollStateListener;

    /**
     * Set by setPendingScroll and cleared by the first onLayout that runs the queued
     * smoothScrollBy.
     */
    private boolean needsScroll = false;

    /**
     * First argument handed to smoothScrollBy; updateSearchContainer stores the scroll distance
     * here.
     */
    private int pendingScrollX;

    /**
     * Second argument handed to smoothScrollBy; every caller in this class passes 0.
     */
    private int pendingScrollY;

    /**
     * Last state seen by onScrollStateChanged; onTouchEvent reads it to tell whether a fling is
     * still running after the finger lifts.
     */
    private int scrollState;

    /**
     * Coordinates of ACTION_DOWN, reset to 0 on up or cancel; handleTouchMove measures the drag
     * from here.
     */
    private float startX;
    private float startY;
    private float currentX;
    private float currentY;
    private int touchSlop;
    /**
     * Value stored by setMode and compared in isSwipeLocked.
     */
    private int swipeMode;
    private static final int CANT_SWIPE = 7;

    private ConversationListView conversationListView;

    /**
     * True for every scroll state except idle.
     */
    private boolean scrolling;
    /**
     * True from deleteItems until the animator's notifyResult; while set, onLayout does not skip
     * layout, and setItemChecked also unchecks the row view.
     */
    private boolean deleting;

    private ObjectAnimator translationAnimator;

    /**
     * First visible index from the previous onScroll, the baseline for computeScrollOffset.
     */
    private int firstVisibleItem = 0;

    /**
     * First child's top from the previous onScroll, or the top padding when the list was at the
     * top or had no children.
     */
    private int firstChildTop = 0;

    private boolean syncOpen = true;

    private HwScrollbarView scrollbarView;

    private boolean scrollTopEnabled = true;

    public SwipeableListView(Context context, AttributeSet attrs) {
        // Passes -1 as the style argument of the three-argument constructor.
        this(context, attrs, -1);
    }

    public SwipeableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registers itself so that its own onScroll and onScrollStateChanged receive this list's
        // scroll events.
        setOnScrollListener(this);
        setChoiceMode(8);
        // Touch slop in pixels for this display; drags shorter than this count as neither
        // horizontal nor vertical.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setController(EmailModuleController controller) {
        this.moduleController = controller;
    }

    /**
     * Recomputes the top padding from the search view's visibility and queues a scroll for
     * onLayout to run. When the search view is GONE, the padding stays as it is and a scroll of
     * minus the container height plus the sub-tab height is queued. Otherwise the top padding
     * becomes the container height, and a scroll is queued only if that changed the padding. This
     * method does nothing while no search view is set.
     */
    public void updateSearchContainer() {
        if (searchView != null) {
            // The current bottom padding is kept, so only the top changes.
            final int bottomHeight = getPaddingBottom();
            String message;
            int newTopHeight;
            if (searchView.getVisibility() == View.GONE) {
                int height;
                int subTabViewHeight = Utils.getSubtabHeight(getContext());
                // For example, a 48 px container with a 40 px sub-tab gives a queued distance of
                // -88.
                height = -(getResources().getDimensionPixelSize(
                        R.dimen.search_container_height) + subTabViewHeight);
                setPendingScroll(height, 0);
                syncOpen = false;
                message = "Sync is close ";
            } else {
                int height;
                newTopHeight = getResources().getDimensionPixelSize(
                        R.dimen.search_container_height);
                int oldHeight = getPaddingTop();
                applyPadding(newTopHeight, bottomHeight);
                if (oldHeight != newTopHeight) { // top padding have changed,so need reset
                    // For example, going from 0 to 48 px of padding queues -48; if the padding was
                    // already 48, nothing is queued.
                    height = -newTopHeight;
                    setPendingScroll(height, 0);
                }
                syncOpen = true;
                message = "Sync is open ";
            }
            LogUtils.d("SwipeableListView", message);
        }
    }

    /**
     * The header view gets the same top and bottom padding but keeps its own left and right
     * padding; the list itself gets zero horizontal padding.
     */
    private void applyPadding(int topHeight, int bottomHeight) {
        if (headerView != null) {
            headerView.setPadding(headerView.getPaddingLeft(), topHeight,
                    headerView.getPaddingRight(), bottomHeight);
        }
        setPadding(0, topHeight, 0, bottomHeight);
    }

    public void setConversationListView(ConversationListView view) {
        conversationListView = view;
    }

    public void setScrollStateListener(SwipeableListView$OnScrollStateChangedListener listener) {
        scrollStateListener = listener;
    }

    public void setDeleting(boolean deleting) {
        this.deleting = deleting;
    }

    public void setHeaderView(View view) {
        headerView = view;
    }

    public void setScrollbarView(HwScrollbarView scrollbarView) {
        this.scrollbarView = scrollbarView;
    }

    /** While disabled, reaching the top of the list does not reset the to-top button. */
    public void setScrollTopEnable(boolean enable) {
        scrollTopEnabled = enable;
    }

    public void setSearchView(View searchView) {
        this.searchView = searchView;
    }

    public void setTopPadding(int padding) {
        // This drops the bottom padding to 0, unlike updateSearchContainer, which keeps it.
        applyPadding(padding, 0);
    }

    /**
     * True when some items lie after the last attached child, or when that child's bottom extends
     * past getBottom() minus the bottom padding. For example, with first position 10, 8 children
     * and 20 items, 18 < 20 gives true at once.
     */
    public boolean canScrollDown() {
        int numItemsOnScreen = getChildCount();
        int numListItems = numItemsOnScreen + getFirstVisiblePosition();
        boolean canScrollDown = (numListItems < getCount());
        if (!canScrollDown && numItemsOnScreen > 0) {
            canScrollDown = (getChildAt(numItemsOnScreen - 1).getBottom()) > (getBottom() -
                    getPaddingBottom());
        }
        return canScrollDown;
    }

    /**
     * True when the first visible position is past 0, or when the first child's top sits above the
     * top padding; an empty list gives false.
     */
    public boolean canScrollUp() {
        boolean canScrollUp = (getFirstVisiblePosition() > 0);
        if (!canScrollUp && getChildCount() > 0) {
            canScrollUp = (getChildAt(0).getTop() < getPaddingTop());
        }
        return canScrollUp;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Pointer events with an action index of 1 or more are consumed here and never reach
        // ListView, so only the first finger drives scrolling and swiping.
        if (event.getPointerCount() > 1 && event.getActionIndex() >= 1) {
            LogUtils.d("SwipeableListView", "multi pointers");
            return true;
        }
        // The unmasked action is compared, so only plain down, move, up and cancel match these
        // cases.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the drag origin and turning refresh back on means a horizontal swipe
                // that disabled refresh cannot leave it disabled after release.
                startX = 0f;
                currentX = 0f;
                startY = 0f;
                currentY = 0f;
                conversationListView.setSwipeRefreshLayoutDisabled(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Treats a move as a row swipe when the horizontal distance exceeds the slop and is larger
     * than the vertical distance. For example, a drag from (100,200) to (130,210) with a slop of
     * 24 gives 30 > 24 and 30 > 10, so nested scrolling and swipe-to-refresh are turned off. Any
     * other move turns refresh back on and hands the vertical decision to updateNestedScrolling.
     */
    private void handleTouchMove(MotionEvent event) {
        currentX = event.getX();
        currentY = event.getY();
        float xDiff = Math.abs(startX - currentX);
        float yDiff = Math.abs(startY - currentY);
        if ((xDiff > touchSlop) && (xDiff > yDiff)) {
            setNestedScrollingEnabled(false);
            conversationListView.setSwipeRefreshLayoutDisabled(true);
        } else {
            conversationListView.setSwipeRefreshLayoutDisabled(false);
            updateNestedScrolling(startY, currentY);
        }
    }

    /**
     * Leaves nested scrolling unchanged until the vertical drag passes the slop, unless the
     * controller disables nested scrolling outright. After that, it asks the controller whether
     * the direction is blocked: finger moving down (currentY greater than startY) checks
     * isScrollDownBlocked, and moving up checks isScrollUpBlocked. Nested scrolling is then
     * enabled exactly when that direction is not blocked.
     */
    private void updateNestedScrolling(float startY, float currentY) {
        if (this.moduleController == null) {
            return;
        }
        if (!moduleController.isNestedScrollEnabled(getResources())) {
            setNestedScrollingEnabled(false);
            return;
        }
        boolean nestedScrollDisable = false;
        if (currentY > startY) {
            if ((currentY - startY) > touchSlop) {
                nestedScrollDisable = moduleController.isScrollDownBlocked();
            } else {
                return;
            }
        } else {
            if ((startY - currentY) > touchSlop) {
                nestedScrollDisable = moduleController.isScrollUpBlocked();
            } else {
                return;
            }
        }
        setNestedScrollingEnabled(!nestedScrollDisable);
    }

    /*
     * Clamps the search view translation between its hidden height and zero.
     */
    private void setSearchTranslation(float y) {
        // For example, with a 120 px search view, -150 becomes -120 and 10 becomes 0.
        if (y > 0) {
            y = 0;
        } else if (y < -searchView.getMeasuredHeight()) {
            y = -searchView.getMeasuredHeight();
        }
        // While the conversation list's exit-search animator runs, the translation is left to that
        // animator.
        if (!isTranslationAnimating()) {
            searchView.setTranslationY(y);
        }
    }

    @Override
    public void onActionClicked(Context context) {
        LogUtils.d("SwipeableListView", "ListSaveRestore->onActionClicked");
        // Returning to the top is posted rather than done inline; see scrollToTopDelayed.
        scrollToTopDelayed();
        EmailBigDataReport.reportFormatted(1031, "{RETURN_TO_TOP:%d}", 1);
    }

    private void scrollToTopDelayed() {
        post(new Runnable() {
            @Override
            public void run() {
                // Runs on a later pass of the message queue. If the list is further down than 15
                // screens of rows, it first jumps to that position, so the smooth scroll to 0
                // covers a bounded distance in 600 ms. For example, 10 children give 150, so at
                // position 400 it jumps to 150 and then scrolls smoothly.
                final int maxScrollDuration = 600;
                int scrollItems = getChildCount() * 15;
                if (getFirstVisiblePosition() > scrollItems) {
                    setSelection(scrollItems);
                }
                smoothScrollToPositionFromTop(0, 0, maxScrollDuration);
            }
        });
    }

    private AnimatedAdapter getAnimatedAdapter() {
        // The adapter must be an AnimatedAdapter or this cast throws; a null adapter gives null.
        return (AnimatedAdapter) getAdapter();
    }

    final View getViewAtPosition(int position) {
        // Gives null when the position is not attached on screen, because getChildAt returns null
        // for an out-of-range index.
        return getChildAt(position - getFirstVisiblePosition());
    }

    /**
     * Searches only the attached children, matching by conversation id, and returns the adapter
     * position of the match. It returns -1 for a null conversation or when no visible row holds
     * that conversation.
     */
    final int findConversationPosition(Conversation conversation) {
        if (conversation == null) {
            LogUtils.w("SwipeableListView", "conversation is null");
            return -1;
        }
        final int index = -1;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            if (view instanceof EmailSwipeLayout) {
                final EmailSwipeLayout conversationView = (EmailSwipeLayout) view;
                final Conversation sc = conversationView.getConversationItemView().getConversation();
                if (conversation.id == sc.id) {
                    return getFirstVisiblePosition() + i;
                }
            }
        }
        LogUtils.w("SwipeableListView", "invalid position, conv: %d", conversation.id);
        return index;
    }

    /**
     * Compute the pixel error between the current scroll position and scrollY,
     * assuming no rows changed in the adapter.
     */
    private int computeScrollOffset(int firstVisibleItem, View first) {
        // For example, with the same first index as last time, a top that moves from -20 to -50
        // gives -30, and the search bar moves up 30 px. When the index changed, the index
        // difference times the first row's height is subtracted. The result is then set to 0 if it
        // is positive after moving to an earlier index, or negative after moving to a later one.
        int distance = first.getTop() - firstChildTop;
        if (this.firstVisibleItem != firstVisibleItem) {
            distance -= (firstVisibleItem - this.firstVisibleItem) * first.getHeight();
            // If we've jumped backward, we might flip the sign of the scroll.
            // Fortunately, "distance" should be too large rather than too
            // small, so
            // if the sign flips, it means we're already 90% of the way there.
            if ((this.firstVisibleItem > firstVisibleItem && distance > 0)
                    || (this.firstVisibleItem < firstVisibleItem && distance < 0)) {
                distance = 0;
            }
        }
        return distance;
    }

    public void closeAllItems() {
        if (getAnimatedAdapter() != null) {
            ((SimpleCursorSwipeAdapter) getAnimatedAdapter()).closeAllItems();
        }
    }

    /**
     * Delete the specified list of conversations from the listview behind an
     * animator. Once the animators complete, execute
     * {@code DestructiveAction#execute()}.
     */
    public void deleteItems(final DestructiveAction action) {
        // deleting stays true until notifyResult, so onLayout keeps laying out rows during the
        // animation even if the adapter delays refreshes.
        setDeleting(true);
        List<Conversation> list = action.getConversations();
        // The animator receives a new list holding the same conversations, separate from the
        // action's own list.
        List<Conversation> adapterList = new ArrayList<Conversation>();
        adapterList.addAll(list);
        LogUtils.i("SwipeableListView", "deleteItemsWithAnimator-> " + adapterList.size());
        // Only when the lowest bit of the operation type is set are rows closed as each one is
        // removed.
        final boolean shouldCloseItems = (action.getOperationType() & 1) != 0;
        deleteItemsWithAnimator(adapterList, new DeleteAnimatorCallback() {

            @Override
            public void remove(Object key) {
                if (!shouldCloseItems) {
                    return;
                }
                // An unknown key gives -1, which maps to no attached child, so nothing is closed.
                final int index = getItemPosition(key);
                final View view = getViewAtPosition(index);
                if (view != null && view instanceof EmailSwipeLayout) {
                    ((EmailSwipeLayout) view).close(false);
                }
                return;
            }

            @Override
            public void notifyDataSetChanged() {
                LogUtils.d("SwipeableListView", "notifyDataSetChanged");
                return;
            }

            @Override
            public int getItemPosition(Object key) {
                if (key instanceof Conversation) {
                    return findConversationPosition((Conversation) key);
                }
                LogUtils.w("SwipeableListView", "item is not conversation");
                return -1;
            }

            @Override
            public void notifyResult(boolean success) {
                LogUtils.i("SwipeableListView", "notifyResult " + success);
                // Deleting is cleared and the action runs whether or not the animation reported
                // success.
                setDeleting(false);
                action.execute();
            }

        });
    }

    // Overrides ListView.setSelection()
    @Override
    public void setSelection(int position) {
        // An attached row is re-selected at its current offset below the top padding, so the list
        // does not jump. For example, a row top of 150 with 48 px padding gives
        // setSelectionFromTop(position, 102). A row that is not attached goes to ListView's own
        // setSelection.
        final View viewAtPos = getChildAt(position - getFirstVisiblePosition());
        if (viewAtPos == null) { // if the view does not exist, then
            // try to scroll to that position
            super.setSelection(position);
        } else {
            final int topOfViewAtPos = viewAtPos.getTop();
            final int listPaddingTop = getPaddingTop();
            setSelectionFromTop(position, topOfViewAtPos - listPaddingTop);
        }
    }

    public int findItemPosition(ConversationItemView view, Conversation target) {
        int pos = -1;
        // first try getPositionForView because it's fast
        try {
            // getPositionForView is tried first; any exception it throws is logged and treated
            // like an invalid position.
            pos = getPositionForView(view);
        } catch (Exception e) {
            LogUtils.w("SwipeableListView", e, "Exception finding position; using alternate strategy");
        }

        if (pos == AbsListView.INVALID_POSITION) {
            // if that doesn't work, do linear search
            pos = findConversationPosition(target);
        }
        return pos;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Insets are returned unchanged and super is not called, so the view's default inset
        // handling does not run.
        return insets;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dimensions may differ under the new configuration, so the top padding and the pending
        // scroll are recomputed.
        updateSearchContainer();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Turns on key navigation and then opens the conversation that is currently selected.
     */
    private void resetModuleState() {
        moduleController.setKeyNavigation(true);
        moduleController.openSelectedConversation();
    }

    /**
     * Acts only when the selected view is a swipeable conversation row and the keyguard is not
     * locked. It checks that row, then branches on the key: Enter on a header row performs a
     * click, and Enter opens the selected conversation unless opening is blocked. Enter with the
     * pager shown and a conversation list present, or any other key with no pager and a list
     * present, selects the row's position in the conversation list. It returns true only when it
     * opens a conversation.
     */
    private boolean handleKeyNavigation(int keyCode) {
        final View selectedView = getSelectedView();
        final EmailModuleController listener = this.moduleController;
        if (listener == null) {
            return false;
        }
        final boolean isKeyguardLocked = listener.isKeyguardLocked();
        if (selectedView instanceof EmailSwipeLayout && !isKeyguardLocked) {
            final EmailSwipeLayout swipenView = (EmailSwipeLayout) selectedView;
            ConversationItemView view = swipenView.getConversationItemView();
            int pos = findItemPosition(view, view.viewModel.conversation);
            setItemChecked(pos, true);
            boolean displayDetailConversation = false;
            if(moduleController.getConversationDisplay() != null) {
                displayDetailConversation = moduleController.getConversationDisplay().isPagerShown();
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (view.viewModel.isHeaderView) {
                    // If the view is a header view, send the representative
                    // click action on that view.
                    view.performClick();
                    return false;
                }
                // Enter opens directly when the detail pager is hidden or no conversation list
                // exists; otherwise control falls through to selectPosition below.
                if (!displayDetailConversation
                        || moduleController.getConversationList() == null) {
                    if (!moduleController.isOpenBlocked()) {
                        resetModuleState();
                        return true;
                    }
                    return false;
                }
            } else {
                // Other navigation keys mark the row and the controller as key-selected; they move
                // the conversation list's selection only when the pager is hidden and a list
                // exists.
                view.setSelected(true);
                moduleController.setKeySelection(true);
                if (displayDetailConversation
                        || moduleController.getConversationList() == null) {
                    return false;
                }
            }
            moduleController.getConversationList().selectPosition(pos);
        }
        return false;
    }

    private boolean hasActiveSearch() {
        return moduleController != null
                && (moduleController.getViewMode() != null)
                && (moduleController.getViewMode().isSearchMode())
                && (moduleController.getViewMode().isSearchActive());
    }

    /**
     * The keys onKeyUp forwards to handleKeyNavigation.
     */
    private boolean isNavigationKey(int keyCode) {
        return (keyCode == KeyEvent.KEYCODE_ENTER)
                || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                || (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                || (keyCode == KeyEvent.KEYCODE_TAB);
    }

    private boolean isAtTop() {
        return ! canScrollUp();
    }

    /**
     * Settles a partly shown search bar after scrolling stops. It does nothing when the list is
     * overscrolled, when the bar is fully shown, or in conversation mode. If the first row sits
     * below the top edge, the bar flies open. Otherwise it snaps to the nearer end: with a 120 px
     * bar, -50 is above -60 and opens, -80 hides, and -120 is already hidden and left alone.
     */
    private void updateSearchViewTranslationByAnim() {
        if (getScrollY() != 0) {// positive and negative bounce-back.
            LogUtils.i("SwipeableListView", "listView is in overScroll mode");
            return;
        }
        float searchTranslationY = searchView.getTranslationY();
        if (searchTranslationY == 0) {
            return;
        }
        if (ViewMode.isConversationMode(moduleController.getViewMode().getMode())) {
            return;
        }

        if (getFirstVisiblePosition() == 0 && getChildCount() > 0
                && getChildAt(0).getTop() > 0) {
            animateTranslation(searchView, 0, true);
        } else {
            float minTranslation = -searchView.getMeasuredHeight();
            if (searchTranslationY > (minTranslation / 2)) {
                animateTranslation(searchView, 0, false);
            } else if (searchTranslationY > minTranslation) {
                animateTranslation(searchView, minTranslation, false);
            }
        }
    }

    /**
     * Starts from the view's current translation and cancels any earlier animator first, so only
     * one runs. A fly uses 300 ms with deceleration; a snap uses 150 ms with the default
     * interpolator.
     */
    private void animateTranslation(View view, float targetY, boolean isFly) {
        if (view == null) {
            return;
        }
        float baseY = view.getTranslationY();
        cancelAnimator();
        translationAnimator = ObjectAnimator.ofFloat(view, "translationY", baseY, targetY);
        if (isFly) {
            translationAnimator.setDuration(300);
            translationAnimator.setInterpolator(new DecelerateInterpolator());
        } else {
            translationAnimator.setDuration(150);
        }
        translationAnimator.start();

    }

    /**
     * Checks only the conversation list's exit-search animator, not translationAnimator.
     */
    private boolean isTranslationAnimating() {
        if (moduleController != null && moduleController.getConversationList() != null) {
            Animator listAnimator = moduleController.getConversationList().getExitSearchAnimator();
            if (listAnimator != null && listAnimator.isRunning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The reference is dropped even when the animator had already finished.
     */
    private void cancelAnimator() {
        if (translationAnimator != null && (translationAnimator.isStarted()
                || translationAnimator.isRunning())) {
            LogUtils.i("SwipeableListView", "cancelAnimator");
            translationAnimator.cancel();
        }
        translationAnimator = null;
    }

    /**
     * Adds dy to the current translation, and setSearchTranslation clamps the sum into the search
     * view's range.
     */
    private void scrollSearchBy(float dy) {
        if (dy == 0) {
            return;
        }
        float newTY = searchView.getTranslationY() + dy;
        setSearchTranslation(newTY);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // A mouse-wheel step also shifts the search bar, but only when the list can scroll that
        // way. The axis value is multiplied by the bar's height; for example, 0.5 with a 120 px
        // bar adds 60 px before clamping.
        if (event.getAction() == MotionEvent.ACTION_SCROLL
                && ((event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0
                && canScrollDown())
                || (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0
                && canScrollUp()))) {
            // Check if an up or down event should scroll the search view
            float dy = event.getAxisValue(MotionEvent.AXIS_VSCROLL)
                    * searchView.getMeasuredHeight();
            scrollSearchBy(dy);
        }
        // Pass the event to ListView to scroll.
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key navigation runs only off the primary display and only for the four navigation keys;
        // its result is ignored and the event still reaches ListView.
        if (moduleController.isKeyEventBlocked()) {
            return false;
        }
        if(!com.android.mail.utils.Utils.isPrimaryDisplay(getContext()) && isNavigationKey(keyCode)) {
            handleKeyNavigation(keyCode);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Modes 7, 3 and 9 always lock swiping. Mode 4 locks it only when tablet UI is supported, the
     * controller is two-pane and the keyguard is not locked. While locked, onScroll leaves the
     * search bar where it is.
     */
    public boolean isSwipeLocked() {
        if (swipeMode == CANT_SWIPE || swipeMode == 3
                || swipeMode == 9) {
            return true;
        } else if (swipeMode == 4) {
            // display support mutil pane
            if (Utils.isTabletUiSupported(this.getResources()) && moduleController != null
                    && moduleController.isTwoPane() && !moduleController.isKeyguardLocked()) {
                return true;
            }
        }
        return false;
    }

    public void setMode(int newMode) {
        swipeMode = newMode;
        // Checks the values onScroll saved last, and scrolls back to the top when both are 0 and a
        // search is active.
        if (firstVisibleItem == 0 && firstChildTop == 0) { // at top
            if (hasActiveSearch()) {
                scrollToTopDelayed();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final AnimatedAdapter aa = getAnimatedAdapter();
        // The whole layout pass, including any pending scroll, is skipped while the adapter delays
        // refreshes, except during a deletion.
        if (aa != null && aa.isRefreshDelayed() && !isDeleting()) {
            LogUtils.i("SwipeableListView", "delay to refresh, return");
            return;
        }
        super.onLayout(changed, l, t, r, b);

        // The queued scroll runs after super.onLayout, so it measures against the newly applied
        // padding, and it runs only once.
        if (needsScroll) {
            needsScroll = false;
            smoothScrollBy(pendingScrollX, pendingScrollY);
        }
    }

    private void setPendingScroll(int x, int y) {
        needsScroll = true;
        pendingScrollX = x;
        pendingScrollY = y;
    }

    /**
     * At the top, this sends state 0 to the to-top button when enabled and shows the search bar
     * fully, cancelling any settle animation. Otherwise, it moves the bar by the distance
     * computeScrollOffset derives from the first child. Either way, it saves the index and top for
     * the next call.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (scrollbarView != null) {
            scrollbarView.onScrollableViewScrolled();
        }
        // Stays at the top padding when the list is at the top or has no first child.
        int top = getPaddingTop();
        if (this.isAtTop()) {
            if (moduleController != null && scrollTopEnabled) {
                ToTopOperations.startToTop(moduleController.getToTopView(), this, 0);
            }
            if ((searchView != null) && !isSwipeLocked()) {
                if (searchView.getTranslationY() < 0) {
                    cancelAnimator();
                    setSearchTranslation(0);
                }
            }
        } else {
            View first = getChildAt(0);
            if (first != null) {
                top = first.getTop();
                if ((searchView != null) && !isSwipeLocked()) {
                    int toScroll = computeScrollOffset(firstVisibleItem, first);
                    scrollSearchBy(toScroll);
                }
            }
        }
        firstChildTop = top;
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtils.d("SwipeableListView",
                "onScrollStateChanged scrollState %d, old state %d", scrollState, this.scrollState);

        // Ensure we really have a current target before proceeding.
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState
                && activity != null && !hasFocus()) {
            // When a touch scroll starts and this list lacks focus, whichever view holds the
            // activity's focus loses it.
            final View currentTarget = activity.getCurrentFocus();
            if (currentTarget != null) {
                currentTarget.clearFocus();
            }
        }
        this.scrollState = scrollState;
        this.scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        if (scrolling) {
            cancelAnimator();
            if (scrollStateListener != null) {
                // The listener hears only the start of scrolling; syncOpen is set only when a
                // listener is registered.
                scrollStateListener.onScrollingChanged(scrolling);
                // show sync when scrolling
                syncOpen = true;
            }
        } else {
            if (!isTranslationAnimating()) {
                // On idle, the search bar settles unless the exit-search animation owns it, and
                // the controller's displayed item is cleared.
                updateSearchViewTranslationByAnim();
            }
            moduleController.setDisplayedItem(null);
        }

        if (!isAtTop()) {
            int state;
            // Away from the top, the to-top button gets state 1 while scrolling and 2 when idle;
            // onScroll sends 0 at the top.
            if (scrolling) {
                state = 1;
            } else {
                state = 2;
            }
            ToTopOperations.startToTop(moduleController.getToTopView(), this, state);
        }

        final AnimatedAdapter aa = getAnimatedAdapter();
        if (aa != null) {
            // The adapter and the photo manager both receive the raw scroll state value.
            aa.setScrollState(scrollState);
        }
        ContactPhotoManager.onMemoryLevelChanged(scrollState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // If no fling followed the release, the state is still idle, so the search bar settles
            // here because onScrollStateChanged will not fire.
            if (this.scrollState == SCROLL_STATE_IDLE) {
                updateSearchViewTranslationByAnim();
            }
            closeAllItems();
        }
        return super.onTouchEvent(ev);
    }
    @Override
    public boolean performItemClick(View view, int position, long id) {
        // In conversation list mode, a visible clicked row is unchecked afterwards, so a click
        // does not leave it checked.
        final boolean handled = super.performItemClick(view, position, id);

        // Need to explicitly deselect the clicked item so class loses checked from CAB
        if (moduleController.getViewMode().isConversationListMode()) {
            if (getViewAtPosition(position) != null) {
                /** Unchecking the item after touch event received */
                setItemChecked(position, false);
            }
        }
        return handled;
    }

    public boolean isDeleting() {
        return deleting;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public boolean isSyncOpen() {
        return syncOpen;
    }

    /** Unchecking the item after touch event received */
    @Override
    public void setItemChecked(int position, boolean value) {
        super.setItemChecked(position, value);
        // During a deletion, unchecking also pushes the unchecked state to the visible row's item
        // view.
        if (deleting && !value) {
            View view = getViewAtPosition(position);
            if ((view != null) && (view instanceof EmailSwipeLayout)) {
                EmailSwipeLayout conversationView = (EmailSwipeLayout) view;
                ConversationItemView convView = conversationView.getConversationItemView();
                convView.setChecked(value);
            }
        }
    }
}

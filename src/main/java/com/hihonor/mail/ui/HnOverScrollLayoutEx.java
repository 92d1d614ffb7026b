/*
 * Wraps a mail list in an overscroll layout that also acts as its own edge checker and overscroll
 * listener, once initSettings has wired the body, the header and the listeners. A bottom pull of
 * at least LOAD_MORE_HEIGHT arms a load, and lifting or cancelling the touch then asks the list's
 * AnimatedAdapter to refresh its footer. Top pulls are forwarded to an optional expanded appbar
 * controller. Other methods set a checkbox touch inset in select mode and decide whether top
 * overscroll is allowed.
 */
package com.hihonor.mail.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Folder;
import com.android.mail.ui.AnimatedAdapter;
import com.android.mail.ui.EmailSwipeLayout;
import com.android.mail.ui.SwipeableListView;
import com.android.mail.ui.ViewMode;
import com.android.mail.utils.Utils;
import com.hihonor.android.widget.appbar.HwExpandedAppbarController;
import com.hihonor.email.R;
import com.hihonor.uikit.hwoverscrolllayout.widget.HwOnOverScrollListener;
import com.hihonor.uikit.hwoverscrolllayout.widget.HwOverScrollCheckListener;
import com.hihonor.uikit.hwoverscrolllayout.widget.HwOverScrollLayout;
import com.hihonor.work.email.EmailModule;

public class HnOverScrollLayoutEx extends HwOverScrollLayout implements HwOnOverScrollListener, HwOverScrollCheckListener {
    /**
     * Signs passed to canScrollVertically: a negative value asks about scrolling up and a positive
     * one about scrolling down.
     */
    private static final int DIRECTION_TOP = -1;
    private static final int DIRECTION_BOTTOM = 1;

    /**
     * Compared with the bottom drag delta reported to onBottomOverScroll.
     */
    private static final int LOAD_MORE_HEIGHT = 288;

    /**
     * Milliseconds before the single retry made when the first row's checkbox isn't there yet.
     */
    private static final int DELAY_FOR_CHECKBOX_INIT = 300;

    private static final String TAG = "HwOverScrollLayout";

    private HwExpandedAppbarController mAppbarController;

    /**
     * Set or cleared on each bottom overscroll report, and consumed once when the touch ends.
     */
    private boolean mIsTriggerLoadMore = false;

    public HnOverScrollLayoutEx(Context context) {
        this(context, null);
    }

    public HnOverScrollLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HnOverScrollLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A hidden or missing body never counts as being at an edge.
     */
    private boolean isEdgeReached(int direction) {
        View body = getBodyChild();
        return body != null && body.getVisibility() == VISIBLE && !body.canScrollVertically(direction);
    }

    private void triggerLoadMoreIfNeeded() {
        if (!mIsTriggerLoadMore) {
            return;
        }
        // One drag, one load: a spring back that ends off the list's end (new rows below) reports
        // no delta that would disarm it.
        mIsTriggerLoadMore = false;

        View body = getBodyChild();
        if (!(body instanceof SwipeableListView)) {
            LogUtils.w(TAG, "child is not SwipeableListView, could not load more");
            return;
        }

        // Loading only happens for an AnimatedAdapter whose view mode allows load more. Any other
        // adapter leaves the already cleared flag with no load.
        ListAdapter adapter = ((SwipeableListView) body).getAdapter();
        if (adapter instanceof AnimatedAdapter) {
            LogUtils.i(TAG, "trigger load more action");
            AnimatedAdapter mAdapter = ((AnimatedAdapter) adapter);
            if (!ViewMode.isLoadMoreDisabled(mAdapter.getViewModeValue())) {
                mAdapter.refreshFooter();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture re-enables intercepting, in case an earlier one disallowed it.
                setDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Runs before super, so the armed load fires for the released drag whatever the
                // layout does with the event.
                triggerLoadMoreIfNeeded();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Must be called before the layout can react, since it sets both children and registers this
     * object as both overscroll listener and edge checker.
     */
    public void initSettings(View body, View head) {
        setBodyChild(body);
        setHeadChild(head);

        setHeadChildScrollWithBodyChildEnable(true);
        isHeadChildHideAdaptationEnable(false);

        setOnHwOverScrollListener(this);
        setHwOverScrollCheckListener(this);

        setNestedScrollingEnabled(true);
    }

    @Override
    public int setChildViewScrollDirection() {
        return 1;
    }

    @Override
    public boolean isTopEdgeReached() {
        View body = getBodyChild();
        if (body instanceof AdapterView) {
            AdapterView lv = (AdapterView) body;
            // A list that shows row 0 but has that row's top above its padding is still partly
            // scrolled, so the top edge is reported as not reached. For example, a child top of 10
            // with a padding of 24 returns false.
            if (lv.getFirstVisiblePosition() == 0) {
                View firstChild = lv.getChildAt(0);
                if (firstChild != null && firstChild.getTop() < lv.getPaddingTop()) {
                    return false;
                }
            }
        }
        return isEdgeReached(DIRECTION_TOP);
    }

    @Override
    public boolean isBottomEdgeReached() {
        return isEdgeReached(DIRECTION_BOTTOM);
    }

    /**
     * Horizontal overscroll never starts, because both sides report no edge.
     */
    @Override
    public boolean isLeftEdgeReached() {
        return false;
    }

    @Override
    public boolean isRightEdgeReached() {
        return false;
    }

    @Override
    public void onTopOverScroll(int currentDragDelta) {
        if (mAppbarController != null) {
            try {
                mAppbarController.notifyContentOverScroll(currentDragDelta);
            } catch (NoSuchMethodError e) {
                LogUtils.e(TAG, "the api is not supported at this version");
            }
        }
    }

    @Override
    public void onBottomOverScroll(int currentDragDelta) {
        // Reassigned on every report, so easing back below 288 before release disarms the load.
        mIsTriggerLoadMore = currentDragDelta >= LOAD_MORE_HEIGHT;
    }

    @Override
    public void onLeftOverScroll(int currentDragDelta) {
    }

    @Override
    public void onRightOverScroll(int currentDragDelta) {
    }

    public void setAppbarController(HwExpandedAppbarController appbarController) {
        mAppbarController = appbarController;
    }

    /**
     * Sets a left touch inset over the checkbox column of the first usable row, or a zero inset
     * when select mode is off.
     */
    public void setCheckboxAreaAsTouchInset(SwipeableListView listView, boolean enableSelectMode,
                                            int headerWidthPx, boolean needDelay) {
        if (listView == null) {
            LogUtils.e(TAG, "View to overScroll perhaps is null, setCheckboxAreaAsTouchInset return directly");
            return;
        }
        int firstVisiblePosition = ((AdapterView) listView).getFirstVisiblePosition();

        // headerWidthPx is used as a row index here. While the first visible position is below it,
        // the child at that index is used; otherwise the first child is.
        int firstPosition = firstVisiblePosition < headerWidthPx ? headerWidthPx : 0;

        View child = ((ViewGroup) listView).getChildAt(firstPosition);
        if (!(child instanceof EmailSwipeLayout)) {
            LogUtils.w(TAG, "setCheckboxAreaAsTouchInset first Postion %d", firstPosition);
            return;
        }

        int left = 0;
        if (enableSelectMode) {
            EmailSwipeLayout emailSwipeLayout = (EmailSwipeLayout) child;
            View checkBox = emailSwipeLayout.findViewById(R.id.conversation_list_item_checkbox);
            if (checkBox == null) {
                // One delayed retry with needDelay false covers a checkbox that isn't inflated
                // yet, and a second miss only logs.
                if (needDelay) {
                    postDelayed(() -> setCheckboxAreaAsTouchInset(listView, enableSelectMode, headerWidthPx, false), DELAY_FOR_CHECKBOX_INIT);
                } else {
                    LogUtils.w(TAG, "setCheckboxAreaAsTouchInset after delay checkbox still null");
                }
                return;
            }

            int checkBoxWidthPx = checkBox.getWidth();
            int paddingStart = emailSwipeLayout.getPaddingEnd();

            float scale = getContext().getResources().getDisplayMetrics().density;
            if (scale > 0) {
                // Converts pixels to dp with rounding. A 72 px checkbox plus 24 px padding at
                // density 3 gives 32.5, so the inset is 32.
                left = (int) (0.5f + (checkBoxWidthPx + paddingStart) / scale);
            }
        }

        setBodyChildTouchInsets(new Rect(0, 0, left, 0));
    }

    public void updateTopOverScrollEnableState(EmailModule emailModule, Folder folder) {
        // A missing module or folder falls back to enabling top overscroll.
        if (emailModule == null || folder == null) {
            LogUtils.w(TAG, "emailModule or folder is null, set over scroll enabled");
            setTopOverScrollEnable(true);
            return;
        }
        boolean topOverScrollEnable = false;
        // Top overscroll is enabled for a hidden folder, an active list state, or a list or
        // conversation view mode. It is disabled only for a visible folder with an inactive list
        // in some other mode.
        if (!Utils.isFolderVisible(folder) || emailModule.getEmailController().getListState().isActive()) {
            topOverScrollEnable = true;
        } else {
            ViewMode curMode = emailModule.getEmailController().getViewMode();
            if (curMode.isListMode() || curMode.isConversationMode()) {
                topOverScrollEnable = true;
            }
        }
        setTopOverScrollEnable(topOverScrollEnable);
    }
}

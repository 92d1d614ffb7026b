/*
 * A FrameLayout that lets a scrollable body view be dragged past its edges and then springs it
 * back. dispatchTouchEvent routes each gesture: the down resets state and fixes the orientation,
 * each move picks linkage, head or single mode to decide when a drag crosses an edge and then
 * shifts the whole layout with scrollTo by a curved delta, and up or cancel starts a spring-back.
 * Flings go through FlingGestureListener and OverFlingRunnable, which call overFlingEdge once the
 * body sits at an edge. computeScroll advances the spring-back helper, then the OverScroller, then
 * snaps to zero. The four edge flags are the state shared by all these paths.
 */
package com.hihonor.uikit.hwoverscrolllayout.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwoverscrolllayout.utils.HwSpringBackHelper;
import com.hihonor.uikit.hwresources.utils.HwWidgetInstantiator;

/**
 * HwOverScrollLayout框架：主要有以下功能
 * 1、上下的滑动，OverScrollLayout有两个子View，一个HeadView一个BodyView
 * 通过HeadChildScrollWithBodyChild控制HeadView和BodyView的滑动方式
 *
 * 2、支持设置LinkageViewInfoCallBack自定义联动View，达到控制滑动的方式
 *
 * 3、支持HwOverScrollLayout的上下左右滑动
 *
 * 4、支持HwOverScrollLayout的上下左右边界距离的获取，并提供HwOnOverScrollListener方法
 *
 * 5、支持分别打开或关闭上下左右的回弹效果与回弹滑动效果
 */
public class HwOverScrollLayout extends FrameLayout implements NestedScrollingChild2 {
    /**
     * 设置滑动方向--水平滚动
     */
    public static final int OVERSCROLL_HORIZONTAL = 0;

    /**
     * 设置滑动方向--垂直滚动
     */
    public static final int OVERSCROLL_VERTICAL = 1;

    /**
     * 设置联动View所处于展开的状态
     */
    public static final int LINKAGEVIEW_EXPANDED = 0;

    /**
     * 设置联动View所处于正在展开的状态
     */
    public static final int LINKAGEVIEW_EXPANDING = 1;

    /**
     * 设置联动View所处于关闭的状态
     */
    public static final int LINKAGEVIEW_COLLAPSED = 2;

    private static final float DENSITY_BASELINE = 160.0f;
    private static final String TAG = "HwOverScrollLayout";

    private static final int INVALID_POINTER_ID = -1;
    /**
     * Same value as View.OVER_SCROLL_NEVER. It turns off the body's own edge effect while this
     * layout does the over scroll.
     */
    private static final int OVERSCROLL_MODE_NEVER = 2;
    /**
     * Axis codes passed to HwSpringBackHelper.startScroll by startSpringBack.
     */
    private static final int SPRING_BACK_HORIZONTAL = 1;
    private static final int SPRING_BACK_VERTICAL = 2;
    private static final int DEFAULT_DURATION = 250;
    private static final boolean DEFAULT_ENABLED = true;

    private boolean topOverScrollEnable = DEFAULT_ENABLED;
    private boolean bottomOverScrollEnable = DEFAULT_ENABLED;
    private boolean leftOverScrollEnable = DEFAULT_ENABLED;
    private boolean rightOverScrollEnable = DEFAULT_ENABLED;
    private boolean topOverFlingEnable = DEFAULT_ENABLED;
    private boolean bottomOverFlingEnable = DEFAULT_ENABLED;
    private boolean leftOverFlingEnable = DEFAULT_ENABLED;
    private boolean rightOverFlingEnable = DEFAULT_ENABLED;
    /**
     * When true, top over scroll and some moves are held back while the head is not at its full
     * recorded height.
     */
    private boolean headChildHideAdaptation = DEFAULT_ENABLED;
    /**
     * When false and a head is present, dispatchMoveEvent passes moves straight to the children
     * and no over scroll starts.
     */
    boolean headChildScrollWithBody;
    /**
     * Each edge flag is set while the layout is pulled past that edge. Moves, downs, flings and
     * listener calls all read them, and computeScroll clears all four after the snap-back.
     */
    boolean topOverScrolling;
    boolean bottomOverScrolling;
    boolean leftOverScrolling;
    boolean rightOverScrolling;
    /**
     * Id of the first pointer of the gesture. Only this pointer's events are turned into synthetic
     * downs or cancels for the body.
     */
    private int activePointerId = INVALID_POINTER_ID;
    /**
     * lastX and lastRawY are written only when a drag is handed back to the body. handleActionUp
     * compares the up position against them.
     */
    private int lastX;
    private int lastRawY;
    /**
     * Baseline raw y of a vertical drag. Zero means no baseline yet, so the next move only records
     * its position.
     */
    private float lastRawYFloat;
    /**
     * Accumulated vertical offset of the layout in pixels. Negative values pull past the top and
     * positive values pull past the bottom.
     */
    private int verticalScrollDelta;
    /**
     * Full head height, taken from setHeadChild. The head counts as fully shown when its current
     * height equals this value.
     */
    private int headChildHeight;
    private int scrollBarWide;
    /**
     * Down position, used by checkDragStart to measure distance against the touch slop.
     */
    private float downX;
    private float downRawY;
    /**
     * Horizontal counterpart of lastRawYFloat. It uses the event's view-relative x, not the raw x.
     */
    private float lastX2;
    private int horizontalScrollDelta;
    private int originalOverScrollMode; // initial bodyView's overScrollMode
    boolean horizontalOrientation;
    private boolean verticalDragStarted;
    private boolean horizontalDragStarted;
    /**
     * First fling velocity after the latest down. FlingGestureListener writes it and
     * BounceBackRunnable reads it.
     */
    float flingVelocity = 0;
    private boolean hasPendingDrag;
    /**
     * Makes notifyOverScrollStart send its zero callbacks once per over scroll. Returning to zero
     * clears it.
     */
    private boolean overScrollNotified;
    /**
     * Set on up or cancel. Once no animation is running, computeScroll uses it to snap to zero and
     * clear the edge flags.
     */
    private boolean needSpringBack;
    /**
     * Orientation is detected at the first down that is not already over scrolling, and it is
     * never detected again.
     */
    private boolean springBackInitialized;
    /**
     * Edge that the latest fling heads toward, set by FlingGestureListener and compared in
     * overFlingEdge.
     */
    FlingStartEdgeDirection flingStartEdge;
    private float scrollRange;
    /**
     * Set when a down catches a running animation, so that one idle computeScroll frame is
     * skipped.
     */
    private boolean skipNextScroll;
    ViewConfiguration viewConfiguration;
    private HwSpringBackHelper springBackHelper;
    private OverScroller scroller;
    /**
     * Fling state is shared with FlingGestureListener and OverFlingRunnable through these
     * package-private fields.
     */
    OverFlingRunnable flingRunnable;
    private BounceBackRunnable bounceBackRunnable;
    OverScroller flingScroller;
    private GestureDetector gestureDetector;
    /**
     * isVerticalOrientation and horizontalOrientation come from detectScrollOrientation. Both stay
     * false if the check listener reports neither constant.
     */
    boolean isVerticalOrientation;
    View headChild;
    View bodyChild;
    HwLinkageViewInfoCallBack linkageViewInfoCallBack;
    private HwOnOverScrollListener onOverScrollListener;
    private NestedScrollingChildHelper nestedScrollingHelper;
    private HwOverScrollCheckListener overScrollCheckListener;
    /**
     * Inset values are scaled by screen density in updateBodyTouchArea, then taken from the body's
     * screen rectangle.
     */
    private Rect bodyChildTouchInsets = new Rect(0, 0, 0, 0);
    /**
     * When true, dispatchTouchEvent passes every event straight to FrameLayout, and the gesture
     * detector sees none of them.
     */
    private boolean disallowIntercept;
    /**
     * False while the body holds a synthetic down given during an over scroll. An up in that state
     * is turned into a cancel.
     */
    private boolean touchCancelled = true;
    /**
     * Result of the latest down's hit test. Moves and flings apply over scroll only when it is
     * true.
     */
    boolean touchInBodyArea;
    /**
     * Scratch arrays reused by OverFlingRunnable for nested pre-scroll calls, so no arrays are
     * allocated per frame.
     */
    final int[] nestedOffsetBuffer = new int[2];
    final int[] nestedOffsetResult = new int[2];

    /**
     * 构造方法。默认构造方法
     *
     * @param context 上下文，用于获取View的上下文对象
     */
    public HwOverScrollLayout(@NonNull Context context) {
        this(context, null);
    }

    /**
     * 构造方法。默认构造方法
     *
     * @param context 上下文，用于获取View的上下文对象
     * @param attrs 属性，用于获取XML对应定义的属性对象
     */
    public HwOverScrollLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initHelpers();
    }

    /**
     * 构造方法。默认构造方法
     *
     * @param context 上下文，用于获取View的上下文对象
     * @param attrs 属性，用于获取XML对应定义的属性对象
     * @param defStyles 用于获取属性的样式
     */
    public HwOverScrollLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
        initHelpers();
    }

    /**
     * 静态方法，用于创建HwOverScrollLayout的对象。
     *
     * @param context 上下文，用于获取HwOverScrollLayout的上下文对象
     * @return HwOverScrollLayout对象，创建失败时返回null
     */
    @Nullable
    public static HwOverScrollLayout instantiate(@NonNull Context context) {
        // The device type lookup chooses a class name. If the created object is not a
        // HwOverScrollLayout, or nothing is created, null is returned.
        String className = HwWidgetInstantiator.getDeviceClassName(context, HwOverScrollLayout.class,
            HwWidgetInstantiator.getCurrentType(context, 1, 1));
        Object obj = HwWidgetInstantiator.instantiate(context, className, HwOverScrollLayout.class);
        HwOverScrollLayout view = null;
        if (obj instanceof HwOverScrollLayout) {
            view = (HwOverScrollLayout) obj;
        }

        return view;
    }

    /**
     * 获取bodyChild是否处于底端。
     *
     * @return 表示bodyChild是否处于底端，如果为true，则表示bodyChild处于底端
     */
    final boolean isBottomEdgeReached2() {
        // A check listener replaces the built-in edge tests for all four edges. Without one,
        // bodyChild must be set.
        if (overScrollCheckListener != null) {
            return overScrollCheckListener.isBottomEdgeReached();
        } else {
            // canScrollVertically(1) being false means the body cannot move further toward its
            // bottom.
            return !bodyChild.canScrollVertically(1);
        }
    }

    /**
     * 获取bodyChild是否处于顶端。
     *
     * @return 表示bodyChild是否处于顶端，如果为true，则表示bodyChild处于顶端
     */
    final boolean isTopEdgeReached2() {
        if (overScrollCheckListener != null) {
            return overScrollCheckListener.isTopEdgeReached();
        } else {
            return !bodyChild.canScrollVertically(-1);
        }
    }

    /**
     * 获取bodyChild是否处于左端。
     *
     * @return 表示bodyChild是否处于左端，如果为true，则表示bodyChild处于左端
     */
    final boolean isLeftEdgeReached2() {
        if (overScrollCheckListener != null) {
            return overScrollCheckListener.isLeftEdgeReached();
        } else {
            return !bodyChild.canScrollHorizontally(-1);
        }
    }

    /**
     * 获取bodyChild是否处于右端。
     *
     * @return 表示bodyChild是否处于右端，如果为true，则表示bodyChild处于右端
     */
    final boolean isRightEdgeReached2() {
        if (overScrollCheckListener != null) {
            return overScrollCheckListener.isRightEdgeReached();
        } else {
            return !bodyChild.canScrollHorizontally(1);
        }
    }

    @Override
    public void computeScroll() {
        // The order matters: a running spring-back wins over the scroller. Only when both are idle
        // is a pending skip consumed or the snap-back done. postInvalidate keeps this method
        // called on each frame while an animation runs.
        if (springBackHelper.computeScrollOffset()) {
            scrollTo(springBackHelper.getCurrX(), springBackHelper.getCurrY());
            postInvalidate();
            if (onOverScrollListener != null) {
                notifySpringBackOffsets();
            }
        } else if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (onOverScrollListener != null) {
                notifyOverScrollOffsets();
            }
        } else if (skipNextScroll) {
            skipNextScroll = false;
        } else if (needSpringBack) {
            // Snaps straight to zero with no animation once the up-triggered spring-back has run
            // out.
            resetScrollPosition();
            topOverScrolling = false;
            bottomOverScrolling = false;
            leftOverScrolling = false;
            rightOverScrolling = false;
            needSpringBack = false;
        }
    }

    /**
     * The nested scrolling calls forward to the helper that initHelpers creates. The null checks
     * return false or do nothing if it is absent.
     */
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow,
        int type) {
        if (nestedScrollingHelper != null) {
            return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
        }
        return false;
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
        @Nullable int[] offsetInWindow, int type) {
        if (nestedScrollingHelper != null) {
            return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow, type);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev == null) {
            HnLogger.warning(TAG, "dispatchTouchEvent: event is null");
            return false;
        }
        // The gesture detector sees each event before any action is changed below. Fling detection
        // therefore gets the real up even when the body is sent a cancel.
        if (!disallowIntercept) {
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(ev);
            }
            if (bodyChild == null) {
                return super.dispatchTouchEvent(ev);
            }
            // ACTION_MASK strips the pointer index, so secondary pointer downs and ups are
            // recognized.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // handleActionDown returns true when the down lands during an over scroll. The
                    // down is then consumed and the children never receive it.
                    if (handleActionDown(ev)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    return dispatchMoveEvent(ev);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The spring-back starts before the up is examined. If the body still holds a
                    // synthetic down, the up is rewritten as a cancel before FrameLayout
                    // dispatches it.
                    resetTouchState();
                    handleActionUp(ev);
                    if (!touchCancelled) {
                        // Cancel
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        touchCancelled = true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // Extra pointers clear both baselines, so the next move re-anchors instead of
                    // jumping between fingers.
                    resetDragOffsets();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /*
     * Handles a move event; the over scroll logic only applies when the touch
     * started inside the touch area of the bodyChild.
     */
    private boolean dispatchMoveEvent(MotionEvent ev) {
        // Over scroll applies only when the gesture began inside the body's touch area. Otherwise
        // moves go straight to the children.
        boolean isTouch = false;
        if (touchInBodyArea) {
            if (bodyChild == null) {
                return super.dispatchTouchEvent(ev);
            }
            // Without a head there are two modes: linkage mode when the callback reports a linkage
            // view, and single mode otherwise. In each, the over scroll handler runs first and
            // super runs only if it returns false.
            if (headChild == null) {
                // only bodyChild
                if (linkageViewInfoCallBack != null && linkageViewInfoCallBack.hasLinkageView()) {
                    // link Mode
                    if (dispatchLinkageTouch(ev) || super.dispatchTouchEvent(ev)) {
                        isTouch = true;
                    }
                    return isTouch;
                } else {
                    // Single Mode
                    if (dispatchOverScrollTouch(ev) || super.dispatchTouchEvent(ev)) {
                        isTouch = true;
                    }
                    return isTouch;
                }
            } else {
                // With a head, over scroll needs headChildScrollWithBody. toggleBodyOverScrollMode
                // also restores the body's saved mode when that flag is off.
                if (!toggleBodyOverScrollMode()) {
                    return super.dispatchTouchEvent(ev);
                }
                if (linkageViewInfoCallBack != null && linkageViewInfoCallBack.hasLinkageView()) {
                    boolean isHeadViewVisibleState = headChild.getHeight() == headChildHeight;
                    // In vertical linkage mode with an expanded linkage view, a head that is not
                    // at full height lets the move pass to the children untouched.
                    if (isVerticalOrientation && headChildHideAdaptation
                        && linkageViewInfoCallBack.getLinkageViewState() == LINKAGEVIEW_EXPANDED
                        && !isHeadViewVisibleState) {
                        return super.dispatchTouchEvent(ev);
                    }
                    if (dispatchLinkageTouch(ev) || super.dispatchTouchEvent(ev)) {
                        isTouch = true;
                    }
                } else {
                    if (dispatchHeadTouch(ev) || super.dispatchTouchEvent(ev)) {
                        isTouch = true;
                    }
                }
                return isTouch;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 获取所包裹的bodyChild。
     *
     * @return View，其所包裹的bodyChild
     */
    public View getBodyChild() {
        return bodyChild;
    }

    /**
     * 获取body区域的touch区域。
     *
     * @return body区域的touch区域的内边距
     */
    public Rect getBodyChildTouchInsets() {
        return bodyChildTouchInsets;
    }

    /**
     * 获取所包裹的HeadChild。
     *
     * @return View，其所包裹的HeadChild
     */
    public View getHeadChild() {
        return headChild;
    }

    /**
     * 获取headChild是否随着bodyChild滚动的标志。
     *
     * @return 表示headChild是否随着bodyChild滚动，为true则表示headChild随着bodyChild滚动
     */
    public boolean getHeadChildScrollWithBodyChildEnable() {
        return headChildScrollWithBody;
    }

    public String getHonorWidgetName() {
        return HwOverScrollLayout.class.getName();
    }

    /**
     * 获取所包裹的LinkageViewInfoCallBack对象。
     *
     * @return LinkageViewInfoCallBack，其所包裹的LinkageViewInfoCallBack
     */
    public HwLinkageViewInfoCallBack getLinkageViewInfoCallBack() {
        return linkageViewInfoCallBack;
    }

    /**
     * 获取所包裹的HwOnOverScrollListener的监听回调。
     *
     * @return HwOnOverScrollListener，其所包裹的HwOnOverScrollListener
     */
    public HwOnOverScrollListener getOnHwOverScrollListener() {
        return onOverScrollListener;
    }

    /**
     * 获取所包裹的自定义滑动的监听回调。
     *
     * @return HwOverScrollCheckListener，其所包裹的HwOverScrollCheckListener
     */
    public HwOverScrollCheckListener getOverScrollCheckListener() {
        return overScrollCheckListener;
    }

    /**
     * 获取滚动条的宽度
     *
     * @return scrollBarWide，获取滚动条的宽度
     */
    @Deprecated
    public int getScrollBarWide() {
        return scrollBarWide;
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        if (nestedScrollingHelper != null) {
            return nestedScrollingHelper.hasNestedScrollingParent(type);
        }
        return false;
    }

    /**
     * 获取bottomChild的over fling操作是否生效。
     *
     * @return 是否生效
     */
    public boolean isBottomOverFlingEnable() {
        return bottomOverFlingEnable;
    }

    /**
     * 获取bottomChild over scroll的操作是否生效。
     *
     * @return 是否生效
     */
    public boolean isBottomOverScrollEnable() {
        return bottomOverScrollEnable;
    }

    /**
     * 设置顶部headChild自适应的标志。
     *
     * @param enable headChild自适应的标志
     */
    public void isHeadChildHideAdaptationEnable(boolean enable) {
        headChildHideAdaptation = enable;
    }

    /**
     * 获取leftChild的over fling操作是否生效。
     *
     * @return 是否生效
     */
    public boolean isLeftOverFlingEnable() {
        return leftOverFlingEnable;
    }

    /**
     * 获取leftChild over scroll的操作是否生效。
     *
     * @return 是否生效
     */
    public boolean isLeftOverScrollEnable() {
        return leftOverScrollEnable;
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        if (nestedScrollingHelper != null) {
            return nestedScrollingHelper.isNestedScrollingEnabled();
        }
        return false;
    }

    /**
     * 获取RightChild的over fling操作是否生效。
     *
     * @return 是否生效
     */
    public boolean isRightOverFlingEnable() {
        return rightOverFlingEnable;
    }

    /**
     * 获取RightChild over scroll的操作是否生效。
     *
     * @return 是否生效
     */
    public boolean isRightOverScrollEnable() {
        return rightOverScrollEnable;
    }

    /**
     * 获取topChild的over fling操作是否生效。
     *
     * @return 是否生效
     */
    public boolean isTopOverFlingEnable() {
        return topOverFlingEnable;
    }

    /**
     * 获取topChild over scroll的操作是否生效。
     *
     * @return 是否生效
     */
    public boolean isTopOverScrollEnable() {
        return topOverScrollEnable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new detector is created on every attach. Before the first attach gestureDetector is
        // null, so no flings are detected.
        gestureDetector = new GestureDetector(getContext(), new FlingGestureListener(this));
    }

    @Override
    protected void onFinishInflate() {
        int count = getChildCount();
        // Only list, scroll, recycler, pager and horizontal scroll views qualify as the body. If
        // several match, the last one wins; every other child only logs an error.
        for (int index = 0; index < count; index++) {
            View view = getChildAt(index);
            if (view instanceof AbsListView
                || view instanceof ScrollView
                || view instanceof RecyclerView
                || view instanceof ViewPager
                || view instanceof HorizontalScrollView) {
                bodyChild = view;
            }else{
                HnLogger.error(TAG, "invalid view");
            }
        }
        if (bodyChild != null) {
            bodyChild.setOverScrollMode(OVERSCROLL_MODE_NEVER);
        } else {
            HnLogger.warning(TAG, "onFinishInflate: can't find bodyChild, "
                    + "if you need a bodyChild, please add one with method");
        }

        if (headChild == null) {
            HnLogger.warning(TAG, "onFinishInflate: if you need a subChild, please add one with method");
        }
        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // make sure up/move event can be reached
        return true;
    }

    /**
     * 设置bodyChild。
     *
     * @param view bodyChild
     */
    public void setBodyChild(View view) {
        if (view != null) {
            bodyChild = view;
            // The saved mode is restored when head scrolling is turned off or when
            // toggleBodyOverScrollMode sees the flag off.
            originalOverScrollMode = view.getOverScrollMode();
            bodyChild.setOverScrollMode(OVERSCROLL_MODE_NEVER);
        } else {
            HnLogger.warning(TAG, "setBodyChild: you add a null view");
        }
    }

    /**
     * 设置bodyChildTouchInsets。
     *
     * @param insets 触摸范围
     */
    public void setBodyChildTouchInsets(Rect insets) {
        if (insets != null) {
            // A null argument keeps the current insets. The rectangle is stored as given and read
            // at each down.
            this.bodyChildTouchInsets = insets;
        }
    }

    /**
     * 设置bottomChild的over fling操作。
     *
     * @param enable bottomChild的over fling操作
     */
    public void setBottomOverFlingEnable(boolean enable) {
        bottomOverFlingEnable = enable;
    }

    /**
     * 设置bottomChild的over scroll操作。
     *
     * @param enable bottomChild的over scroll操作
     */
    public void setBottomOverScrollEnable(boolean enable) {
        bottomOverScrollEnable = enable;
    }

    /**
     * 设置拦截Touch事件的标志。
     *
     * @param disallowIntercept 拦截Touch事件的标志
     */
    public void setDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
    }

    /**
     * 设置HeadChild。
     * HeadChild的高度取其测量后的高度
     *
     * @param view HeadChild
     */
    public void setHeadChild(View view) {
        if (view != null) {
            headChild = view;
            // measure(0, 0) passes UNSPECIFIED on both axes, so the stored height is the head's
            // natural height.
            headChild.measure(0, 0);
            headChildHeight = headChild.getMeasuredHeight();
        } else {
            HnLogger.warning(TAG, "setHeadChild: you add a null view");
        }
    }

    /**
     * 设置HeadChild，并设置HeadChild的高度。
     *
     * @param view  HeadChild
     * @param height HeadChild高度
     */
    public void setHeadChild(View view, int height) {
        if (view != null) {
            headChild = view;
            headChildHeight = height;
        } else {
            HnLogger.warning(TAG, "setHeadChild: you add a null view");
        }
    }

    /**
     * 设置headChild是否随着bodyChild的滚动的标志。
     *
     * @param enable   headChild是否随着bodyChild的滚动的标志，如果为true，则表示headChild随着bodyChild的滚动
     */
    public void setHeadChildScrollWithBodyChildEnable(boolean enable) {
        // Enabling needs a body view and leaves the flag unchanged without one. Disabling restores
        // the body's saved over scroll mode.
        if (enable && bodyChild == null) {
            HnLogger.error(TAG, "please add a bodyView first!");
            return;
        }
        headChildScrollWithBody = enable;
        if (enable) {
            bodyChild.setOverScrollMode(OVERSCROLL_MODE_NEVER);
        } else if (bodyChild != null) {
            bodyChild.setOverScrollMode(originalOverScrollMode);
        }
    }

    /**
     * 设置HwOverScrollCheckListener的监听回调器。
     *
     * @param listener 自定义的HwOverScrollCheckListener监听回调器
     */
    public void setHwOverScrollCheckListener(HwOverScrollCheckListener listener) {
        overScrollCheckListener = listener;
    }

    /**
     * 设置leftChild的over fling操作。
     * @param enable leftChild的over fling操作
     */
    public void setLeftOverFlingEnable(boolean enable) {
        leftOverFlingEnable = enable;
    }

    /**
     * 设置leftChild的over scroll操作。
     *
     * @param enable leftChild的over scroll操作
     */
    public void setLeftOverScrollEnable(boolean enable) {
        leftOverScrollEnable = enable;
    }

    /**
     * 设置联动View的回调LinkageViewInfoCallBack。
     *
     * @param callback 联动View的回调
     */
    public void setLinkageViewInfoCallBack(HwLinkageViewInfoCallBack callback) {
        linkageViewInfoCallBack = callback;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        if (nestedScrollingHelper == null) {
            // The helper is created lazily here as well, for the case where it is missing.
            nestedScrollingHelper = new NestedScrollingChildHelper(this);
        }
        nestedScrollingHelper.setNestedScrollingEnabled(enabled);
    }

    /**
     * 设置HwOnOverScrollListener的监听回调器。
     *
     * @param listener 监听回调器
     */
    public void setOnHwOverScrollListener(HwOnOverScrollListener listener) {
        onOverScrollListener = listener;
    }

    /**
     * 设置RightChild的over fling操作。
     *
     * @param enable RightChild的over fling操作
     */
    public void setRightOverFlingEnable(boolean enable) {
        rightOverFlingEnable = enable;
    }

    /**
     * 设置RightChild的over scroll操作。
     *
     * @param enable RightChild的over scroll操作
     */
    public void setRightOverScrollEnable(boolean enable) {
        rightOverScrollEnable = enable;
    }

    /**
     * 设置滚动条的宽度值。
     *
     * @param width 滚动条的宽度
     */

    @Deprecated
    public void setScrollBarWide(int width) {
        scrollBarWide = width;
    }

    /**
     * 设置topChild的over fling操作。
     *
     * @param enable topChild的over fling操作
     */
    public void setTopOverFlingEnable(boolean enable) {
        topOverFlingEnable = enable;
    }

    /**
     * 设置topChild over scroll的操作。
     *
     * @param enable topChild over scroll的操作
     */
    public void setTopOverScrollEnable(boolean enable) {
        topOverScrollEnable = enable;
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        if (nestedScrollingHelper != null) {
            return nestedScrollingHelper.startNestedScroll(axes, type);
        }
        return false;
    }

    @Override
    public void stopNestedScroll(int type) {
        if (nestedScrollingHelper != null) {
            nestedScrollingHelper.stopNestedScroll(type);
        }
    }

    /**
     * True when there is no head or when the head is at its recorded height.
     * handleVerticalDragStart refuses a top over scroll otherwise.
     */
    private boolean isHeadChildCollapsed() {
        if (headChild == null) {
            return true;
        }
        return headChild.getHeight() == headChildHeight;
    }

    private void applyScrollOffsets(int x, int y) {
        scrollTo(x, y);
        notifyScrollOffsets();
    }

    private int calcCurvedDelta(float dragDistance, float accumulatedDelta) {
        // The helper gets the layout height, the finger distance and the offset already built up,
        // so the same finger travel moves the layout less the further it is pulled.
        float curvedDelta = springBackHelper.getDynamicCurvedRateDelta(getHeight(), dragDistance, accumulatedDelta);
        // Rounds away from zero, so 2.3 gives 3 and -2.3 gives -3. Any nonzero curved delta moves
        // at least one pixel.
        int deltaResult = (int) (Float.compare(curvedDelta, 0) >= 0
            ? Math.ceil(curvedDelta) : -Math.ceil(Math.abs(curvedDelta)));
        return deltaResult;
    }

    private MotionEvent convertVerticalEvent(MotionEvent event) {
        // For the active pointer, this runs after the layout has come back to zero. It clears the
        // vertical offset and baseline, then sends the children a synthetic down at the current
        // position so the body starts a fresh gesture. Finally it turns this event into a move for
        // the dispatch that follows.
        if (event.getPointerId(event.getActionIndex()) == activePointerId) {
            lastRawYFloat = 0;
            verticalScrollDelta = 0;
            if (onOverScrollListener != null) {
                notifyOverScrollStart();
            }
            MotionEvent normalEvent = MotionEvent.obtain(event.getEventTime(), event.getEventTime(),
                MotionEvent.ACTION_DOWN, event.getRawX(), event.getRawY(), event.getMetaState());
            normalEvent.setLocation(event.getX(), event.getY());
            touchCancelled = false;
            super.dispatchTouchEvent(normalEvent);
            normalEvent.recycle();
            event.setAction(MotionEvent.ACTION_MOVE);
            // handleActionUp uses this to tell which way the finger moved after the handoff.
            lastRawY = (int) event.getRawY();
        }
        return event;
    }

    private MotionEvent convertHorizontalEvent(MotionEvent event) {
        // Horizontal counterpart of convertVerticalEvent. It stores the view-relative x for
        // handleActionUp.
        if (event.getPointerId(event.getActionIndex()) == activePointerId) {
            lastX2 = 0;
            horizontalScrollDelta = 0;
            if (onOverScrollListener != null) {
                notifyOverScrollStart();
            }
            MotionEvent normalEvent = MotionEvent.obtain(event.getEventTime(), event.getEventTime(),
                MotionEvent.ACTION_DOWN, event.getRawX(), event.getRawY(), event.getMetaState());
            normalEvent.setLocation(event.getX(), event.getY());
            touchCancelled = false;
            super.dispatchTouchEvent(normalEvent);
            normalEvent.recycle();
            event.setAction(MotionEvent.ACTION_MOVE);
            lastX = (int) event.getX();
        }
        return event;
    }

    private boolean isScrolledY() {
        return getScrollY() != 0;
    }

    private boolean canLinkageBody() {
        // True when there is no head, when the body is not at its bottom, or when the head has
        // zero height.
        return headChild == null || !isBottomEdgeReached2() || headChild.getHeight() <= 0;
    }

    private boolean dispatchLinkageTouch(MotionEvent event) {
        boolean touch = false;
        if (isVerticalOrientation) {
            // While an edge flag is set and the linkage state allows that edge, or the layout is
            // already moved, moves adjust the offset. Otherwise handleVerticalDragStart decides
            // whether this move begins an over scroll.
            if ((linkageViewInfoCallBack.getLinkageViewState() == LINKAGEVIEW_EXPANDED || isScrolledY())
                && topOverScrolling) {
                if (handleVerticalMove(event) || super.dispatchTouchEvent(convertVerticalEvent(event))) {
                    touch = true;
                }
            } else if ((linkageViewInfoCallBack.getLinkageViewState() == LINKAGEVIEW_COLLAPSED || isScrolledY())
                && bottomOverScrolling) {
                if (handleVerticalMove(event) || super.dispatchTouchEvent(convertVerticalEvent(event))) {
                    touch = true;
                }
            } else {
                return handleVerticalDragStart(event);
            }
        } else if (horizontalOrientation) {
            if (leftOverScrolling || rightOverScrolling) {
                if (handleHorizontalOverScrollMove(event)
                    || super.dispatchTouchEvent(convertHorizontalEvent(event))) {
                    touch = true;
                }
            } else {
                return handleHorizontalDragStart(event);
            }
        }
        return touch;
    }

    private boolean dispatchHeadTouch(MotionEvent event) {
        boolean touch = false;
        if (isVerticalOrientation) {
            boolean isHeadViewVisibleState = headChild.getHeight() == headChildHeight;
            // With hide adaptation on, top over scroll goes on only while the head is at full
            // height. Bottom over scroll has no such condition.
            boolean headHideAdapted = !headChildHideAdaptation || isHeadViewVisibleState;
            if (headHideAdapted && topOverScrolling) {
                if (handleVerticalMove(event) || super.dispatchTouchEvent(convertVerticalEvent(event))) {
                    touch = true;
                }
            } else if (bottomOverScrolling) {
                if (handleVerticalMove(event) || super.dispatchTouchEvent(convertVerticalEvent(event))) {
                    touch = true;
                }
            } else {
                return handleVerticalDragStart(event);
            }
        } else if (horizontalOrientation) {
            if (leftOverScrolling || rightOverScrolling) {
                if (handleHorizontalOverScrollMove(event)
                    || super.dispatchTouchEvent(convertHorizontalEvent(event))) {
                    touch = true;
                }
            } else {
                return handleHorizontalDragStart(event);
            }
        }
        return touch;
    }

    private boolean dispatchOverScrollTouch(MotionEvent event) {
        boolean touch = false;
        if (isVerticalOrientation) {
            // Single mode: any set edge flag on the active axis routes the move to the offset
            // handler, with no linkage or head conditions.
            if (topOverScrolling || bottomOverScrolling) {
                if (handleVerticalMove(event) || super.dispatchTouchEvent(convertVerticalEvent(event))) {
                    touch = true;
                }
            } else {
                return handleVerticalDragStart(event);
            }
        } else if (horizontalOrientation) {
            if (leftOverScrolling || rightOverScrolling) {
                if (handleHorizontalOverScrollMove(event)
                    || super.dispatchTouchEvent(convertHorizontalEvent(event))) {
                    touch = true;
                }
            } else {
                return handleHorizontalDragStart(event);
            }
        }
        return touch;
    }

    private boolean handleVerticalMove(MotionEvent event) {
        // The first move after a down catches an animation clears the pending drag mark.
        clearPendingDrag();
        // A move with no baseline only records the position and is consumed.
        if (lastRawYFloat == 0) {
            lastRawYFloat = event.getRawY();
            return true;
        }

        // Finger up gives a positive distance and pushes the offset toward the bottom. Example:
        // baseline 500 and rawY 510 give -10, the curved delta might be -4, and the content is
        // pulled 4 pixels further past the top.
        verticalScrollDelta += calcCurvedDelta(lastRawYFloat - event.getRawY(), verticalScrollDelta);
        lastRawYFloat = event.getRawY();
        clearLinkageFlagsOnScroll();
        // Clamping keeps a top pull from crossing into the bottom side. Pushing back past zero
        // ends the over scroll at exactly zero.
        if (topOverScrolling && verticalScrollDelta > 0) {
            verticalScrollDelta = 0;
        }

        if (bottomOverScrolling && verticalScrollDelta < 0) {
            verticalScrollDelta = 0;
        }

        // The horizontal offset is passed unchanged, so a vertical drag never resets the x
        // position.
        applyScrollOffsets(horizontalScrollDelta, verticalScrollDelta);

        // Once the single active edge's pull is back to zero, the edge flags clear and the gesture
        // may return to the body.
        boolean needResetVertical = (topOverScrolling && !bottomOverScrolling && verticalScrollDelta == 0)
            || (bottomOverScrolling && !topOverScrolling && verticalScrollDelta == 0);
        if (needResetVertical) {
            // only reset vertical delta
            lastRawYFloat = 0;
            topOverScrolling = false;
            bottomOverScrolling = false;
            if (onOverScrollListener != null && overScrollNotified) {
                overScrollNotified = false;
            }
            boolean useLinkage = linkageViewInfoCallBack != null && linkageViewInfoCallBack.hasLinkageView();
            // over linkage view
            if (useLinkage && isBottomEdgeReached2() && isTopEdgeReached2()) {
                // Only the active pointer's event becomes a cancel for the children. Returning
                // false then lets convertVerticalEvent give them a fresh down.
                if (event.getPointerId(event.getActionIndex()) == activePointerId) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(event);
                }
                return false;
            }

            // If the body cannot scroll either way, the move stays consumed and the next move may
            // start a new over scroll.
            if (canScrollVerticallyAny()) {
                // the body child can scroll again, hand the gesture back to it
                if (event.getPointerId(event.getActionIndex()) == activePointerId) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(event);
                }
                return false;
            }
        }
        return true;
    }

    private void clearLinkageFlagsOnScroll() {
        // In linkage mode, a top pull lasts only while the linkage view is expanded or the layout
        // sits below zero. A bottom pull lasts only while it is collapsed or above zero.
        if (linkageViewInfoCallBack != null && linkageViewInfoCallBack.hasLinkageView()) {
            if (linkageViewInfoCallBack.getLinkageViewState() != LINKAGEVIEW_EXPANDED && getScrollY() >= 0) {
                topOverScrolling = false;
            }
            if (linkageViewInfoCallBack.getLinkageViewState() != LINKAGEVIEW_COLLAPSED && getScrollY() <= 0) {
                bottomOverScrolling = false;
            }
        }
    }

    private void resetLinkageFlagsOnDown() {
        // Same rule as clearLinkageFlagsOnScroll, applied at a down only when the layout is
        // exactly at zero.
        if (linkageViewInfoCallBack != null && linkageViewInfoCallBack.hasLinkageView()) {
            if (linkageViewInfoCallBack.getLinkageViewState() != LINKAGEVIEW_EXPANDED && getScrollY() == 0
                && topOverScrolling) {
                topOverScrolling = false;
            }
            if (linkageViewInfoCallBack.getLinkageViewState() != LINKAGEVIEW_COLLAPSED && getScrollY() == 0
                && bottomOverScrolling) {
                bottomOverScrolling = false;
            }
        }
    }

    /**
     * Horizontal counterpart of handleVerticalMove. It uses view-relative x and has no linkage
     * handling.
     */
    private boolean handleHorizontalOverScrollMove(MotionEvent event) {
        clearPendingDrag();
        if (lastX2 == 0) {
            lastX2 = event.getX();
            return true;
        }

        horizontalScrollDelta += calcCurvedDelta(lastX2 - event.getX(), horizontalScrollDelta);
        lastX2 = event.getX();
        if (leftOverScrolling) {
            if (horizontalScrollDelta > 0) {
                horizontalScrollDelta = 0;
            }
        }

        if (rightOverScrolling) {
            if (horizontalScrollDelta < 0) {
                horizontalScrollDelta = 0;
            }
        }

        applyScrollOffsets(horizontalScrollDelta, verticalScrollDelta);
        boolean needResetHorizontal = (leftOverScrolling && !rightOverScrolling && horizontalScrollDelta == 0)
            || (rightOverScrolling && !leftOverScrolling && horizontalScrollDelta == 0);
        if (needResetHorizontal) {
            // only reset horizontal delta
            lastX2 = 0;
            rightOverScrolling = false;
            leftOverScrolling = false;

            if (onOverScrollListener != null && overScrollNotified) {
                overScrollNotified = false;
            }

            // Returns false, handing the drag back to the body, only if the body can still scroll
            // horizontally in some direction.
            return !canScrollHorizontallyAny();
        }
        return true;
    }

    private boolean handleVerticalDragStart(MotionEvent event) {
        // A move can start an over scroll only after the touch slop is passed and a baseline
        // exists. The baseline is the previous move, so the direction is judged per event.
        checkDragStart(event.getX(), event.getRawY());
        if (lastRawYFloat != 0) {
            boolean toTopOverScroll = continueTopOverScroll(event.getRawY());
            // With the layout already past the bottom, a pull toward the top is not treated as a
            // new top over scroll.
            if (getScrollY() > 0) {
                toTopOverScroll = false;
            }
            if (!topOverScrolling && toTopOverScroll) {
                lastRawYFloat = event.getRawY();
                topOverScrolling = toTopOverScroll;
                // The event becomes a cancel so the body drops its gesture. A linkage view that is
                // not expanded, or a head not at full height, vetoes this, and the event then goes
                // on as a move.
                event.setAction(MotionEvent.ACTION_CANCEL);
                if (linkageViewInfoCallBack != null
                    && linkageViewInfoCallBack.hasLinkageView()
                    && linkageViewInfoCallBack.getLinkageViewState() != LINKAGEVIEW_EXPANDED) {
                    // Closed,not respond to the upward sliding
                    topOverScrolling = false;
                    event.setAction(MotionEvent.ACTION_MOVE);
                }
                if (!isHeadChildCollapsed()) {
                    topOverScrolling = false;
                    event.setAction(MotionEvent.ACTION_MOVE);
                }
                super.dispatchTouchEvent(event);
                return true;
            } else {
                topOverScrolling = toTopOverScroll;
            }
            // Same steps for the bottom edge. An expanded linkage view, or a head that blocks
            // canLinkageBody while hide adaptation is on, vetoes it.
            boolean toBottomOverScroll = continueBottomOverScroll(event.getRawY());
            if (!bottomOverScrolling && toBottomOverScroll) {
                lastRawYFloat = event.getRawY();
                bottomOverScrolling = toBottomOverScroll;
                event.setAction(MotionEvent.ACTION_CANCEL);
                if (linkageViewInfoCallBack != null && linkageViewInfoCallBack.hasLinkageView()
                    && linkageViewInfoCallBack.getLinkageViewState() != LINKAGEVIEW_COLLAPSED) {
                    // expand,not respond to the bottom sliding
                    bottomOverScrolling = false;
                    event.setAction(MotionEvent.ACTION_MOVE);
                }
                // switch hide layout, not respond to the bottom sliding
                if (headChildHideAdaptation) {
                    if (!canLinkageBody()) {
                        bottomOverScrolling = false;
                        event.setAction(MotionEvent.ACTION_MOVE);
                    }
                }
                super.dispatchTouchEvent(event);
                return true;
            } else {
                bottomOverScrolling = toBottomOverScroll;
            }

        }
        // The baseline moves with every move that does not start an over scroll.
        lastRawYFloat = event.getRawY();
        return false;
    }

    /**
     * Horizontal counterpart of handleVerticalDragStart, with no linkage or head vetoes.
     */
    private boolean handleHorizontalDragStart(MotionEvent event) {
        checkDragStart(event.getX(), event.getRawY());
        if (lastX2 != 0) {
            boolean toLeftOverScroll = continueLeftOverScroll(event.getX());
            if (!leftOverScrolling && toLeftOverScroll) {
                lastX2 = event.getX();
                leftOverScrolling = toLeftOverScroll;
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(event);
                return true;
            } else {
                leftOverScrolling = toLeftOverScroll;
            }
            boolean toRightOverScroll = continueRightOverScroll(event.getX());
            if (!rightOverScrolling && toRightOverScroll) {
                lastX2 = event.getX();
                rightOverScrolling = toRightOverScroll;
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(event);
                return true;
            } else {
                rightOverScrolling = toRightOverScroll;
            }
        }
        lastX2 = event.getX();
        return false;
    }

    private boolean toggleBodyOverScrollMode() {
        // Keeps the body's mode in step with headChildScrollWithBody, and returns whether over
        // scroll applies to this move.
        if (headChildScrollWithBody) {
            // switch the bodyChild to OVER_SCROLL_NEVER
            if (bodyChild.getOverScrollMode() != OVERSCROLL_MODE_NEVER) {
                bodyChild.setOverScrollMode(OVERSCROLL_MODE_NEVER);
            }
            return true;
        } else {
            if (bodyChild.getOverScrollMode() == OVERSCROLL_MODE_NEVER) {
                // restore the original overScrollMode
                bodyChild.setOverScrollMode(originalOverScrollMode);
            }
            return false;
        }
    }

    private boolean handleActionDown(MotionEvent event) {
        // Cancels any bounce and fling and clears both baselines. The starting offsets are then
        // copied from the spring-back helper if it is running, otherwise from the scroller's
        // current position.
        activePointerId = event.getPointerId(0);
        touchCancelled = true;
        bounceBackRunnable.cancelBounce();
        flingRunnable.stopFling();
        flingVelocity = 0;
        downRawY = event.getRawY();
        lastRawYFloat = 0;
        downX = event.getX();
        lastX2 = 0;
        // continue from the offset of a running spring back or scroll
        if (!springBackHelper.isFinished()) {
            verticalScrollDelta = springBackHelper.getCurrY();
            horizontalScrollDelta = springBackHelper.getCurrX();
        } else {
            verticalScrollDelta = scroller.getCurrY();
            horizontalScrollDelta = scroller.getCurrX();
        }
        // bodyChild is non-null here, because dispatchTouchEvent returns earlier without one.
        updateBodyTouchArea(bodyChild, event);
        // Drag-start flags survive when an animation was caught, so a caught drag needs no new
        // slop.
        if (verticalScrollDelta == 0) {
            verticalDragStarted = false;
        }
        if (horizontalScrollDelta == 0) {
            horizontalDragStarted = false;
        }
        // Example: a spring-back at y = -40 when the finger lands sets verticalScrollDelta to -40
        // and topOverScrolling, then stops both animations. The layout holds at -40 under the
        // finger and the down is consumed.
        if (horizontalScrollDelta != 0 || verticalScrollDelta != 0) {
            hasPendingDrag = true;
            skipNextScroll = true;
            needSpringBack = false;
            onScrollInterrupted();
            restoreOverScrollFlags();
            springBackHelper.abortAnimation();
            scroller.abortAnimation();
        }
        resetLinkageFlagsOnDown();
        boolean isVerticalOverScroll = topOverScrolling || bottomOverScrolling;
        boolean isHorizontalOverScroll = leftOverScrolling || rightOverScrolling;
        // Orientation is fixed only by a down that is not over scrolling, and only the first time.
        if (!isVerticalOverScroll && !isHorizontalOverScroll) {
            ensureOrientation();
            return false;
        }
        return true;
    }

    private void onScrollInterrupted() {}

    private void restoreOverScrollFlags() {
        // The sign of each offset picks the edge: positive vertical means bottom and negative
        // means top. A zero offset, or an edge already flagged, only logs.
        if (verticalScrollDelta > 0 && !bottomOverScrolling) {
            bottomOverScrolling = true;
        } else if (verticalScrollDelta < 0 && !topOverScrolling) {
            topOverScrolling = true;
        } else {
            HnLogger.error(TAG, "scroll failed");
        }
        if (horizontalScrollDelta > 0 && !rightOverScrolling) {
            rightOverScrolling = true;
        } else if (horizontalScrollDelta < 0 && !leftOverScrolling) {
            leftOverScrolling = true;
        } else {
            HnLogger.error(TAG, "invalid scroll");
        }
    }

    void overFlingEdge(float velocity, long duration) {
        // Starts a spring-back over fling only when the fling headed toward the edge the body now
        // sits at and that edge's fling is enabled. The invalidate lets computeScroll run the
        // helper.
        if (isVerticalOrientation) {
            boolean toTopOverfling = flingStartEdge == FlingStartEdgeDirection.TOP;
            boolean toBottomOverfling = flingStartEdge == FlingStartEdgeDirection.BOTTOM;
            boolean needTopOverfling = topOverFlingEnable && isTopEdgeReached2() && toTopOverfling;
            boolean needBottomOverfling = bottomOverFlingEnable && isBottomEdgeReached2() && toBottomOverfling;
            boolean needsOverfling = needTopOverfling || needBottomOverfling;
            if (needsOverfling) {
                springBackHelper.overFlingY(this, 0, velocity, duration);
            }
        } else { // Add For Horizontal Orientation
            boolean toLeftOverfling = flingStartEdge == FlingStartEdgeDirection.LEFT;
            boolean toRightFling = flingStartEdge == FlingStartEdgeDirection.RIGHT;
            boolean needLeftOverfling = leftOverFlingEnable && isLeftEdgeReached2() && toLeftOverfling;
            boolean needRightOverfling = rightOverFlingEnable && isRightEdgeReached2() && toRightFling;
            boolean needsOverfling = needLeftOverfling || needRightOverfling;
            if (needsOverfling) {
                springBackHelper.overFlingX(this, 0, velocity, duration);
            }
        }
        invalidate();
    }

    private void startEdgeBounce(float velocity) {
        boolean useLinkage = linkageViewInfoCallBack != null && linkageViewInfoCallBack.hasLinkageView();
        OverScrollDirection direction;
        if (isVerticalOrientation && !useLinkage) {
            if (isTopEdgeReached2()) {
                direction = OverScrollDirection.TOP;
                if (!topOverFlingEnable || flingStartEdge != FlingStartEdgeDirection.TOP) {
                    return;
                }
            } else {
                direction = OverScrollDirection.BOTTOM;
                if (!bottomOverFlingEnable || flingStartEdge != FlingStartEdgeDirection.BOTTOM) {
                    return;
                }
            }
        } else if (!isRightEdgeReached2()) {
            direction = OverScrollDirection.LEFT;
            if (!rightOverFlingEnable || flingStartEdge != FlingStartEdgeDirection.LEFT) {
                return;
            }
        } else {
            direction = OverScrollDirection.RIGHT;
            if (!leftOverFlingEnable || flingStartEdge != FlingStartEdgeDirection.RIGHT) {
                return;
            }
        }
        bounceBackRunnable.startBounceBack(velocity, direction);
    }

    private void checkDragStart(float x, float rawY) {
        // Latches once per gesture. A drag counts as started when the finger has moved at least
        // the touch slop along the orientation's axis. Example with a slop of 24: a down at rawY
        // 500 has not started at 520 and has started at 525.
        if (!verticalDragStarted && !horizontalDragStarted) {
            if (isVerticalOrientation) {
                verticalDragStarted = Math.abs(rawY - downRawY) >= viewConfiguration.getScaledTouchSlop();
            } else if (horizontalOrientation) {
                horizontalDragStarted = Math.abs(x - downX) >= viewConfiguration.getScaledTouchSlop();
            } else {
                HnLogger.warning(TAG, "can not scroll");
            }
        }
    }

    private void initHelpers() {
        // Both constructors that take attributes call this, and the one-argument constructor
        // delegates to one of them.
        viewConfiguration = ViewConfiguration.get(getContext());
        springBackHelper = new HwSpringBackHelper();
        scroller = new OverScroller(getContext());
        flingRunnable = new OverFlingRunnable(this);
        bounceBackRunnable = new BounceBackRunnable(this);
        flingScroller = new OverScroller(getContext());
        if (nestedScrollingHelper == null) {
            nestedScrollingHelper = new NestedScrollingChildHelper(this);
        }
    }

    private void notifyOverScrollStart() {
        // Sends zero to all four edge callbacks once per over scroll. The callers check that the
        // listener is non-null first.
        if (!overScrollNotified) {
            overScrollNotified = true;
            onOverScrollListener.onLeftOverScroll(0);
            onOverScrollListener.onRightOverScroll(0);
            onOverScrollListener.onTopOverScroll(0);
            onOverScrollListener.onBottomOverScroll(0);
        }
    }

    private void notifyOverScrollOffsets() {
        // During a scroller animation, only edges whose flags are set receive the scroller's
        // distance.
        if (onOverScrollListener != null) {
            if (leftOverScrolling) {
                onOverScrollListener.onLeftOverScroll(Math.abs(scroller.getCurrX()));
            }
            if (rightOverScrolling) {
                onOverScrollListener.onRightOverScroll(Math.abs(scroller.getCurrX()));
            }
            if (topOverScrolling) {
                onOverScrollListener.onTopOverScroll(Math.abs(scroller.getCurrY()));
            }
            if (bottomOverScrolling) {
                onOverScrollListener.onBottomOverScroll(Math.abs(scroller.getCurrY()));
            }
        }
    }

    private void notifyOverScrollReset() {
        if (this.onOverScrollListener == null) {
            return;
        }

        // Sends zero to every edge the body currently sits at, so a body that fits entirely is
        // reset on all four.
        if (isLeftEdgeReached2()) {
            onOverScrollListener.onLeftOverScroll(0);
        }
        if (isRightEdgeReached2()) {
            onOverScrollListener.onRightOverScroll(0);
        }

        if (isTopEdgeReached2()) {
            onOverScrollListener.onTopOverScroll(0);
        }
        if (isBottomEdgeReached2()) {
            onOverScrollListener.onBottomOverScroll(0);
        }
    }

    private void notifySpringBackOffsets() {
        // Reports the spring-back distance to each edge the body sits at. A body at both top and
        // bottom gets the same value on both.
        if (onOverScrollListener != null && springBackHelper != null) {
            if (isLeftEdgeReached2()) {
                onOverScrollListener.onLeftOverScroll(Math.abs(springBackHelper.getCurrX()));
            }
            if (isRightEdgeReached2()) {
                onOverScrollListener.onRightOverScroll(Math.abs(springBackHelper.getCurrX()));
            }
            if (isTopEdgeReached2()) {
                onOverScrollListener.onTopOverScroll(Math.abs(springBackHelper.getCurrY()));
            }
            if (isBottomEdgeReached2()) {
                onOverScrollListener.onBottomOverScroll(Math.abs(springBackHelper.getCurrY()));
            }
        }
    }

    private void notifyScrollOffsets() {
        if (onOverScrollListener != null) {
            // Reports the live scroll offset after each drag step, using the same edge test as
            // notifySpringBackOffsets.
            if (isLeftEdgeReached2()) {
                onOverScrollListener.onLeftOverScroll(Math.abs(getScrollX()));
            }
            if (isRightEdgeReached2()) {
                onOverScrollListener.onRightOverScroll(Math.abs(getScrollX()));
            }
            if (isTopEdgeReached2()) {
                onOverScrollListener.onTopOverScroll(Math.abs(getScrollY()));
            }
            if (isBottomEdgeReached2()) {
                onOverScrollListener.onBottomOverScroll(Math.abs(getScrollY()));
            }
        }
    }

    private boolean continueLeftOverScroll(float rawX) {
        // Once set, a left over scroll stays on. To start, the edge must be enabled, the drag
        // started, the finger moving right past the baseline, and the body at its left edge.
        if (leftOverScrolling) {
            return true;
        } else {
            if (leftOverScrollEnable && horizontalDragStarted) {
                return lastX2 - rawX < 0 && isLeftEdgeReached2();
            }
            return false;
        }
    }

    private boolean continueRightOverScroll(float rawX) {
        // Starts only with the finger moving left past the baseline while the body is at its right
        // edge.
        if (rightOverScrolling) {
            return true;
        } else {
            if (rightOverScrollEnable && horizontalDragStarted) {
                return lastX2 - rawX > 0 && isRightEdgeReached2();
            }
            return false;
        }
    }

    private boolean continueTopOverScroll(float rawY) {
        // Starts only with the finger moving down, meaning rawY is above the baseline, while the
        // body is at its top.
        if (topOverScrolling) {
            return true;
        } else {
            if (topOverScrollEnable && verticalDragStarted) {
                return lastRawYFloat - rawY < 0 && isTopEdgeReached2();
            }
            return false;
        }
    }

    private boolean continueBottomOverScroll(float rawY) {
        // Starts only with the finger moving up while the body is at its bottom.
        if (bottomOverScrolling) {
            return true;
        } else {
            if (bottomOverScrollEnable && verticalDragStarted) {
                return  (lastRawYFloat - rawY > 0 && isBottomEdgeReached2());
            }
            return false;
        }
    }

    private void ensureOrientation() {
        // Runs once per view. Later changes to the body or the check listener do not change the
        // orientation chosen here.
        if (!springBackInitialized) {
            boolean[] scrollStatus = detectScrollOrientation();

            this.horizontalOrientation = scrollStatus[0];
            this.isVerticalOrientation = scrollStatus[1];
            scrollRange = isVerticalOrientation ? getHeight() : getWidth();
            springBackInitialized = true;
        }
    }

    private void startSpringBack() {
        // Passes the current offset and 0 to the spring-back helper with the axis code. With
        // neither orientation detected, nothing is started.
        if (isVerticalOrientation) {
            springBackHelper.startScroll(getScrollY(), 0, SPRING_BACK_VERTICAL);
            invalidate();
        } else if (horizontalOrientation) {
            springBackHelper.startScroll(getScrollX(), 0, SPRING_BACK_HORIZONTAL);
            invalidate();
        }
    }

    private boolean[] detectScrollOrientation() {
        boolean isVertical;
        boolean isHorizontal;
        // The check listener's direction takes precedence. The result array holds the horizontal
        // flag, then the vertical flag.
        if (overScrollCheckListener != null) {
            int direction = overScrollCheckListener.setChildViewScrollDirection();
            isHorizontal = (direction == HwOverScrollLayout.OVERSCROLL_HORIZONTAL);
            isVertical = (direction == HwOverScrollLayout.OVERSCROLL_VERTICAL);
        } else {
            View view = bodyChild;
            if (view instanceof AbsListView || view instanceof ScrollView || view instanceof WebView) {
                isHorizontal = false;
                isVertical = true;
            } else if (view instanceof RecyclerView) {
                int layoutStyle = -1;
                RecyclerView.LayoutManager layoutManager = ((RecyclerView) view).getLayoutManager();
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    layoutStyle = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
                } else if (layoutManager instanceof LinearLayoutManager) {
                    layoutStyle = ((LinearLayoutManager) layoutManager).getOrientation();
                } else {
                    layoutStyle = HwOverScrollLayout.OVERSCROLL_VERTICAL;
                }
                isHorizontal = (layoutStyle == HwOverScrollLayout.OVERSCROLL_HORIZONTAL);
                isVertical = (layoutStyle == HwOverScrollLayout.OVERSCROLL_VERTICAL);
            } else if (view instanceof HorizontalScrollView
                || view instanceof ViewPager) {
                isHorizontal = true;
                isVertical = false;
            } else {
                isHorizontal = false;
                isVertical = true;
            }
        }
        return new boolean[] {isHorizontal, isVertical};
    }

    private void clearPendingDrag() {
        // Set by a down that catches an animation and cleared by the first over scroll move.
        if (hasPendingDrag) {
            hasPendingDrag = false;
        }
    }

    private void resetDragOffsets() {
        // The next move records a new baseline instead of measuring from an old position.
        lastRawYFloat = 0;
        lastX2 = 0;
    }

    private void resetTouchState() {
        // Marks the snap-back that computeScroll performs once the spring-back has finished.
        activePointerId = INVALID_POINTER_ID;
        needSpringBack = true;
        startSpringBack();
    }

    private void resetScrollPosition() {
        // Returns each axis to zero separately and calls the reset listener once for each axis
        // that was moved.
        if (Math.abs(getScrollX()) > 0) {
            scrollBy(-getScrollX(), 0);
            requestLayout();
            notifyOverScrollReset();
        }

        if (Math.abs(getScrollY()) > 0) {
            scrollBy(0, -getScrollY());
            requestLayout();
            notifyOverScrollReset();
        }
    }

    private void smoothScrollBy(int dx, int dy, int duration) {
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy, duration);
        invalidate();
    }

    void startScrollBy(int dx, int dy) {
        // Starts from the scroller's final position, so back-to-back calls stack. Example: a final
        // y of -20 with dy -30 animates from -20 to -50 using OverScroller's default duration.
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy);
        invalidate();
    }

    final void startScrollToOffset(int x, int y) {
        // Turns an absolute target into a delta from the scroller's final position.
        startScrollBy(x - scroller.getFinalX(), y - scroller.getFinalY());
    }

    private boolean canScrollVerticallyAny() {
        // True if the body can still move in at least one direction on the axis.
        return !isBottomEdgeReached2() || !isTopEdgeReached2();
    }

    private boolean canScrollHorizontallyAny() {
        return !isLeftEdgeReached2() || !isRightEdgeReached2();
    }

    private void smoothScrollToOffset(int x, int y, int duration) {
        smoothScrollBy(x - scroller.getFinalX(), y - scroller.getFinalY(), duration);
    }

    private void handleActionUp(MotionEvent event) {
        // Matters only after the body was handed the drag. If the finger then moved up and the
        // body is not at its top, or moved down and it is not at its bottom, touchCancelled is set
        // and the body gets a real up. Otherwise dispatchTouchEvent turns the up into a cancel.
        if (isVerticalOrientation) {
            if (event.getRawY() - lastRawY < 0) {
                boolean preCancel = !touchCancelled && !isTopEdgeReached2();
                if (preCancel) {
                    touchCancelled = true;
                }
            } else if (event.getRawY() - lastRawY > 0) {
                boolean preCancel = !touchCancelled && !isBottomEdgeReached2();
                if (preCancel) {
                    touchCancelled = true;
                }
            } else {
                HnLogger.warning(TAG, "invalid event");
            }
        }
        // Same test on the horizontal axis, using the view-relative x stored at the handoff.
        if (horizontalOrientation) {
            if (event.getX() - lastX < 0) {
                boolean preCancel = !touchCancelled && !isLeftEdgeReached2();
                if (preCancel) {
                    touchCancelled = true;
                }
            } else if (event.getX() - lastX > 0) {
                boolean preCancel = !touchCancelled && !isRightEdgeReached2();
                if (preCancel) {
                    touchCancelled = true;
                }
            } else {
                HnLogger.error(TAG, "invalid event");
            }
        }
    }

    private void updateBodyTouchArea(View view, MotionEvent event) {
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        float density = getContext().getResources().getDisplayMetrics().density;
        // Multiplying by 160 and dividing again reduces to plain density. Example: density 3 turns
        // an inset of 10 into 30 pixels.
        float destity = density * DENSITY_BASELINE;
        RectF rectF = new RectF(viewLocation[0] + bodyChildTouchInsets.left * destity / DENSITY_BASELINE,
            viewLocation[1] + bodyChildTouchInsets.top * destity / DENSITY_BASELINE,
            viewLocation[0] + view.getWidth() - bodyChildTouchInsets.right * destity / DENSITY_BASELINE,
            viewLocation[1] + view.getHeight() - bodyChildTouchInsets.bottom * destity / DENSITY_BASELINE);
        // In right-to-left layouts the left and right insets are swapped.
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            rectF.set(viewLocation[0] + bodyChildTouchInsets.right * destity / DENSITY_BASELINE,
                viewLocation[1] + bodyChildTouchInsets.top * destity / DENSITY_BASELINE,
                viewLocation[0] + view.getWidth() - bodyChildTouchInsets.left * destity / DENSITY_BASELINE,
                viewLocation[1] + view.getHeight() - bodyChildTouchInsets.bottom * destity / DENSITY_BASELINE);
        }
        // Raw coordinates are used because the rectangle is in screen coordinates.
        touchInBodyArea = rectF.contains(event.getRawX(), event.getRawY());
    }
}

// Stand-in for Honor's UI kit widget HnSwipeLayout: a list row whose surface (its last child) can be dragged
// sideways to show a menu view (added with addDrag) beneath or beside it.
package com.hihonor.uikit.hnswipelayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class HnSwipeLayout extends FrameLayout {
    /** How the menu view appears: pulled out beside the surface, or laid down under it. */
    public enum ShowMode {
        LayDown,
        PullOut
    }

    /** The edge of the row from which the menu view is dragged out. */
    public enum DragEdge {
        Left,
        Right
    }

    public enum Status {
        Middle,
        Open,
        Close
    }

    /** Told as the row starts and ends opening and closing. */
    public interface SwipeListener {
        void onStartOpen(HnSwipeLayout layout);

        void onOpen(HnSwipeLayout layout);

        void onStartClose(HnSwipeLayout layout);

        void onClose(HnSwipeLayout layout);

        void onUpdate(HnSwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(HnSwipeLayout layout, float xvel, float yvel);
    }

    /** Asked at the start of each touch whether the row may be swiped. */
    public interface SwipeDenier {
        boolean shouldDenySwipe(MotionEvent ev);
    }

    private final Map<DragEdge, View> mDragEdges = new EnumMap<>(DragEdge.class);

    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();

    private final List<SwipeDenier> mSwipeDeniers = new ArrayList<>();

    private final ViewDragHelper mDragHelper;

    private ShowMode mShowMode = ShowMode.PullOut;

    private DragEdge mCurrentDragEdge = DragEdge.Right;

    private boolean mSwipeDenied;
    private boolean mSwipeEnabled = true;

    private Status mLastStatus = Status.Close;

    public HnSwipeLayout(Context context) {
        this(context, null);
    }

    public HnSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HnSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        requestLayout();
    }

    /** Sets the menu view shown when the surface is dragged away from the given edge. */
    public void addDrag(DragEdge edge, View child) {
        mDragEdges.put(edge, child);
        mCurrentDragEdge = edge;
        requestLayout();
    }

    /** A disabled layout keeps its state but takes no drags. */
    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    public void addSwipeDenier(SwipeDenier denier) {
        mSwipeDeniers.add(denier);
    }

    /** The surface: the last child, drawn over the menu views. */
    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getCurrentBottomView() {
        return mDragEdges.get(mCurrentDragEdge);
    }

    private int getDragDistance() {
        View bottom = getCurrentBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null) {
            return Status.Close;
        }
        int left = surface.getLeft();
        if (left == getPaddingLeft()) {
            return Status.Close;
        }
        int openLeft = getPaddingLeft() + (mCurrentDragEdge == DragEdge.Left ? getDragDistance() : -getDragDistance());
        return left == openLeft ? Status.Open : Status.Middle;
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        moveSurfaceTo(getPaddingLeft() + (mCurrentDragEdge == DragEdge.Left ? getDragDistance() : -getDragDistance()),
                smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveSurfaceTo(getPaddingLeft(), smooth);
    }

    private void moveSurfaceTo(int left, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (smooth) {
            mDragHelper.smoothSlideViewTo(surface, left, getPaddingTop());
            postInvalidateOnAnimation();
        } else {
            surface.offsetLeftAndRight(left - surface.getLeft());
            layoutBottomViews();
            dispatchSwipeEvent();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A row of a SimpleCursorSwipeAdapter joins the rows that the adapter opens and closes together.
        ViewParent parent = getParent();
        if (parent instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) parent).getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof SimpleCursorSwipeAdapter) {
                ((SimpleCursorSwipeAdapter) adapter).track(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View surface = getSurfaceView();
        int surfaceLeft = surface == null ? getPaddingLeft() : surface.getLeft();
        super.onLayout(changed, left, top, right, bottom);
        if (surface != null && surfaceLeft != surface.getLeft()) {
            surface.offsetLeftAndRight(surfaceLeft - surface.getLeft());
        }
        layoutBottomViews();
    }

    /** Places the menu views: beside the surface when pulled out, at the row's edge when laid down. */
    private void layoutBottomViews() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        for (Map.Entry<DragEdge, View> entry : mDragEdges.entrySet()) {
            View bottom = entry.getValue();
            int width = bottom.getMeasuredWidth();
            int bottomLeft;
            if (entry.getKey() == DragEdge.Right) {
                bottomLeft = mShowMode == ShowMode.PullOut ? surface.getRight()
                        : getWidth() - getPaddingRight() - width;
            } else {
                bottomLeft = mShowMode == ShowMode.PullOut ? surface.getLeft() - width : getPaddingLeft();
            }
            bottom.layout(bottomLeft, surface.getTop(), bottomLeft + width, surface.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mSwipeDenied = false;
            for (SwipeDenier denier : mSwipeDeniers) {
                if (denier.shouldDenySwipe(ev)) {
                    mSwipeDenied = true;
                    break;
                }
            }
        }
        if (!mSwipeEnabled || mSwipeDenied || mDragEdges.isEmpty()) {
            return false;
        }
        boolean intercept = mDragHelper.shouldInterceptTouchEvent(ev);
        if (intercept && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled || mSwipeDenied || mDragEdges.isEmpty()) {
            return super.onTouchEvent(ev);
        }
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    /** Tells the listeners of status changes since the last call. */
    private void dispatchSwipeEvent() {
        Status status = getOpenStatus();
        View surface = getSurfaceView();
        if (surface != null) {
            for (SwipeListener listener : mSwipeListeners) {
                listener.onUpdate(this, surface.getLeft() - getPaddingLeft(), surface.getTop() - getPaddingTop());
            }
        }
        if (status == mLastStatus) {
            return;
        }
        for (SwipeListener listener : mSwipeListeners) {
            if (status == Status.Open) {
                listener.onOpen(this);
            } else if (status == Status.Close) {
                listener.onClose(this);
            } else if (mLastStatus == Status.Close) {
                listener.onStartOpen(this);
            } else {
                listener.onStartClose(this);
            }
        }
        mLastStatus = status;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getDragDistance();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int start = getPaddingLeft();
            if (mCurrentDragEdge == DragEdge.Right) {
                return Math.max(start - getDragDistance(), Math.min(left, start));
            }
            return Math.max(start, Math.min(left, start + getDragDistance()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return getPaddingTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            layoutBottomViews();
            dispatchSwipeEvent();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            for (SwipeListener listener : mSwipeListeners) {
                listener.onHandRelease(HnSwipeLayout.this, xvel, yvel);
            }
            int offset = Math.abs(releasedChild.getLeft() - getPaddingLeft());
            float towardsOpen = mCurrentDragEdge == DragEdge.Right ? -xvel : xvel;
            if (towardsOpen > 0 || (towardsOpen == 0 && offset > getDragDistance() / 2)) {
                open();
            } else {
                close();
            }
        }
    }
}

/*
 * Runs a fling of the layout's flingScroller frame by frame on the animation loop. While the body
 * is away from its edges it only tracks the position. Once the body reaches an edge on the fling
 * axis, vertical flings are first offered to a nested scrolling parent. When no parent takes a
 * frame, the current speed and the measured time go to overFlingEdge and the frames stop.
 * stopFling and the exits of run reset the timing and end the nested scroll; the layout calls
 * stopFling on each down.
 */
package com.hihonor.uikit.hwoverscrolllayout.widget;

import android.view.View;

import androidx.core.view.ViewCompat;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

class OverFlingRunnable implements Runnable {
    /**
     * Marks startTime and elapsedTime as unset.
     */
    private static final long NO_TIME = -1L;

    final HwOverScrollLayout layout;
    private boolean stopped;
    private boolean needsNestedStart;
    /**
     * Scroller y of the previous frame, used to compute each frame's nested scroll delta.
     */
    private int lastFlingY;
    private long startTime;
    private long elapsedTime;
    private float flingVelocity;

    OverFlingRunnable(HwOverScrollLayout value) {
        this.layout = value;
        startTime = NO_TIME;
        elapsedTime = NO_TIME;
    }

    final void stopFling() {
        stopped = true;
        resetFlingState();
        layout.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }

    void startFling(float velocityX, float velocityY) {
        // Only the axis that matches the orientation is flung. The scroller is unbounded on that
        // axis and pinned at zero on the other, so it mainly serves to decay the velocity.
        stopped = false;
        if (layout.isVerticalOrientation) {
            // Only vertical flings set this, which defers startNestedScroll to the first frame at
            // an edge.
            needsNestedStart = true;
            flingVelocity = velocityY;
            lastFlingY = 0;
            layout.flingScroller.fling(
                0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }
        if (layout.horizontalOrientation) {
            flingVelocity = velocityX;
            layout.flingScroller.fling(
                0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        layout.postOnAnimation(this);
    }

    private void dispatchFlingOverScroll(float velocity, long duration) {
        if (layout.headChild == null || layout.headChildScrollWithBody) {
            // The speed comes from the scroller and the sign from the initial fling. Example:
            // speed 1500 with an initial velocity of -3000 gives -1500.
            float overfling = Math.abs(velocity) * Math.signum(flingVelocity);
            layout.overFlingEdge(overfling, duration);
        }
    }

    private boolean dispatchFlingNestedScroll(int recentY) {
        // Horizontal flings, or a disabled nested scroll, go straight to the overfling path.
        if (layout.horizontalOrientation || !layout.isNestedScrollingEnabled()) {
            return false;
        }

        if (needsNestedStart) {
            layout.startNestedScroll(View.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
            needsNestedStart = false;
        }

        boolean result = false;
        // deltaY is the previous y minus the current y. Example: 200 then 260 gives -60, which is
        // offered as an unconsumed scroll unless the linkage view is expanded. A positive delta
        // asks the parent to pre-scroll, and zero just reports whether a parent exists.
        int deltaY = lastFlingY - recentY;
        if (deltaY > 0) {
            layout.nestedOffsetBuffer[0] = 0;
            layout.nestedOffsetBuffer[1] = 0;
            result = layout.dispatchNestedPreScroll(0, deltaY, layout.nestedOffsetBuffer, layout.nestedOffsetResult,
                    ViewCompat.TYPE_TOUCH);
        } else if (deltaY < 0) {
            boolean linkageCallback = layout.linkageViewInfoCallBack != null
                    && layout.linkageViewInfoCallBack.getLinkageViewState()
                    == HwOverScrollLayout.LINKAGEVIEW_EXPANDED;
            if (!linkageCallback) {
                result = layout.dispatchNestedScroll(0, 0, 0, deltaY, null,
                        ViewCompat.TYPE_TOUCH);
            }
        } else {
            result = layout.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
        }
        return result;
    }

    private void markFlingStartTime() {
        // The first call records the start time and the second records the time since then. Later
        // calls change nothing until a reset, so overFlingEdge gets the gap between the first two
        // frames that pass the speed check, or -1 if there was only one.
        if (startTime == NO_TIME) {
            startTime = System.currentTimeMillis();
        } else if (elapsedTime == NO_TIME) {
            elapsedTime = System.currentTimeMillis() - startTime;
        }
    }

    private void resetFlingState() {
        needsNestedStart = false;
        startTime = NO_TIME;
        elapsedTime = NO_TIME;
    }

    @Override
    public void run() {
        // A stopped or finished fling ends the nested scroll without overfling.
        if (stopped || !layout.flingScroller.computeScrollOffset()) {
            resetFlingState();
            layout.stopNestedScroll(ViewCompat.TYPE_TOUCH);
            return;
        }

        boolean overScrollable = false;
        if (layout.isVerticalOrientation) {
            overScrollable = layout.isBottomEdgeReached2() || layout.isTopEdgeReached2();
        } else if (layout.horizontalOrientation) {
            overScrollable = layout.isLeftEdgeReached2() || layout.isRightEdgeReached2();
        } else {
            HnLogger.error("HwOverScrollLayout", "invalid scroll");
        }
        float velocity = layout.flingScroller.getCurrVelocity();
        // At or below the minimum fling speed the fling ends with no overfling.
        if (velocity <= layout.viewConfiguration.getScaledMinimumFlingVelocity()) {
            layout.stopNestedScroll(ViewCompat.TYPE_TOUCH);
            return;
        }
        markFlingStartTime();
        // At an edge, frames keep being posted while a parent takes them. Otherwise control passes
        // to overFlingEdge, which ends this fling's frames.
        if (overScrollable) {
            int recentY = layout.flingScroller.getCurrY();
            boolean dispatched = dispatchFlingNestedScroll(recentY);
            lastFlingY = recentY;
            if (dispatched) {
                layout.postOnAnimation(this);
            } else {
                layout.stopNestedScroll(ViewCompat.TYPE_TOUCH);
                dispatchFlingOverScroll(velocity, elapsedTime);
            }
        } else {
            // Away from the edges only lastFlingY is tracked, so the first edge frame has a valid
            // delta.
            lastFlingY = layout.flingScroller.getCurrY();
            layout.postOnAnimation(this);
        }
    }
}

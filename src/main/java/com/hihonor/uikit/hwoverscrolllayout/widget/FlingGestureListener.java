/*
 * Receives fling gestures from the layout's GestureDetector. It records the first fling velocity
 * on the main axis and works out which edge the fling heads toward. When the touch began inside
 * the body area, it starts the fling runnable and rebuilds the fling curve tables. Every path
 * returns false, so the detector never consumes the gesture.
 */
package com.hihonor.uikit.hwoverscrolllayout.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    final HwOverScrollLayout layout;

    FlingGestureListener(HwOverScrollLayout value) {
        this.layout = value;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            HnLogger.warning("HwOverScrollLayout", "onFling: event first or event second is null");
            return false;
        }
        // Only the first fling after a down is kept, because handleActionDown sets flingVelocity
        // back to zero.
        if (layout.flingVelocity == 0) {
            layout.flingVelocity = layout.isVerticalOrientation ? velocityY : velocityX;
        }
        boolean isHorizontalOverscroll = layout.leftOverScrolling || layout.rightOverScrolling;
        boolean isVerticalOverscroll = layout.topOverScrolling || layout.bottomOverScrolling;
        // While the layout is already pulled past an edge, or the body is a ViewPager, the edge
        // and the fling are left as they were.
        if (isVerticalOverscroll || isHorizontalOverscroll) {
            return false;
        }
        if (layout.bodyChild instanceof ViewPager) {
            return false;
        }
        // Both the finger travel and the speed must favor x for a horizontal edge; otherwise the
        // sign of velocityY decides. Example: velocityY 1200 with more vertical travel gives TOP.
        boolean moveMoreHorizontal = Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY());
        boolean speedHorizontal = Math.abs(velocityX) > Math.abs(velocityY);
        boolean useHorizontalEdge = moveMoreHorizontal && speedHorizontal;
        if (useHorizontalEdge) {
            if (velocityX > 0) {
                layout.flingStartEdge = FlingStartEdgeDirection.LEFT;
            } else {
                layout.flingStartEdge = FlingStartEdgeDirection.RIGHT;
            }
        } else {
            if (velocityY > 0) {
                layout.flingStartEdge = FlingStartEdgeDirection.TOP;
            } else {
                layout.flingStartEdge = FlingStartEdgeDirection.BOTTOM;
            }
        }
        if (layout.touchInBodyArea) {
            // startFling only posts the runnable, so the curve tables are rebuilt before its first
            // frame runs.
            layout.flingRunnable.startFling(velocityX, velocityY);
            OverScrollFlingCurves.initFlingCurves(layout.getContext(),
                    layout.isVerticalOrientation ? (int) velocityY : (int) velocityX);
        }
        return false;
    }
}

/*
 * Watches the host list's scrolling to start an over-fling. onScrolled records the latest step,
 * adds dy to mScrolledDistanceY and calls onListScrolled. When the state goes from settling (2) to
 * idle (0) and no scroll animator is running, HwRecyclerView.access$6800 gets the OverScroller and
 * the last step. That happens only if each scrollable axis has over-fling enabled with a nonzero
 * last step, and over-fling is not blocked.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

class HwRecyclerView$ScrollStateListener extends RecyclerView.OnScrollListener {
    final HwRecyclerView recyclerView;
    private int scrollDx = 0;
    private int scrollDy = 0;
    private int scrollState = 0;

    HwRecyclerView$ScrollStateListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView2, int newState) {
        int mLastScrollState = this.scrollState;
        // Once the list cannot scroll up any further, the running vertical distance is reset to 0,
        // so it is counted from the top.
        if (!this.recyclerView.canScrollVertically(-1)) {
            this.recyclerView.mScrolledDistanceY = 0;
        }
        this.scrollState = newState;
        // A fling just ended: continue with an over-fling in the scrolled direction
        if (mLastScrollState == 2 && newState == 0 && (this.recyclerView.mScrollAnimator == null || !this.recyclerView.mScrollAnimator.isRunning())) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager == null) {
                HnLogger.error("HwRecyclerView", "onScrollStateChanged: call getLayoutManager failed");
            } else if (!layoutManager.canScrollVertically() || (this.recyclerView.isVerticalOverFlingEnabled() && this.scrollDy != 0)) {
                if (!layoutManager.canScrollHorizontally() || (this.recyclerView.isHorizontalOverFlingEnabled() && this.scrollDx != 0)) {
                    OverScroller overScroller = this.recyclerView.getOverScroller();
                    if (overScroller != null && !this.recyclerView.mOverFlingBlocked) {
                        HwRecyclerView.access$6800(this.recyclerView, overScroller, this.scrollDx, this.scrollDy, 0L);
                    }
                }
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrolled(@NonNull RecyclerView recyclerView2, int dx, int dy) {
        // Only the latest step is kept, not a sum, so the over-fling uses the last movement seen
        // before the fling stopped.
        this.scrollDx = dx;
        this.scrollDy = dy;
        this.recyclerView.mScrolledDistanceY += dy;
        this.recyclerView.onListScrolled();
    }
}

/*
 * Turns scroll amounts reported by HwGenericEventDetector into scrolling of the host list. In a
 * vertical layout, a nonzero vertical amount is first offered to nested-scroll parents, and only
 * the part they leave is scrolled. Every other case passes the raw amounts straight to
 * performScroll.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector;

class HwRecyclerView$GenericScrollListener implements HwGenericEventDetector.OnScrollListener {
    final HwRecyclerView recyclerView;

    HwRecyclerView$GenericScrollListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override // com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector$OnScrollListener
    public boolean onScrollBy(float horizontal, float vertical, @NonNull MotionEvent event) {
        int unconsumedY;
        if (this.recyclerView.isLayoutVertical()) {
            // The cast truncates toward zero, so a vertical amount under one pixel, such as 0.6,
            // becomes 0 and skips the nested path.
            int verticalScrollDistance = (int) vertical;
            // startNestedScroll(2) asks for vertical nested scrolling; if no parent accepts,
            // control falls through to the plain scroll at the end.
            if (!(verticalScrollDistance == 0 || !this.recyclerView.startNestedScroll(2))) {
                if (this.recyclerView.dispatchNestedPreScroll(0, verticalScrollDistance, this.recyclerView.mScrollConsumed, this.recyclerView.mScrollOffset, 0)) {
                    // mScrollConsumed[1] holds how much of the vertical distance the parents took;
                    // offering 30 with 10 consumed leaves 20 for the list.
                    unconsumedY = verticalScrollDistance - this.recyclerView.mScrollConsumed[1];
                } else {
                    unconsumedY = verticalScrollDistance;
                }
                boolean vertScrolled = this.recyclerView.performScroll(horizontal, (float) unconsumedY);
                // Each event starts its own nested scroll, so it is stopped again right after the
                // list scrolls.
                this.recyclerView.stopNestedScroll();
                return vertScrolled;
            }
        }
        return this.recyclerView.performScroll(horizontal, vertical);
    }
}

/*
 * Feeds the steps of an integer ValueAnimator to nested-scroll parents as vertical movement. On
 * each frame, the change since the last value is offered first as a pre-scroll, then reported as a
 * nested scroll.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

class HwRecyclerView$NestedFlingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    int[] consumed = new int[2];
    int lastValue = 0;
    final HwRecyclerView recyclerView;

    HwRecyclerView$NestedFlingUpdateListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
        int currValue = ((Integer) animation.getAnimatedValue()).intValue();
        // Values 0, 40 and 100 give changes of 40 and 60, which are sent negated as -40 and -60.
        int change = currValue - this.lastValue;
        this.lastValue = currValue;
        if (change != 0) {
            this.consumed[1] = 0;
            this.recyclerView.dispatchNestedPreScroll(0, -change, this.consumed, null);
            HwRecyclerView hwRecyclerView = this.recyclerView;
            int[] consumedOffsets = this.consumed;
            // Whatever the pre-scroll did not take, -change minus consumed[1], is passed as the
            // unconsumed part.
            hwRecyclerView.dispatchNestedScroll(0, consumedOffsets[1], 0, -change - consumedOffsets[1], null);
        }
    }
}

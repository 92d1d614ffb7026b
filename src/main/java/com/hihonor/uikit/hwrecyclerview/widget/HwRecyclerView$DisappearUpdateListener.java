/*
 * Drives the fade of the overlay drawables. On each frame of an integer ValueAnimator, the
 * animated value becomes the alpha of the drawable of every item whose overlay was added. A
 * missing item list or animator only logs an error and skips that frame.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.ValueAnimator;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

class HwRecyclerView$DisappearUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final HwRecyclerView recyclerView;

    HwRecyclerView$DisappearUpdateListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        String str;
        if (this.recyclerView.mVisibleItemInfos == null) {
            str = "startDisappearAnimator: onAnimationUpdate: mVisibleItemInfos is null";
        } else if (animation == null) {
            str = "addUpdateListener: onAnimationUpdate: animation is null";
        } else {
            // Drawable.setAlpha works on a 0 to 255 scale, and the animator's integers map
            // straight onto it; a run from 255 down to 0 fades each drawable out.
            int currentValue = ((Integer) animation.getAnimatedValue()).intValue();
            int count = this.recyclerView.mVisibleItemInfos.size();
            for (int i = 0; i < count; i++) {
                HwRecyclerView$VisibleItemInfo item = (HwRecyclerView$VisibleItemInfo) this.recyclerView.mVisibleItemInfos.get(i);
                if (item.mIsOverlayAdded) {
                    if (item.mAnimDrawable != null) {
                        item.mAnimDrawable.setAlpha(currentValue);
                    } else {
                        HnLogger.warning("HwRecyclerView", "startDisappearAnimator: onAnimationUpdate: mAnimDrawable is null.");
                    }
                }
            }
            // The early return keeps the successful path away from the error log below, which only
            // the two failure branches share through str.
            return;
        }
        HnLogger.error("HwRecyclerView", str);
    }
}

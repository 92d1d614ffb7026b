/*
 * Collapses the rows being deleted as a float ValueAnimator runs. On each frame, an item's
 * mHeightTotal is scaled by the animated value. Once the result passes mHeightOffset, the
 * remaining height mHeightOriginal + mHeightOffset - newHeight goes to
 * HwRecyclerView$VisibleItemInfo.access$5000, together with limitedAnimTime, which is carried from
 * item to item. After the loop, the host's mHeightChangedRunnable, if set, runs once per frame.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.ValueAnimator;
import android.view.View;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

class HwRecyclerView$HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final HwRecyclerView recyclerView;

    HwRecyclerView$HeightUpdateListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        String str;
        if (animation == null) {
            HnLogger.error("HwRecyclerView", "getHeightListener: onAnimationUpdate: animation is null");
            return;
        }
        float currentValue = ((Float) animation.getAnimatedValue()).floatValue();
        int limitedAnimTime = 0;
        for (int i = 0; i < this.recyclerView.mVisibleItemInfos.size(); i++) {
            HwRecyclerView$VisibleItemInfo info = (HwRecyclerView$VisibleItemInfo) this.recyclerView.mVisibleItemInfos.get(i);
            if (info.mIsDeleteItem) {
                int heightTotal = info.mHeightTotal;
                if (heightTotal > 0 && info.mHeightOriginal > 0) {
                    // For example, mHeightTotal 300 at value 0.5 gives 150; with offset 50 and
                    // original height 200, the distance is 200 + 50 - 150 = 100.
                    int newHeight = (int) (((float) heightTotal) * currentValue);
                    // The item only starts shrinking once the animated height passes its offset
                    if (newHeight <= info.mHeightOffset) {
                        continue;
                    }
                    View view = info.mView;
                    if (view == null) {
                        str = "getHeightListener: view is null.";
                    } else {
                        int totalDistance = (info.mHeightOriginal + info.mHeightOffset) - newHeight;
                        // A distance of 0 or less means the row should be fully collapsed; 0 is
                        // passed only while mHeightCurrent is still positive, so a row already at
                        // 0 is not updated again.
                        if (totalDistance <= 0) {
                            if (info.mHeightCurrent > 0) {
                                // limitedAnimTime restarts at 0 on each frame and is replaced by
                                // the value each access$5000 call returns.
                                limitedAnimTime = HwRecyclerView$VisibleItemInfo.access$5000(info, 0, limitedAnimTime);
                            }
                        } else {
                            limitedAnimTime = HwRecyclerView$VisibleItemInfo.access$5000(info, totalDistance, limitedAnimTime);
                        }
                        continue;
                    }
                } else {
                    str = "getHeightListener: mHeightTotal or mHeightOriginal is invalid.";
                }
                // Both failure cases, a missing view and a non-positive total or original height,
                // share this one log call and skip the item.
                HnLogger.error("HwRecyclerView", str);
            }
        }
        if (this.recyclerView.mHeightChangedRunnable != null) {
            this.recyclerView.mHeightChangedRunnable.run();
        }
    }
}

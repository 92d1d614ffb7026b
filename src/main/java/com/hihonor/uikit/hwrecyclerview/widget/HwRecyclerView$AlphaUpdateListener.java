/*
 * Fades the rows being deleted in step with a float ValueAnimator. On each frame the animated
 * value becomes the alpha of every deleting item's view, and the same value goes to
 * HwRecyclerView$VisibleItemInfo.access$5200 for that item. The host's mVisibleItemInfos is read
 * again on every frame.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.ValueAnimator;
import android.view.View;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

class HwRecyclerView$AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final HwRecyclerView recyclerView;

    HwRecyclerView$AlphaUpdateListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == null) {
            HnLogger.error("HwRecyclerView", "getAlphaListener: onAnimationUpdate: animation is null");
            return;
        }
        // The animator must be built with float values, because any other boxed type fails this
        // cast with a ClassCastException.
        float currentValue = ((Float) animation.getAnimatedValue()).floatValue();
        for (int i = 0; i < this.recyclerView.mVisibleItemInfos.size(); i++) {
            HwRecyclerView$VisibleItemInfo info = (HwRecyclerView$VisibleItemInfo) this.recyclerView.mVisibleItemInfos.get(i);
            if (info.mIsDeleteItem) {
                View view = info.mView;
                if (view != null) {
                    view.setAlpha(currentValue);
                }
                HwRecyclerView$VisibleItemInfo.access$5200(info, currentValue);
            }
        }
    }
}

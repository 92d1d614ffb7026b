/*
 * Finishes the disappear fade. When the animator ends, it removes the fade drawable from the
 * overlay of every item flagged mIsOverlayAdded, clears the flag, resets the host's delete state
 * and reports success to the delete listener. A missing item list instead resets the state and
 * reports failure.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

class HwRecyclerView$DisappearAnimatorListener extends AnimatorListenerAdapter {
    final HwRecyclerView recyclerView;

    HwRecyclerView$DisappearAnimatorListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.recyclerView.mVisibleItemInfos == null) {
            HnLogger.error("HwRecyclerView", "getDisappearAnimatorListener: onAnimationEnd: mVisibleItemInfos is null");
            this.recyclerView.resetDeleteState();
            this.recyclerView.mItemDeleteListener.notifyResult(false);
            return;
        }
        int count = this.recyclerView.mVisibleItemInfos.size();
        for (int i = 0; i < count; i++) {
            HwRecyclerView$VisibleItemInfo item = (HwRecyclerView$VisibleItemInfo) this.recyclerView.mVisibleItemInfos.get(i);
            // The flag is cleared even when the overlay or drawable is null, so no later pass
            // tries to remove that drawable again.
            if (item.mIsOverlayAdded) {
                if (item.mViewOverlay == null || item.mAnimDrawable == null) {
                    HnLogger.warning("HwRecyclerView", "getDisappearAnimatorListener: onAnimationEnd: mViewOverlay/mAnimDrawable is null.");
                } else {
                    item.mViewOverlay.remove(item.mAnimDrawable);
                }
                item.mIsOverlayAdded = false;
            }
        }
        // The reset and the result come only after every flagged overlay has been handled, so the
        // listener is notified with no drawables left on the rows.
        this.recyclerView.resetDeleteState();
        this.recyclerView.mItemDeleteListener.notifyResult(true);
    }
}

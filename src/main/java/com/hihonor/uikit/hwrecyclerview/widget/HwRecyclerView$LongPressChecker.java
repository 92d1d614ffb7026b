/*
 * Runnable that moves a pending touch into the press state at the stored touch point. If the host
 * is still in touch mode 0, it switches to mode 1, positions the selector on the child under
 * touchX and touchY, and starts or resets a transition selector depending on long-clickability.
 * mTapState becomes 2 on every run.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewConfiguration;

final class HwRecyclerView$LongPressChecker implements Runnable {
    final HwRecyclerView recyclerView;
    /**
     * touchX and touchY should be set before the runnable is posted; they locate the child and
     * place the selector hotspot.
     */
    float touchX;
    float touchY;

    HwRecyclerView$LongPressChecker(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        if (this.recyclerView.mTouchMode == 0) {
            this.recyclerView.mTouchMode = 1;
            View v = this.recyclerView.findChildViewUnder(this.touchX, this.touchY);
            if (v != null) {
                this.recyclerView.positionSelector(v);
                this.recyclerView.refreshDrawableState();
                int longPressTimeout = ViewConfiguration.getLongPressTimeout();
                boolean longClickable = this.recyclerView.isLongClickable();
                if (this.recyclerView.mSelector != null) {
                    Drawable drawable = this.recyclerView.mSelector.getCurrent();
                    if (drawable != null && (drawable instanceof TransitionDrawable)) {
                        // For a long-clickable list, the transition runs over the system
                        // long-press timeout; otherwise it is reset to its start.
                        if (longClickable) {
                            ((TransitionDrawable) drawable).startTransition(longPressTimeout);
                        } else {
                            ((TransitionDrawable) drawable).resetTransition();
                        }
                    }
                    this.recyclerView.mSelector.setHotspot(this.touchX, this.touchY);
                }
                if (!longClickable) {
                    // A list that is not long-clickable moves straight to touch mode 2 once a
                    // child was found.
                    this.recyclerView.mTouchMode = 2;
                }
            }
        }
        this.recyclerView.mTapState = 2;
    }
}

// Stand-in for Honor's UI kit HwDefaultItemAnimator: androidx's DefaultItemAnimator whose move and change
// animations take the interpolators of the subclass, and whose changed items may skip the cross-fade.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.animation.Interpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public class HwDefaultItemAnimator extends DefaultItemAnimator {
    /** The interpolator of move animations; null keeps DefaultItemAnimator's. */
    protected Interpolator getMoveAnimatorInterpolator() {
        return null;
    }

    /** The interpolator of change animations; null keeps DefaultItemAnimator's. */
    protected Interpolator getChangeAnimatorInterpolator() {
        return null;
    }

    /** Whether a changed item fades from its old view to its new one; without it the new view shows at once. */
    protected boolean isNeedAlphaTransitionWhenChange() {
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        boolean pending = super.animateMove(holder, fromX, fromY, toX, toY);
        // The pending move runs later on the view's ViewPropertyAnimator, which keeps this interpolator.
        Interpolator interpolator = getMoveAnimatorInterpolator();
        if (pending && interpolator != null) {
            holder.itemView.animate().setInterpolator(interpolator);
        }
        return pending;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX,
            int fromY, int toX, int toY) {
        boolean pending = super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY);
        Interpolator interpolator = getChangeAnimatorInterpolator();
        if (pending && interpolator != null) {
            oldHolder.itemView.animate().setInterpolator(interpolator);
            if (newHolder != null) {
                newHolder.itemView.animate().setInterpolator(interpolator);
            }
        }
        if (pending && newHolder != null && newHolder != oldHolder && !isNeedAlphaTransitionWhenChange()) {
            newHolder.itemView.setAlpha(1f);
        }
        return pending;
    }
}

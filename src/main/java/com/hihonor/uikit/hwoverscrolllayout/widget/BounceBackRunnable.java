/*
 * Drives a short decelerating bounce once a fling ends. startBounceBack reads two ranges from the
 * static OverScrollFlingCurves tables and then calls run on the calling thread. run builds a
 * ValueAnimator and hands this runnable to its update and end listeners. dispatchBounce turns a
 * value into a scroll of the owning layout along the stored direction. cancelBounce sets a flag
 * that makes later dispatchBounce calls do nothing, until the next startBounceBack clears it.
 */
package com.hihonor.uikit.hwoverscrolllayout.widget;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

class BounceBackRunnable implements Runnable {
    private static final float BOUNCE_RATIO = 0.1f;
    /**
     * Set by every startBounceBack and read by dispatchBounce to pick the axis and the sign.
     */
    private OverScrollDirection direction;
    /**
     * range sets the duration and velocityRange sets the end value of the next animation. Both
     * stay at their last values when the index check fails.
     */
    private float range;
    private float velocityRange;
    private boolean cancelled;
    final HwOverScrollLayout layout;

    BounceBackRunnable(HwOverScrollLayout value) {
        this.layout = value;
    }

    final void startBounceBack(float velocity, OverScrollDirection direction) {
        this.cancelled = false;
        this.direction = direction;
        // The distance table comes from the layout's recorded fling velocity, not from the
        // velocity argument. The argument only chooses the start index.
        float[] splineDistance = OverScrollFlingCurves.getSplineDistances((int) layout.flingVelocity);
        float[] velocityCurve = OverScrollFlingCurves.getDistanceCurve();
        int nearestIndex = OverScrollFlingCurves.findNearestIndex((int) velocity);
        // If the index lies outside either table, the ranges from the previous bounce are reused.
        // On the first bounce both are zero.
        if (nearestIndex >= 0 && nearestIndex < splineDistance.length
                && nearestIndex < velocityCurve.length) {
            // range is the drop from the chosen entry to the last entry. velocityRange uses the
            // second-to-last entry, because initFlingCurves leaves the last entry of that curve at
            // zero.
            this.range = splineDistance[splineDistance.length - 1] - splineDistance[nearestIndex];
            this.velocityRange = velocityCurve[velocityCurve.length - 1 - 1]
                    - velocityCurve[nearestIndex];
        }
        run();
    }

    final void dispatchBounce(int value) {
        if (cancelled) {
            return;
        }
        // TOP and LEFT scroll by the negated value, BOTTOM and RIGHT by the value itself.
        // startScrollBy stacks each step on the scroller's final position.
        switch (direction) {
            case TOP:
                layout.startScrollBy(0, -value);
                break;
            case BOTTOM:
                layout.startScrollBy(0, value);
                break;
            case LEFT:
                layout.startScrollBy(-value, 0);
                break;
            case RIGHT:
                layout.startScrollBy(value, 0);
                break;
            default:
                break;
        }
    }

    public void cancelBounce() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        // Example: velocityRange 500 and range 300 animate from 0 to 50 over 30 ms, with a
        // deceleration factor of 300/500 + 1 = 1.6.
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) (velocityRange * BOUNCE_RATIO));
        animator.setInterpolator(new DecelerateInterpolator((range / velocityRange) + 1));
        animator.addUpdateListener(new BounceBackUpdateListener(this));
        animator.addListener(new BounceBackAnimatorListener(this));
        animator.setDuration((long) (range * BOUNCE_RATIO));
        animator.start();
    }
}

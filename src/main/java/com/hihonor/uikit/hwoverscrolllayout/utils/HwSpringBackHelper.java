/*
 * Runs per-axis scroll animations for an overscroll layout. startScroll springs one axis between
 * two integer positions through a SpringInterpolator, while overFlingX and overFlingY hand a fling
 * to a FlingSpringModel seeded from the target view's scroll. Callers poll computeScrollOffset
 * each frame and then read getCurrX, getCurrY and the velocity getters. Both axes read one
 * interpolator field on the helper, so starting a spring on one axis replaces the curve the other
 * axis is using.
 */
package com.hihonor.uikit.hwoverscrolllayout.utils;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.hihonor.dynamicanimation.DynamicAnimation;
import com.hihonor.dynamicanimation.FloatPropertyCompat;
import com.hihonor.dynamicanimation.interpolator.SpringInterpolator;
import com.hihonor.dynamicanimation.util.DynamicCurveRate;
import com.hihonor.uikit.hnlogger.widget.HnLogger;

/**
 * HwSpringBackHelper，Used to interact with animation
 *
 */
public class HwSpringBackHelper {
    public static final int DIRECTION_X = 1;

    public static final int DIRECTION_Y = 2;

    private static final float SPRING_STIFFNESS = 228.0F;

    private static final float SPRING_DAMPING = 30.0F;

    private static final float CURVE_RATE_SCALE = 0.5F;

    private static final String TAG = "HwSpringBackHelper";

    private static final int STATE_IDLE = 0;

    private static final int STATE_SPRING = 1;

    private static final int STATE_FLING = 3;

    SpringInterpolator interpolator = null;

    private Axis xAxis = new Axis(this);

    private Axis yAxis = new Axis(this);

    public void abortAnimation() {
        xAxis.reset();
        yAxis.reset();
    }

    public boolean computeScrollOffset() {
        // Both axes are advanced before the results are combined, so a short-circuit here would
        // stall the y axis whenever x is still moving.
        boolean xMoving = xAxis.computeScroll();
        boolean yMoving = yAxis.computeScroll();
        if (!xMoving && !yMoving) {
            return false;
        } else {
            return true;
        }
    }

    public float getCurrVelocity() {
        return (float)Math.hypot(xAxis.currVelocity, yAxis.currVelocity);
    }

    public float getCurrVelocityX() {
        return xAxis.currVelocity;
    }

    public float getCurrVelocityY() {
        return yAxis.currVelocity;
    }

    public int getCurrX() {
        return xAxis.currPosition;
    }

    public int getCurrY() {
        return yAxis.currPosition;
    }

    public float getDynamicCurvedRateDelta(int height, float curY, float movedY) {
        // The curve rate is built from half the height, so a height of 1000 yields 500, and its
        // factor for the absolute moved distance scales curY.
        DynamicCurveRate curveRate = new DynamicCurveRate(height * CURVE_RATE_SCALE);
        return curY * curveRate.a(Math.abs(movedY));
    }

    public int getFinalX() {
        return xAxis.finalPosition;
    }

    public int getFinalY() {
        return yAxis.finalPosition;
    }

    public boolean isFinished() {
        return xAxis.finished && yAxis.finished;
    }

    public void overFlingX(View targetView, int startX, float velocityX, long duration) {
        xAxis.startFling(targetView, startX, velocityX, duration);
    }

    public void overFlingY(View targetView, int startY, float velocityY, long duration) {
        yAxis.startFling(targetView, startY, velocityY, duration);
    }

    public void startScroll(int startPosition, int finalPosition, int direction) {
        Axis axis;
        if (direction == DIRECTION_X) {
            axis = xAxis;
        } else if (direction == DIRECTION_Y) {
            axis = yAxis;
        } else {
            // Any direction other than DIRECTION_X or DIRECTION_Y is ignored, and neither axis
            // changes.
            return;
        }
        axis.startSpring(startPosition, finalPosition, direction);
    }

    /**
     * One axis of motion: state selects spring or fling handling in computeScroll, and finished
     * stops all updates until a new start.
     */
    private static class Axis {
        private final HwSpringBackHelper owner;

        View targetView;

        int currPosition;

        int finalPosition;

        private int startPosition;

        private int state;

        private long startTime;

        private float duration;

        private FlingSpringModel flingModel;

        private FloatPropertyCompat overFlingProperty;

        float currVelocity;

        boolean finished;

        Axis(HwSpringBackHelper owner) {
            this.owner = owner;
            finalPosition = 0;
            currPosition = 0;
            startPosition = 0;
            currVelocity = 0.0F;
            finished = true;
            state = STATE_IDLE;
            overFlingProperty = new OverFlingProperty(this, "overFling");
        }

        /**
         * Leaves currPosition and finalPosition untouched, so the last computed position stays
         * readable after stopping.
         */
        final void reset() {
            state = STATE_IDLE;
            currVelocity = 0.0F;
            finished = true;
        }

        final void startSpring(int startPosition, int finalPosition, int direction) {
            // Equal positions start nothing, and the previous state, including finished, is left
            // as it was.
            if (finalPosition == startPosition) {
                return;
            }
            finished = false;
            state = STATE_SPRING;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            this.startPosition = startPosition;
            currPosition = startPosition;
            this.finalPosition = finalPosition;
            if (direction == DIRECTION_X) {
                owner.interpolator = new SpringInterpolator(DynamicAnimation.B, SPRING_STIFFNESS, SPRING_DAMPING,
                        startPosition - finalPosition);
            } else {
                owner.interpolator = new SpringInterpolator(DynamicAnimation.C, SPRING_STIFFNESS, SPRING_DAMPING,
                        startPosition - finalPosition);
            }
            // The interpolator value is truncated to whole units and then used as the divisor of
            // elapsed milliseconds in updateSpring; a value of zero or less ends the spring on its
            // first frame.
            duration = (long)owner.interpolator.b();
        }

        final void startFling(View targetView, int startPosition, float velocity, long duration) {
            state = STATE_FLING;
            currPosition = startPosition;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            // The first non-null view is kept for all later flings, and a different view passed
            // later is not adopted.
            if (this.targetView == null) {
                if (targetView == null) {
                    HnLogger.error(TAG, "overFling: the target view is null.");
                    reset();
                    return;
                } else {
                    this.targetView = targetView;
                }
            }
            // A zero velocity keeps the velocity left from the previous motion, so a fling can
            // continue one already running; if that is zero too, the axis resets.
            if (velocity != 0.0F) {
                currVelocity = velocity;
            }
            if (currVelocity == 0.0F) {
                reset();
            } else {
                // The model starts from the view's current scroll value, heads to startPosition
                // and uses the negated velocity.
                float offset = overFlingProperty.getValue(this.targetView);
                flingModel = new FlingSpringModel(SPRING_STIFFNESS, SPRING_DAMPING, offset,
                        startPosition, -currVelocity);
                // The duration argument counts as milliseconds already elapsed and moves the
                // model's clock origin back by that much.
                flingModel.setStartTime(duration);
                finished = false;
            }
        }

        final boolean computeScroll() {
            if (finished) {
                return false;
            }
            if (state == STATE_FLING && flingModel != null) {
                finished = flingModel.advance();
                currPosition = (int)flingModel.getCurrPosition();
                currVelocity = flingModel.getCurrVelocity();
                // The frame that reaches equilibrium still returns true so the caller applies the
                // final position.
                if (finished) {
                    reset();
                }
                return true;
            }
            if (state == STATE_SPRING && owner.interpolator != null) {
                if (duration <= 0.0F) {
                    reset();
                    return false;
                }
                return updateSpring();
            }
            return false;
        }

        private boolean updateSpring() {
            long curTime = AnimationUtils.currentAnimationTimeMillis();
            // t is the elapsed fraction: 150 ms into a duration of 300 gives 0.5.
            float t = (curTime - startTime) / duration;
            if (t > 1.0F) {
                currPosition = finalPosition;
                reset();
                return false;
            }
            finished = false;
            // An interpolation of 0 gives startPosition and 1 gives finalPosition; from 100 to 0
            // with an interpolated 0.5, the position is 50.
            currPosition = (int)(startPosition
                    - (startPosition - finalPosition) * owner.interpolator.getInterpolation(t));
            return true;
        }

        private static class OverFlingProperty extends FloatPropertyCompat {
            final Axis owner;

            OverFlingProperty(Axis owner, String name) {
                super(name);
                this.owner = owner;
            }

            @Override
            public float getValue(Object object) {
                // Falls back to the axis's own position when no view has been set.
                return owner.targetView != null ? owner.targetView.getScrollY() : owner.currPosition;
            }

            @Override
            public void setValue(Object object, float value) {
                // Stores the negated value truncated to an int, so 12.7 becomes -12.
                owner.currPosition = (int)-value;
            }
        }
    }
}

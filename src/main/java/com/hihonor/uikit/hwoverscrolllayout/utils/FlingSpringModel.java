/*
 * Drives a spring fling over time, with the start position rebased to zero for SpringModelBase.
 * setStartTime fixes the clock origin, and each advance call samples velocity and position at the
 * total elapsed time, then adds the start offset back to the position. Once the base model reports
 * equilibrium, advance snaps to the end position, zeroes the velocity and returns true.
 */
package com.hihonor.uikit.hwoverscrolllayout.utils;

import android.view.animation.AnimationUtils;

import com.hihonor.dynamicanimation.SpringModelBase;

class FlingSpringModel extends SpringModelBase {
    private static final long NO_END_TIME = -1;

    private static final float VALUE_THRESHOLD = 1.0F;

    private static final float POSITION_THRESHOLD = 0.001F;

    private static final float MS_PER_SECOND = 1000.0F;

    private float offset;

    private float currPosition;

    private float currVelocity;

    private long startTime;

    FlingSpringModel(
            float stiffness,
            float damping,
            float startPosition,
            float finalPosition,
            float velocity) {
        super(stiffness, damping, POSITION_THRESHOLD);
        offset = startPosition;
        currPosition = startPosition;
        currVelocity = velocity;
        setValueThreshold(VALUE_THRESHOLD);
        snap(0.0F);
        // The end is rebased too: starting at 50 and ending at 0 gives a base target of -50, which
        // is later shifted back by +50.
        setEndPosition(finalPosition - offset, velocity, NO_END_TIME);
    }

    float getCurrPosition() {
        return currPosition;
    }

    // Moves the start back by the time that has already elapsed.
    public void setStartTime(long timeStamp) {
        this.startTime = AnimationUtils.currentAnimationTimeMillis() - timeStamp;
    }

    float getCurrVelocity() {
        return currVelocity;
    }

    public boolean advance() {
        // The model is given the seconds elapsed since startTime, not a per-frame step.
        float time = (AnimationUtils.currentAnimationTimeMillis() - startTime) / MS_PER_SECOND;
        float dt = time;
        currVelocity = getVelocity(dt);
        currPosition = getPosition(dt) + offset;

        if (isAtEquilibrium(currPosition - offset, currVelocity)) {
            currPosition = getEndPosition() + offset;
            currVelocity = 0.0F;
            return true;
        }
        return false;
    }
}

// Stand-in for Honor's dynamic animation library
// com.hihonor.dynamicanimation.interpolator.SpringInterpolator: the progress of a damped spring
// that covers the given distance from rest, as an interpolator over the spring's own duration.
package com.hihonor.dynamicanimation.interpolator;

import android.view.animation.Interpolator;

import com.hihonor.dynamicanimation.FloatPropertyCompat;
import com.hihonor.dynamicanimation.SpringModelBase;

public class SpringInterpolator implements Interpolator {
    /** The properties these springs run on are pixel positions: one pixel is close enough. */
    private static final float VALUE_THRESHOLD = 1.0f;

    private static final float MAX_DURATION_MS = 10000f;

    private final SpringModelBase model;
    private final float distance;
    private final float durationMs;

    public SpringInterpolator(FloatPropertyCompat property, float stiffness, float damping,
            float distance) {
        this.distance = distance;
        model = new SpringModelBase(stiffness, damping, VALUE_THRESHOLD);
        model.snap(distance);
        model.setEndPosition(0f, 0f, -1L);
        durationMs = settleTime();
    }

    /** Milliseconds until the spring comes to rest. */
    private float settleTime() {
        float t = 0f;
        while (t < MAX_DURATION_MS) {
            float seconds = t / 1000f;
            if (model.isAtEquilibrium(model.getPosition(seconds), model.getVelocity(seconds))) {
                break;
            }
            t += 1f;
        }
        return t;
    }

    /** The spring's duration in milliseconds. */
    public float b() {
        return durationMs;
    }

    @Override
    public float getInterpolation(float input) {
        if (distance == 0f || input >= 1f) {
            return 1f;
        }
        float position = model.getPosition(input * durationMs / 1000f);
        return 1f - position / distance;
    }
}

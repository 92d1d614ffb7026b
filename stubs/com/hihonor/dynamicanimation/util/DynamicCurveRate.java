// Stand-in for Honor's dynamic animation library com.hihonor.dynamicanimation.util.DynamicCurveRate:
// the resistance of an overscroll drag. The rate at which a drag still moves the content falls
// from 1 at rest to 0 at the maximum distance, along a square curve.
package com.hihonor.dynamicanimation.util;

public class DynamicCurveRate {
    private final float maxDistance;

    public DynamicCurveRate(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    /** The rate for content already moved by distance. */
    public float a(float distance) {
        if (maxDistance <= 0f) {
            return 0f;
        }
        float left = 1f - Math.min(Math.abs(distance) / maxDistance, 1f);
        return left * left;
    }
}

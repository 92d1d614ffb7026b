// Stand-in for Honor's dynamic animation library com.hihonor.dynamicanimation.util.DynamicCurveRate:
// the resistance of an overscroll drag. The rate at which a drag still moves the content falls
// from 1 at rest as the content moves further: to a half at the curve's distance, a third at twice it.
package com.hihonor.dynamicanimation.util;

public class DynamicCurveRate {
    private final float distance;

    public DynamicCurveRate(float distance) {
        this.distance = distance;
    }

    /** The rate for content already moved by moved. */
    public float a(float moved) {
        if (distance <= 0f) {
            return 0f;
        }
        return distance / (distance + Math.abs(moved));
    }
}

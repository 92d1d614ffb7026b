/*
 * Builds the lookup tables for the fling and bounce math and keeps them in static fields shared by
 * every layout. The static block fills two 101-entry tables by bisection over cubic curves for 100
 * evenly spaced inputs. initFlingCurves, called for each fling, scales one of them into distance
 * and velocity curves for that fling's speed and the screen density. BounceBackRunnable then reads
 * getSplineDistances, getDistanceCurve and findNearestIndex, so initFlingCurves must run first for
 * the curves and physicalCoeff to hold values.
 */
package com.hihonor.uikit.hwoverscrolllayout.widget;

import android.content.Context;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class OverScrollFlingCurves {
    private static final float VELOCITY_UNIT = 1000;
    private static final float TWO = 2;
    private static final float THREE = 3;
    private static final float EPSILON = 0.00001f;
    private static final float INCH_TO_METER = 39.37f;
    private static final float GRAVITY_FACTOR = 0.84f;

    /**
     * Standard gravity in inches per second squared.
     */
    private static final float GRAVITY_INCHES = 386.0878f;

    /**
     * The baseline density for resources.
     */
    private static final float DENSITY_BASELINE = 160.0f;

    /**
     * Parameters of the deceleration curve.
     */
    private static final float SPLINE_P1 = 0.78f;
    private static final float SPLINE_P2 = 0.9f;
    private static final float SPLINE_K = 0.35f;
    private static final float SPLINE_HALF = 0.5f;
    private static final float ONE = 1.0f;

    private static final float SPLINE_Q1 = 0.175f;
    private static final float SPLINE_Q2 = 0.35000002f;

    /**
     * The maximum value of fling or scroll velocity,the unit is dp/s.
     */
    private static final float FLING_MAX_VELOCITY = 2000;
    private static final int NUM_SPLINE_POSITIONS = 100;
    /**
     * splineDuration and splineDistance are overwritten by each initFlingCurves call, and
     * splineDuration also by getSplineDistances.
     */
    private static int splineDuration;
    private static int splineDistance;
    private static float physicalCoeff;
    /**
     * The ratio of logarithms used as the exponent base in computeSplineDistance and
     * computeSplineDuration.
     */
    private static final float DECELERATION_LOG = (float) (Math.log(SPLINE_P1) / Math.log(SPLINE_P2));
    /**
     * Entry i corresponds to the input fraction i/100. Entry 100 of splinePositions and
     * splineTimes is fixed at 1, while initFlingCurves leaves entry 100 of the two curves at zero.
     */
    private static final float[] splinePositions = new float[NUM_SPLINE_POSITIONS + 1];
    private static final float[] splineTimes = new float[NUM_SPLINE_POSITIONS + 1];
    private static final float[] distanceCurve = new float[NUM_SPLINE_POSITIONS + 1];
    private static final float[] velocityCurve = new float[NUM_SPLINE_POSITIONS + 1];
    private static float scrollFriction = ViewConfiguration.getScrollFriction();

    static {
        float startX = 0.0f;
        float startY = 0.0f;

        // startX and startY carry over between samples while the upper bounds reset to 1. Each
        // target fraction is larger than the last, so the previous lower bound is still below the
        // answer.
        for (int index = 0; index < NUM_SPLINE_POSITIONS; index++) {
            float percent = index / (float) NUM_SPLINE_POSITIONS;
            float endX = 1.0f;
            float endY = 1.0f;
            float p1;
            float p2;
            float diffX;
            float diffY;
            float coef;
            float P1;
            float P2;
            // bisection search of the curve parameter for this sample
            while (true) {
                p1 = (endX - startX) / TWO + startX;
                p2 = ONE - p1;
                coef = THREE * p1 * p2;
                diffX = p1 * p1 * p1 + (SPLINE_Q1 * p2 + SPLINE_Q2 * p1) * coef - percent;
                // The search stops once the cubic is within 0.00001 of the target fraction,
                // halving the interval on each pass.
                if (Math.abs(diffX) < EPSILON) {
                    break;
                }
                if (diffX > 0) {
                    endX = p1;
                } else {
                    startX = p1;
                }
            }
            // The position value is the second cubic evaluated at the parameter found by the first
            // search.
            splinePositions[index] = p1 * p1 * p1 + (p2 * SPLINE_HALF + p1) * coef;
            while (true) {
                P1 = (endY - startY) / TWO + startY;
                P2 = ONE - P1;
                diffY = THREE * P1 * P2 * (SPLINE_HALF * P2 + P1) + P1 * P1 * P1 - percent;
                if (Math.abs(diffY) < EPSILON) {
                    break;
                }
                if (diffY > 0) {
                    endY = P1;
                } else {
                    startY = P1;
                }
            }
            // The time value swaps the roles: the first cubic is evaluated at the parameter found
            // by the second search.
            splineTimes[index] = P1 * P1 * P1 + (SPLINE_Q1 * P2 + SPLINE_Q2 * P1) * (THREE * P1 * P2);
        }
        splineTimes[NUM_SPLINE_POSITIONS] = splinePositions[NUM_SPLINE_POSITIONS] = ONE;
    }

    private OverScrollFlingCurves() {
    }

    static void initFlingCurves(Context context, int velocity) {
        // Density times 160 gives pixels per inch. physicalCoeff combines that with the gravity
        // constant and factor.
        float ppi = context.getResources().getDisplayMetrics().density * DENSITY_BASELINE;
        physicalCoeff = ppi * GRAVITY_INCHES * GRAVITY_FACTOR;
        splineDuration = computeSplineDuration(velocity);
        splineDistance = computeSplineDistance(velocity);
        // Only entries 0 to 99 are filled, which is why the last velocity entry stays zero.
        for (int index = 0; index < NUM_SPLINE_POSITIONS; index++) {
            float prevRatio = index / (float) NUM_SPLINE_POSITIONS;
            float currRatio = (index + 1) / (float) NUM_SPLINE_POSITIONS;
            float slope = (splinePositions[index + 1] - splinePositions[index]) / (currRatio - prevRatio);
            // Because prevRatio equals index/100, currPos equals splinePositions[index]. The slope
            // is the change to the next sample times 100.
            float currPos = splinePositions[index] + (index / (float) NUM_SPLINE_POSITIONS - prevRatio) * slope;
            distanceCurve[index] = splineDistance * currPos;
            // Distance per millisecond, multiplied by 1000 to give units per second.
            float currVelocity = splineDistance * slope / splineDuration;
            velocityCurve[index] = currVelocity * VELOCITY_UNIT;
        }
    }

    static float[] getDistanceCurve() {
        return distanceCurve;
    }

    static int findNearestIndex(int velocity) {
        // Adds |velocity| to the 101 curve values, sorts them in descending order and finds its
        // first occurrence, then picks whichever neighbor is closer. The result is a position in
        // that sorted list, which callers use as an index into the curve arrays. Example: sorted
        // 900, 600, 300 with 500 added gives position 2; 600 is closer than 300, so 1 is returned.
        List<Float> velocityList = new ArrayList<Float>(velocityCurve.length + 1);
        for (float velocityItem : velocityCurve) {
            velocityList.add(velocityItem);
        }
        float absVelocity = Math.abs(velocity);
        velocityList.add(absVelocity);
        Collections.sort(velocityList, Collections.reverseOrder());
        int index = velocityList.indexOf(absVelocity);
        // A value at the top of the list gives 0. A value at the bottom, among 102 entries, gives
        // 100.
        if (index <= 0) {
            return 0;
        } else if (index >= velocityList.size() - 1) {
            return velocityCurve.length - 1;
        } else {
            return Math.abs(velocityList.get(index - 1) - absVelocity)
                    < Math.abs(velocityList.get(index + 1) - absVelocity) ? (index - 1) : index;
        }
    }

    private static float[] getVelocityCurve() {
        return velocityCurve;
    }

    private static double computeDeceleration(int velocity) {
        // Computes log(|velocity| * 0.35 / (friction * physicalCoeff)), the shared exponent for
        // the distance and the duration.
        return Math.log(Math.abs(velocity) * SPLINE_K / (scrollFriction * physicalCoeff));
    }

    static float[] getSplineDistances(int velocity) {
        // Each entry is the duration in ms times the matching splineTimes entry, so the last entry
        // equals the duration. As a side effect, the shared splineDuration is updated.
        splineDuration = computeSplineDuration(velocity);
        float[] distanceCurves = new float[splineTimes.length];
        for (int index = 0; index < splineTimes.length; index++) {
            distanceCurves[index] = splineDuration * splineTimes[index];
        }
        return distanceCurves;
    }

    private static int computeSplineDistance(int velocity) {
        double deceleration = computeDeceleration(velocity);
        double decelerationLog = DECELERATION_LOG;
        // The distance is friction times physicalCoeff times exp(L / (L - 1) * deceleration),
        // where L is DECELERATION_LOG.
        return (int) (scrollFriction * physicalCoeff
                * Math.exp(decelerationLog / (decelerationLog - 1.0) * deceleration));
    }

    private static int computeSplineDuration(int velocity) {
        double deceleration = computeDeceleration(velocity);
        // The duration in ms is exp(deceleration / (L - 1)) * 1000. Example: a deceleration of 0
        // gives 1000 ms.
        return (int) (Math.exp(deceleration / (DECELERATION_LOG - 1.0)) * 1000.0);
    }
}

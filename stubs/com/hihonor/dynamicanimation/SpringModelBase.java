// Stand-in for Honor's dynamic animation library com.hihonor.dynamicanimation.SpringModelBase: a
// damped spring of unit mass. The spring starts at the snapped position with the given velocity
// and settles at the end position; position and velocity at a time in seconds are computed in
// closed form.
package com.hihonor.dynamicanimation;

public class SpringModelBase {
    /** Velocity threshold per unit of value threshold, as a change of one unit per 16 ms frame. */
    private static final float VELOCITY_PER_VALUE_THRESHOLD = 62.5f;

    private final double stiffness;
    private final double damping;
    private float valueThreshold;
    private float velocityThreshold;
    private float startPosition;
    private float endPosition;
    /** Displacement from the end at time 0, and the velocity then. */
    private double x0;
    private double v0;

    public SpringModelBase(float stiffness, float damping, float valueThreshold) {
        this.stiffness = stiffness;
        this.damping = damping;
        setValueThreshold(valueThreshold);
    }

    public void setValueThreshold(float threshold) {
        valueThreshold = Math.abs(threshold);
        velocityThreshold = valueThreshold * VELOCITY_PER_VALUE_THRESHOLD;
    }

    /** Puts the spring at rest at this position. */
    public void snap(float position) {
        startPosition = position;
        endPosition = position;
        x0 = 0;
        v0 = 0;
    }

    /**
     * Lets the spring run from the current start position, with the given velocity, to the end.
     * endTime is not used: the spring takes as long as its physics does.
     */
    public void setEndPosition(float end, float velocity, long endTime) {
        endPosition = end;
        x0 = startPosition - end;
        v0 = velocity;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public float getPosition(float time) {
        return (float) (endPosition + displacement(time)[0]);
    }

    public float getVelocity(float time) {
        return (float) displacement(time)[1];
    }

    public boolean isAtEquilibrium(float position, float velocity) {
        return Math.abs(velocity) < velocityThreshold
                && Math.abs(position - endPosition) < valueThreshold;
    }

    /** Displacement from the end and velocity at time t, for x'' + c x' + k x = 0. */
    private double[] displacement(double t) {
        double omega = Math.sqrt(stiffness);
        double zeta = damping / (2 * omega);
        double x;
        double v;
        if (zeta < 1) {
            double omegaD = omega * Math.sqrt(1 - zeta * zeta);
            double a = x0;
            double b = (v0 + zeta * omega * x0) / omegaD;
            double decay = Math.exp(-zeta * omega * t);
            double cos = Math.cos(omegaD * t);
            double sin = Math.sin(omegaD * t);
            x = decay * (a * cos + b * sin);
            v = decay * ((b * omegaD - zeta * omega * a) * cos - (a * omegaD + zeta * omega * b) * sin);
        } else if (zeta == 1) {
            double b = v0 + omega * x0;
            double decay = Math.exp(-omega * t);
            x = (x0 + b * t) * decay;
            v = (b - omega * (x0 + b * t)) * decay;
        } else {
            double root = omega * Math.sqrt(zeta * zeta - 1);
            double r1 = -zeta * omega + root;
            double r2 = -zeta * omega - root;
            double c2 = (v0 - r1 * x0) / (r2 - r1);
            double c1 = x0 - c2;
            x = c1 * Math.exp(r1 * t) + c2 * Math.exp(r2 * t);
            v = c1 * r1 * Math.exp(r1 * t) + c2 * r2 * Math.exp(r2 * t);
        }
        return new double[] {x, v};
    }
}

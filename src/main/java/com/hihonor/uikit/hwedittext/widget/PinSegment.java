/*
 * A linear piece of the error shake, turning an error progress value into a horizontal offset
 * between two ends and giving the fill alpha.
 */
package com.hihonor.uikit.hwedittext.widget;

/**
 * One step of the error shake animation, moving a circle from one offset to another.
 */
class PinSegment {
    private static final int PROGRESS_STEP = 50;

    final PinCircle owner;
    private float startValue;
    private float endValue;
    private float valueRange;
    private float alpha;

    PinSegment(PinCircle owner, float startValue, float endValue) {
        this.owner = owner;
        this.alpha = 255F;

        this.startValue = startValue;
        this.endValue = endValue;
        this.valueRange = this.endValue - this.startValue;
    }

    final float alphaAt(int progress) {
        // Uses the absolute progress, so the fill is opaque only below 50.
        this.alpha = (progress < PROGRESS_STEP) ? 255F : 0F;
        return this.alpha;
    }

    final float positionAt(int progress) {
        // Uses progress modulo 50 as the place within the piece. With start -5 and end 2.5,
        // progress 75 gives -5 + 7.5 * 25 / 50 = -1.25.
        return this.startValue + this.valueRange * (progress % PROGRESS_STEP) / (1F * PROGRESS_STEP);
    }
}

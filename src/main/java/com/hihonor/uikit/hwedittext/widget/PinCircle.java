/*
 * Draws one PIN position and runs its animations. draw dispatches on drawType: the empty ring and
 * the solid disc are static, while the appear, error and remove types build their animator on
 * their first draw and on later draws only render the stored progress. The end listeners return
 * the circle to a resting type and null the animator, so the next entry into that type animates
 * afresh. Starting any animation cancels the other two, and the error type spreads backward
 * through previousCircle.
 */
package com.hihonor.uikit.hwedittext.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.view.animation.Interpolator;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.anim.HwCubicBezierInterpolator;

/**
 * A single PIN circle and its appear, error and remove animations.
 */
class PinCircle {
    /**
     * Durations in milliseconds. The error animator counts from 0 to MAX_PROGRESS across three
     * steps of PROGRESS_STEP each.
     */
    private static final int ERROR_DURATION = 150;
    private static final int FADE_DURATION = 50;

    private static final int SEGMENT_COUNT = 3;
    private static final int SEGMENT_STEP = 50;
    private static final int PROGRESS_STEP = 50;
    private static final int MAX_ALPHA = 255;
    private static final int MAX_PROGRESS = 150;

    private static final float BEZIER_X1 = 0.2F;
    private static final float BEZIER_Y1 = 0.5F;
    private static final float BEZIER_X2 = 0.8F;
    private static final float BEZIER_Y2 = 0.5F;

    final HnPinEditText pinView;
    /**
     * Set by the view and by the end listeners, and read on each draw.
     */
    DrawType drawType;
    /**
     * The circle to the left, null for circle 0, and the target of the error cascade.
     */
    PinCircle previousCircle;
    ValueAnimator errorAnimator;
    ValueAnimator removeAnimator;
    /**
     * Set once the error animator starts and cleared by its end listener. ErrorUpdateListener
     * checks it before handing the cascade on.
     */
    boolean errorAnimating;
    int animValue;
    ValueAnimator appearAnimator;
    /**
     * Fractions that are scaled by 255 to give the fill alpha while the circle appears or is
     * removed.
     */
    float appearProgress;
    float removeProgress;
    private PinSegment[] segments;

    private final Paint paint;
    private int index;
    private float centerX;
    /**
     * Drawing radius, already reduced by half the stroke in createCircles.
     */
    private float radius;

    private float strokeWidth;
    private Interpolator appearInterpolator;
    private Interpolator errorInterpolator;
    private Interpolator removeInterpolator;

    private ValueAnimator.AnimatorUpdateListener appearUpdateListener;
    private AnimatorListenerAdapter appearEndListener;
    private ValueAnimator.AnimatorUpdateListener errorUpdateListener;
    private AnimatorListenerAdapter errorEndListener;
    private ValueAnimator.AnimatorUpdateListener removeUpdateListener;
    private AnimatorListenerAdapter removeEndListener;

    PinCircle(HnPinEditText pinView, float localIndex, float localRadius, float localStrokeWidth, int assignedIndex) {
        this.pinView = pinView;
        this.drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;
        this.segments = new PinSegment[SEGMENT_COUNT];
        this.paint = new Paint();
        // The listeners are made once per circle and attached to each new animator.
        this.appearUpdateListener = new AppearUpdateListener(this);
        this.appearEndListener = new AppearEndListener(this);
        this.errorUpdateListener = new ErrorUpdateListener(this);
        this.errorEndListener = new ErrorEndListener(this);
        this.removeUpdateListener = new RemoveUpdateListener(this);
        this.removeEndListener = new RemoveEndListener(this);
        this.index = assignedIndex;
        this.centerX = localIndex;
        this.radius = localRadius;
        this.strokeWidth = localStrokeWidth;
        this.paint.setFlags(129);
        this.appearInterpolator = new HwCubicBezierInterpolator(BEZIER_X1, BEZIER_Y1, BEZIER_X2, BEZIER_Y2);
        this.errorInterpolator = new HwCubicBezierInterpolator(BEZIER_X1, BEZIER_Y1, BEZIER_X2, BEZIER_Y2);
        this.removeInterpolator = new HwCubicBezierInterpolator(BEZIER_X1, BEZIER_Y1, BEZIER_X2, BEZIER_Y2);
        // The offsets are copied from the view now, so changing them later needs new circles. The
        // three pieces run from 0 to left, from left to right, and from right back to 0.
        this.segments[0] = new PinSegment(this, 0F, pinView.circleLeftOffset);
        this.segments[1] = new PinSegment(this, pinView.circleLeftOffset, pinView.circleRightOffset);
        this.segments[2] = new PinSegment(this, pinView.circleRightOffset, 0F);
    }

    private int segmentIndex(int animValue) {
        // Clamps 150 to 149 so the final value stays in piece 2: 0-49 gives 0, 50-99 gives 1, and
        // 100-150 gives 2.
        int clamped = (animValue >= MAX_PROGRESS) ? (MAX_PROGRESS - 1) : animValue;
        return clamped / PROGRESS_STEP;
    }

    final void resetCircles() {
        // Starts at 1 because it runs from circle 0's error end listener, which has already
        // handled circle 0.
        for (int i = 1; i < pinView.circles.size(); i++) {
            pinView.circles.get(i).resetState();
        }
        pinView.clearState();
    }

    private void cancelAnimator(Animator animator) {
        if (animator != null) {
            // Animator.cancel also ends the animation, so the matching end listener runs and nulls
            // its field.
            animator.cancel();
        }
    }

    private void drawAppear(Canvas canvas) {
        // On later frames this draws the empty ring plus a fill whose alpha follows
        // appearProgress.
        if (this.appearAnimator != null) {
            float alpha = 255F * this.appearProgress;
            drawRing(canvas, true, 0F);
            drawFading(canvas, alpha, 0F);
            return;
        }
        // On the first frame it stops the other animations, draws the empty ring, and starts a 50
        // ms fade-in.
        cancelAnimator(this.errorAnimator);
        cancelAnimator(this.removeAnimator);
        drawRing(canvas, true, 0F);

        this.appearAnimator = ValueAnimator.ofFloat(0F, 1F);
        this.appearAnimator.addUpdateListener(this.appearUpdateListener);
        this.appearAnimator.addListener(this.appearEndListener);
        int optimalDuration = 50;
        this.appearAnimator.setDuration(optimalDuration);
        this.appearAnimator.setInterpolator(this.appearInterpolator);
        this.appearAnimator.start();
    }

    private void drawFading(Canvas canvas, float alpha, float centerXOffset) {
        // Sets no color and relies on drawRing having just set it. The fill radius is one stroke
        // width smaller, so the fill sits inside the ring.
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setAlpha((int) alpha);
        float radius = this.radius - this.strokeWidth;
        // getHeight() / 2 is integer division, so a height of 13 gives 6.
        canvas.drawCircle(this.centerX + centerXOffset, (this.pinView.getHeight() / 2), radius, this.paint);
    }

    private void drawRing(Canvas canvas, boolean styleFlag, float centerXOffset) {
        this.paint.setAlpha(MAX_ALPHA);
        // true draws an empty ring and false a filled disc. Alpha is restored to full because
        // drawFading lowers it on the shared paint.
        this.paint.setStyle(styleFlag ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setColor(this.pinView.drawColor);
        canvas.drawCircle(this.centerX + centerXOffset, (this.pinView.getHeight() / 2), this.radius, this.paint);
    }

    void setDrawType(DrawType type) {
        this.drawType = type;
    }

    void setPrevious(PinCircle previous) {
        this.previousCircle = previous;
    }

    final void draw(Canvas canvas) {
        boolean isStroked;
        switch (this.drawType) {
            case DRAW_TYPE_STROKE_CIRCLE:
                isStroked = true;
                break;
            case DRAW_TYPE_SOLID_CIRCLE:
                isStroked = false;
                break;
            case DRAW_TYPE_APPEAR_CIRCLE:
                drawAppear(canvas);
                return;
            case DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE:
                drawError(canvas);
                return;
            case DRAW_TYPE_REMOVE_DISAPPEAR_CIRCLE:
                drawRemove(canvas);
                return;
            case DRAW_TYPE_NUMBER:
                drawNumber(canvas);
                return;
            default:
                HnLogger.warning("HnPinEditText", "drawCircle do nothing");
                return;
        }
        drawRing(canvas, isStroked, 0F);
    }

    final boolean isErrorAnimating() {
        return this.errorAnimating;
    }

    final void resetState() {
        cancelAnimator(this.appearAnimator);
        cancelAnimator(this.errorAnimator);
        cancelAnimator(this.removeAnimator);
        // Set after the cancels, whose end listeners may also change the type.
        this.drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;
    }

    private void drawNumber(Canvas canvas) {
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setTextSize(this.pinView.passwordSize);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setColor(this.pinView.drawColor);
        this.paint.setStyle(Paint.Style.FILL);
        Editable password = this.pinView.getText();
        // Assumes the text has a character at this index; updateCircle gives this type only to
        // circles below the text length.
        char digit = password.charAt(this.index);
        // The text starts at the circle's left edge, with its baseline one radius below the centre
        // line. A centre of 11 and a radius of 6 put it at x = 5.
        canvas.drawText(String.valueOf(digit), (this.centerX - this.pinView.circleRadius),
                (this.pinView.getHeight() / 2) + this.pinView.circleRadius, this.paint);
    }

    final void startError() {
        // Only sets the type; drawError builds and starts the animator on the next draw.
        this.drawType = DrawType.DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE;
    }

    private void drawError(Canvas canvas) {
        if (this.errorAnimator != null) {
            // Example: the value 75 falls in piece 1, giving an offset of -1.25 with the default
            // offsets and a fill alpha of 0, so only the shifted ring shows.
            int segIndex = segmentIndex(this.animValue);
            if (this.segments != null && segIndex >= 0 && segIndex < this.segments.length) {
                PinSegment segment = this.segments[segIndex];
                float transX = segment.positionAt(this.animValue);
                float alpha = segment.alphaAt(this.animValue);
                drawRing(canvas, true, transX);
                drawFading(canvas, alpha, transX);
            }
            return;
        }
        cancelAnimator(this.appearAnimator);
        cancelAnimator(this.removeAnimator);
        // On the first frame it draws a solid disc, then starts a 150 ms animator from 0 to 150
        // that drives the shake.
        drawRing(canvas, false, 0F);

        int[] range = new int[] {0, MAX_PROGRESS};
        this.errorAnimator = ValueAnimator.ofInt(range);
        this.errorAnimator.addUpdateListener(this.errorUpdateListener);
        this.errorAnimator.addListener(this.errorEndListener);
        this.errorAnimator.setDuration(ERROR_DURATION);
        this.errorAnimator.setInterpolator(this.errorInterpolator);
        this.errorAnimator.start();
        this.errorAnimating = true;
    }

    private void drawRemove(Canvas canvas) {
        if (this.removeAnimator != null) {
            float alpha = this.removeProgress * 255F;
            drawRing(canvas, true, 0F);
            drawFading(canvas, alpha, 0F);
            return;
        }
        cancelAnimator(this.errorAnimator);
        cancelAnimator(this.appearAnimator);
        // On the first frame it draws a solid disc and starts a 50 ms animator from 1 to 0. Later
        // frames draw the ring with a fill whose alpha follows removeProgress.
        drawRing(canvas, false, 0F);

        this.removeAnimator = ValueAnimator.ofFloat(1F, 0F);
        this.removeAnimator.addUpdateListener(this.removeUpdateListener);
        this.removeAnimator.addListener(this.removeEndListener);
        this.removeAnimator.setDuration((long) FADE_DURATION);
        this.removeAnimator.setInterpolator(this.removeInterpolator);
        this.removeAnimator.start();
    }

    @Override
    public String toString() {
        return "mLocalStartX:" + this.centerX + ", mLocalRadius:" + this.radius + ",mLocalStrokeWidth:"
                + this.strokeWidth;
    }
}

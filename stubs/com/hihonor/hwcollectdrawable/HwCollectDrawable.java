// Stand-in for Honor's UI library com.hihonor.hwcollectdrawable.HwCollectDrawable: the star of a
// "collect" (favourite) button. It draws the collected or the uncollected image and, when the
// state changes through startCollectAnim, lets the new image pop in with a short scale animation.
package com.hihonor.hwcollectdrawable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.OvershootInterpolator;

/**
 * The collected flag picks which image draw and the intrinsic size use, and one scale field, set
 * by the animator, scales it about the bounds' centre; startCollectAnim swaps the image at once
 * and regrows it from 0 with an overshoot, so it briefly passes full size before settling at 1.
 */
public class HwCollectDrawable extends Drawable {
    private static final long ANIM_DURATION = 300L;

    private final Drawable collectedDrawable;
    private final Drawable uncollectedDrawable;
    private boolean collected;
    private float scale = 1.0f;
    private ValueAnimator animator;

    public HwCollectDrawable(Context context, boolean collected, int collectedRes,
            int uncollectedRes) {
        this.collected = collected;
        collectedDrawable = context.getDrawable(collectedRes);
        uncollectedDrawable = context.getDrawable(uncollectedRes);
    }

    private Drawable current() {
        return collected ? collectedDrawable : uncollectedDrawable;
    }

    /** Switches to the given state and plays the pop-in animation. */
    public void startCollectAnim(boolean isCollected) {
        collected = isCollected;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(ANIM_DURATION);
        animator.setInterpolator(new OvershootInterpolator());
        animator.addUpdateListener(animation -> {
            scale = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    /**
     * Stops the animation with the image at full size: cancelled on the spot, or else run to
     * its end.
     */
    public void stopCollectAnim(boolean isCancel) {
        if (animator == null) {
            return;
        }
        if (isCancel) {
            animator.cancel();
            scale = 1.0f;
            invalidateSelf();
        } else {
            animator.end();
        }
    }

    public boolean isCollectAnimRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable drawable = current();
        if (drawable == null) {
            return;
        }
        Rect bounds = getBounds();
        int save = canvas.save();
        canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable drawable = current();
        return drawable == null ? -1 : drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable drawable = current();
        return drawable == null ? -1 : drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (collectedDrawable != null) {
            collectedDrawable.setAlpha(alpha);
        }
        if (uncollectedDrawable != null) {
            uncollectedDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (collectedDrawable != null) {
            collectedDrawable.setColorFilter(colorFilter);
        }
        if (uncollectedDrawable != null) {
            uncollectedDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

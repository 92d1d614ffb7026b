// Stand-in for Honor's UI library com.hihonor.hwfabengine.FloatingActionButtonDrawable: the icon
// of a floating action button. It draws the icon; while the button is pressed it shrinks to the
// animator item's minimum scale showing the "down" image, and on release grows back to the maximum
// showing the "up" image, then the icon again.
package com.hihonor.hwfabengine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * onStateChange starts each press or release animation from the current scale, so a release
 * mid-press reverses smoothly; only the release animation puts the icon back when it ends; without
 * an animator item, state changes are ignored; alpha and color filter reach only the icon, not the
 * down or up images.
 */
public class FloatingActionButtonDrawable extends Drawable {
    private final Drawable icon;
    private FloatingActionButtonAnimatorItem animatorItem;
    private Drawable shown;
    private float scale = 1.0f;
    private boolean pressed;
    private ValueAnimator animator;

    public FloatingActionButtonDrawable(Context context, Drawable icon) {
        this.icon = icon;
        shown = icon;
    }

    public void setAnimatorItem(FloatingActionButtonAnimatorItem animatorItem) {
        this.animatorItem = animatorItem;
        scale = animatorItem.maxScale;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean nowPressed = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed) {
                nowPressed = true;
                break;
            }
        }
        if (nowPressed == pressed || animatorItem == null) {
            return false;
        }
        pressed = nowPressed;
        animate(pressed);
        return true;
    }

    private void animate(boolean down) {
        if (animator != null) {
            animator.cancel();
        }
        Drawable image = animatorItem.getDrawable(down ? animatorItem.downAnimationKey
                : animatorItem.upAnimationKey);
        shown = image == null ? icon : image;
        animator = ValueAnimator.ofFloat(scale, down ? animatorItem.minScale : animatorItem.maxScale);
        animator.setDuration(animatorItem.duration);
        if (animatorItem.interpolator != null) {
            animator.setInterpolator(animatorItem.interpolator);
        }
        animator.addUpdateListener(animation -> {
            scale = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
        if (!down) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    shown = icon;
                    invalidateSelf();
                }
            });
        }
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        if (shown == null) {
            return;
        }
        Rect bounds = getBounds();
        int save = canvas.save();
        canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
        shown.setBounds(bounds);
        shown.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        return icon == null ? -1 : icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon == null ? -1 : icon.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (icon != null) {
            icon.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (icon != null) {
            icon.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

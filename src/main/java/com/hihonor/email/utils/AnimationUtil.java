/*
 * Builds animations already bound to a view. loadAnimator inflates an animator resource and sets
 * its target. createTranslationXAnimator makes a horizontal slide with a set duration and
 * interpolator. loadAnimationWithVisibility loads a view animation that shows the view while it
 * runs and leaves it at a chosen visibility afterwards.
 */
package com.hihonor.email.utils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class AnimationUtil {
    private AnimationUtil() {
    }

    /**
     * The returned animator is not started; the caller calls start() after any further setup.
     */
    public static Animator loadAnimator(Context context, int resID, View target) {
        Animator anim = AnimatorInflater.loadAnimator(context, resID);
        anim.setTarget(target);
        return anim;
    }

    public static ObjectAnimator createTranslationXAnimator(View target,
                                                            int duration,
                                                            Interpolator interpolator,
                                                            float from,
                                                            float to) {
        // Animates the view's translationX property, a pixel offset from its layout position; for
        // example, from 0 to -200 slides the view 200 px to the left.
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, "translationX", from, to);
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        return anim;
    }

    public static Animation loadAnimationWithVisibility(Context context,
                                                        int resID,
                                                        final View target,
                                                        final int visibility) {
        Animation anim = AnimationUtils.loadAnimation(context, resID);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Forces VISIBLE at start so that a view that was GONE or INVISIBLE can be seen
                // while it animates.
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Applies the requested final visibility, for example View.GONE after a fade-out,
                // so the view ends in the state the caller asked for.
                target.setVisibility(visibility);
            }

        });
        return anim;
    }
}

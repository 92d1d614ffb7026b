// Stand-in for Honor's UI kit HwSearchAnimation: the move into and out of search on a screen with an expandable
// app bar. Entering search slides the search view up by the app bar's height (taking the app bar along and fading
// it out when they transform together) and fades the back button in; exiting plays it backwards.
package com.hihonor.uikit.hwsearchanimation.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.hihonor.android.widget.appbar.HwExpandedAppbarController;

import java.util.ArrayList;
import java.util.List;

public class HwSearchAnimation {
    private static final long DURATION_MS = 350L;

    /**
     * The views of the search screen; any but the search view may be null. This stand-in moves the search view
     * and fades the back view; the cover, title and menu views are left to the caller.
     */
    public static class AnimationParams {
        final View searchView;
        final View backView;

        public AnimationParams(View searchView, View coverView, View titleView, View backView, View menuView) {
            this.searchView = searchView;
            this.backView = backView;
        }
    }

    /** Told as the move into or out of search starts and ends. */
    public interface AnimationCallBack {
        void onEnterSearchStart();

        void onEnterSearchEnd();

        void onExitSearchStart();

        void onExitSearchEnd();
    }

    private final HwExpandedAppbarController mController;
    private final View mAppbar;
    private final AnimationParams mParams;
    private AnimationCallBack mCallBack;
    private boolean mIsInSearch;
    private boolean mIsAppbarExpandable;
    private boolean mIsTransformTogether;

    public HwSearchAnimation(HwExpandedAppbarController controller, View appbar, AnimationParams params) {
        mController = controller;
        mAppbar = appbar;
        mParams = params;
    }

    public void setAnimationCallBack(AnimationCallBack callBack) {
        mCallBack = callBack;
    }

    /** Whether the app bar expands, so that the search view has its height to travel. */
    public void setAppbarExpandable(boolean expandable) {
        mIsAppbarExpandable = expandable;
    }

    public boolean isAppbarExpandable() {
        return mIsAppbarExpandable;
    }

    /** Whether the app bar moves and fades together with the search view. */
    public void setTransformTogetherEnabled(boolean enabled) {
        mIsTransformTogether = enabled;
    }

    /** Sets whether the screen counts as being in search, without animating. */
    public void setStatusWithoutAnimator(boolean isInSearch) {
        mIsInSearch = isInSearch;
    }

    /** The animation into (enter) or out of search, or null when the screen already is in that state. */
    public AnimatorSet getAnimator(boolean enter) {
        if (mIsInSearch == enter) {
            return null;
        }
        float distance = mIsAppbarExpandable && mAppbar != null ? mAppbar.getHeight() : 0f;
        float from = enter ? 0f : -distance;
        float to = enter ? -distance : 0f;
        List<Animator> animators = new ArrayList<>();
        animators.add(ValueAnimator.ofFloat(0f, 1f));
        animators.add(ObjectAnimator.ofFloat(mParams.searchView, View.TRANSLATION_Y, from, to));
        if (mIsTransformTogether && mAppbar != null) {
            animators.add(ObjectAnimator.ofFloat(mAppbar, View.TRANSLATION_Y, from, to));
            animators.add(ObjectAnimator.ofFloat(mAppbar, View.ALPHA, enter ? 1f : 0f, enter ? 0f : 1f));
        }
        if (mParams.backView != null) {
            animators.add(ObjectAnimator.ofFloat(mParams.backView, View.ALPHA, enter ? 0f : 1f, enter ? 1f : 0f));
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(DURATION_MS);
        set.setInterpolator(new PathInterpolator(0.2f, 0f, 0.2f, 1f));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsInSearch = enter;
                if (mCallBack == null) {
                    return;
                }
                if (enter) {
                    mCallBack.onEnterSearchStart();
                } else {
                    mCallBack.onExitSearchStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (enter && mIsAppbarExpandable) {
                    mController.setExpanded(false, false);
                }
                if (mCallBack == null) {
                    return;
                }
                if (enter) {
                    mCallBack.onEnterSearchEnd();
                } else {
                    mCallBack.onExitSearchEnd();
                }
            }
        });
        return set;
    }
}

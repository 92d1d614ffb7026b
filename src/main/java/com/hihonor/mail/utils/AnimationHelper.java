package com.hihonor.mail.utils;

import android.view.View;

/**
 * Moves the bars around the conversation view as the message scrolls: the views slide by the
 * scrolled distance, the contact view the other way round.
 */
public class AnimationHelper {
    private static final long DURATION = 200L;

    private AnimationHelper() {
    }

    /**
     * Slides the view from dy to toDy (times direction: 1 down, -1 up), never further than its
     * own height plus offset.
     */
    public static void animateView(View view, float dy, float toDy, float direction, int offset) {
        if (view == null) {
            return;
        }
        float limit = view.getHeight() + offset;
        view.animate().cancel();
        view.setTranslationY(direction * clamp(dy, limit));
        view.animate().translationY(direction * clamp(toDy, limit)).setDuration(DURATION).start();
    }

    /**
     * Keeps the toast bar above the bottom bar: it moves with the bottom bar while that bar is
     * shown, and stays put once the bottom bar is gone.
     */
    public static void animateToastBar(View toastBar, float dy, float toDy, boolean bottomBarGone,
            int bottomBarHeight, int offset) {
        if (toastBar == null || toastBar.getVisibility() != View.VISIBLE || bottomBarGone) {
            return;
        }
        float limit = bottomBarHeight + offset;
        toastBar.animate().cancel();
        toastBar.setTranslationY(clamp(dy, limit));
        toastBar.animate().translationY(clamp(toDy, limit)).setDuration(DURATION).start();
    }

    private static float clamp(float value, float limit) {
        return Math.max(0f, Math.min(value, limit));
    }
}

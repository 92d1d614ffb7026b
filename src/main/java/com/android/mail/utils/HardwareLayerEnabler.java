package com.android.mail.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * A class to enable the hardware layer on a view during an animation.
 */
public class HardwareLayerEnabler extends AnimatorListenerAdapter {

    private View view;

    public HardwareLayerEnabler(final View view) {
        this.view = view;
    }

    /**
     * The hardware layer is dropped at the end so the view does not keep its off-screen buffer.
     */
    @Override
    public void onAnimationEnd(final Animator animation) {
        view.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
}

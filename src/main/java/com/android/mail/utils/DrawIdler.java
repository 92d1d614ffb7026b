/*
 * Tracks drawing versus idle: DrawIdler$IdleReader sets STATE_DRAWING on each pre-draw and posts a
 * delayed switch back to STATE_IDLE on handler; setState notifies the listener only on real
 * changes.
 */
package com.android.mail.utils;

import android.os.Handler;

public class DrawIdler {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAWING = 1;

    private DrawIdler$IdleListener listener;

    private int state = STATE_IDLE;

    private final DrawIdler$IdleReader reader = new DrawIdler$IdleReader(this);

    /**
     * Bound to the looper of the thread that constructs the DrawIdler.
     */
    final Handler handler = new Handler();

    final void setState(int s) {
        if (state == s) {
            return;
        }

        state = s;

        if (listener != null) {
            listener.onStateChanged(this, state);
        }
    }
}

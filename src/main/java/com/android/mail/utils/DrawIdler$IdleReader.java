package com.android.mail.utils;

import android.view.ViewTreeObserver;

// Switch to idle after the draw pass.
class DrawIdler$IdleReader implements ViewTreeObserver.OnPreDrawListener,
        Runnable {
    /**
     * Milliseconds after the last pre-draw before the state turns idle.
     */
    private static final int IDLE_DELAY = 100;

    final DrawIdler idler;

    DrawIdler$IdleReader(DrawIdler idler) {
        this.idler = idler;
    }

    @Override
    public boolean onPreDraw() {
        // Each pre-draw restarts the timer, so idle follows only after IDLE_DELAY with no draw.
        // Returning true lets the draw go ahead.
        idler.setState(DrawIdler.STATE_DRAWING);

        // Remove previous idler.
        idler.handler.removeCallbacks(this);

        // This is a consequence of drawing.
        idler.handler.postDelayed(this, IDLE_DELAY);
        return true;
    }

    @Override
    public void run() {
        idler.setState(DrawIdler.STATE_IDLE);
    }
}

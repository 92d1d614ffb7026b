/*
 * Touch listener registered on the PIN view itself, passing every event to handleTouch, which in
 * turn calls any outer listener.
 */
package com.hihonor.uikit.hwedittext.widget;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarder implements View.OnTouchListener {
    final HnPinEditText pinView;

    TouchForwarder(HnPinEditText pinView) {
        this.pinView = pinView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return pinView.handleTouch(view, event);
    }
}

package com.hihonor.mail.conversation.composepanel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells about taps on the chat list (a touch that ends where it started), leaving the touch
 * events to the list.
 */
public abstract class ChatListTouchListener implements View.OnTouchListener {
    private float downX;
    private float downY;

    /** The list was tapped. */
    protected abstract void onListTouched();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    onListTouched();
                }
                break;
            default:
                break;
        }
        return false;
    }
}

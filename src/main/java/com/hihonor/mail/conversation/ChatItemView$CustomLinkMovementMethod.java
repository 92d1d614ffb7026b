/*
 * Link movement for the recipient tip text that lets taps on linked names open their span while
 * other taps still reach the surrounding layout.
 */
package com.hihonor.mail.conversation;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

class ChatItemView$CustomLinkMovementMethod extends LinkMovementMethod {
    ChatItemView$CustomLinkMovementMethod() {
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        // The superclass returns true when the event hit a ClickableSpan, which then handles it.
        boolean touchEvent = super.onTouchEvent(textView, spannable, motionEvent);
        // A tap outside any link is passed on to the parent as a click.
        if (!touchEvent && motionEvent.getAction() == 1) {
            ViewParent parent = textView.getParent();
            if (parent instanceof ViewGroup) {
                // Only the direct parent is clicked, and its performClick result becomes the
                // return value.
                touchEvent = ((ViewGroup) parent).performClick();
            }
        }
        return touchEvent;
    }
}

/*
 * Shows and hides an inline error message, fading the tip text in or out over 200 ms and switching
 * the divider below it between the normal line colour and the functional red. All calls go through
 * showTip. Non-empty text fades the tip in from GONE, and empty text fades it out from VISIBLE.
 * The hiding flag lets a new message cut a running fade-out short, and when accessibility is on,
 * each finished fade-in is followed by a spoken announcement of the tip.
 */
package com.hihonor.mail.chips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class ChipsErrorTips {
    HwTextView tipView;

    View divider;

    Context context;

    /**
     * True only while a fade-out is running: it is set before that animation starts and cleared in
     * its end callback, so showTip knows whether an animator must be cancelled before fading back
     * in.
     */
    private boolean hiding;

    public ChipsErrorTips(Context context, HwTextView tipView, View divider) {
        this.context = context;
        this.tipView = tipView;
        this.divider = divider;
    }

    public CharSequence getTipText() {
        return tipView.getText();
    }

    public void showTip(CharSequence text) {
        // The text is replaced before the branch, so an empty value blanks the view at once and
        // the fade-out animates an already empty tip.
        tipView.setText(text);
        if (TextUtils.isEmpty(text)) {
            // There is nothing to hide when the tip is GONE or INVISIBLE, so repeated empty calls
            // do nothing more.
            if (tipView.getVisibility() != View.VISIBLE) {
                return;
            }
            divider.setBackgroundColor(context.getColor(R.color.divider_line));
            hiding = true;
            tipView.animate()
                    .alpha(0)
                    .setDuration(200)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    hiding = false;
                                    tipView.setVisibility(View.GONE);
                                }
                            }
                    )
                    .start();
        } else {
            // A fade-in starts only from GONE; while the tip is showing, a new message just
            // replaces the text in place. A running fade-out is ended first so the tip is GONE.
            if (hiding) {
                tipView.animate().cancel();
            }
            if (tipView.getVisibility() != View.GONE) {
                return;
            }
            divider.setBackgroundColor(context.getColor(R.color.magic_functional_red));
            // Alpha starts at 0 so the view, made VISIBLE in onAnimationStart, does not flash at
            // full opacity before fading in.
            tipView.setAlpha(0);
            tipView.animate()
                    .alpha(1)
                    .setDuration(200)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // This is usually skipped because onAnimationStart already set
                                    // VISIBLE; it restores the full shown state (visible, opaque,
                                    // red divider) whenever the view ends up otherwise.
                                    if (tipView.getVisibility() != View.VISIBLE) {
                                        tipView.setVisibility(View.VISIBLE);
                                        tipView.setAlpha(1);
                                        divider.setBackgroundColor(
                                                context.getColor(R.color.magic_functional_red));
                                    }
                                    if (HnUtils.isAccessibilityEnabled(context)) {
                                        // The announcement waits 1000 ms and reads the view's text
                                        // at that moment, so a message that replaced it in the
                                        // meantime is the one spoken.
                                        tipView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                tipView.announceForAccessibility(tipView.getText());
                                            }
                                        }, 1000);
                                    }
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    tipView.setVisibility(View.VISIBLE);
                                }
                            }
                    )
                    .start();
        }
    }
}

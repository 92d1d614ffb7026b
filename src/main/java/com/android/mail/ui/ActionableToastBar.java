package com.android.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar at the bottom of the mail screens telling what was just done, with an action button
 * (undo, to top, ...) whose click goes to an {@link ActionClickedListener}.
 */
public class ActionableToastBar extends LinearLayout {
    /**
     * Told when the bar's action button is clicked, or, for the to-top action, asked to scroll
     * back to the top. A listener implements the one it takes part in.
     */
    public interface ActionClickedListener {
        default void onActionClicked(Context context) {
        }

        default void onReturnToTop(Context context) {
        }
    }

    private final TextView descriptionView;
    private final TextView actionView;
    private ActionClickedListener actionClickedListener;
    private boolean hidden = true;

    public ActionableToastBar(Context context) {
        this(context, null);
    }

    public ActionableToastBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        descriptionView = new TextView(context);
        addView(descriptionView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        actionView = new TextView(context);
        actionView.setOnClickListener(v -> {
            if (actionClickedListener != null) {
                actionClickedListener.onActionClicked(getContext());
            }
            hide(true, true);
        });
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(View.GONE);
    }

    /** Hides the bar; actionClicked tells that the hide follows a click on its action. */
    public void hide(boolean animate, boolean actionClicked) {
        if (hidden) {
            return;
        }
        hidden = true;
        if (animate) {
            animate().alpha(0f).withEndAction(() -> {
                setVisibility(View.GONE);
                setAlpha(1f);
            }).start();
        } else {
            setVisibility(View.GONE);
        }
        if (!actionClicked) {
            actionClickedListener = null;
        }
    }
}

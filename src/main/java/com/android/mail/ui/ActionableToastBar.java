package com.android.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.email.R;

/**
 * The bar at the bottom of the mail screens that tells what was just done (undo, to top, ...); the
 * screens move it with their bottom bar and hide it when they leave.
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

    private ActionClickedListener actionClickedListener;

    public ActionableToastBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.action_button).setOnClickListener(v -> {
            hide(false, true);
            actionClickedListener.onActionClicked(getContext());
            actionClickedListener.onReturnToTop(getContext());
        });
    }

    /** Shows the bar with its action, whose click goes to listener. */
    public void show(ActionClickedListener listener) {
        actionClickedListener = listener;
        setVisibility(View.VISIBLE);
    }

    /** Hides the bar; actionClicked tells that the hide follows a click on its action. */
    public void hide(boolean animate, boolean actionClicked) {
        setVisibility(View.GONE);
    }
}

/*
 * Adds bottom padding to the activity's content view equal to the height the soft keyboard covers,
 * so content stays above it. The constructor registers a global layout listener on the content
 * root. Each layout pass either zeroes the padding when resizing is disabled or calls
 * onLayoutChanged, at once or after a 300 ms debounce through handler message 1. onLayoutChanged
 * skips finishing activities, zeroes the padding in free-form windows, and otherwise pads when the
 * visible height changes. The padding is copied to the split action bar container once it is
 * found, and the optional keyboard listener is told shown or hidden.
 */
package com.hihonor.email.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.HnMultiWindowHelper;
import com.android.mail.utils.Utils;

/**
 * android bug5497Workaround
 */
public class AndroidBug5497Workaround {
    private static final String TAG = "AndroidBug5497Workaround";
    Activity activity;
    private View contentView;
    /**
     * Last measured visible height; it is reset to 0 when resizing is off or the window is
     * free-form, so the next pass always measures again.
     */
    int usableHeightPrevious;
    /**
     * Navigation bar height, given back to the split menu as its bottom padding when the keyboard
     * padding is 0.
     */
    private final int bottomInset;
    private OnKeyboardVisibilityListener keyboardVisibilityListener;

    /**
     * resize enabled
     */
    boolean resizeEnabled = true;

    /**
     * resize delayed
     */
    boolean resizeDelayed;

    View splitMenuContainer;

    /**
     * Message 1 runs onLayoutChanged; the no-argument Handler uses the looper of the thread that
     * builds the object.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                onLayoutChanged();
            }
        }
    };

    /**
     * The constructor registers the listener itself, so the returned object is needed only to call
     * its setters or disable.
     */
    public static AndroidBug5497Workaround attach(Activity activity) {
        return new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity context) {
        activity = context;
        FrameLayout content = activity.findViewById(android.R.id.content);
        bottomInset = Utils.getNavigationBarHeight(activity);

        // The first child of the content frame is the layout from setContentView, so attach must
        // run after setContentView.
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!resizeEnabled) {
                    setChildPaddingBottom(0);
                    usableHeightPrevious = 0;
                    return;
                }
                // Debounce example: layout passes at 0 ms and 100 ms leave one message, so
                // onLayoutChanged runs once at about 400 ms.
                if (resizeDelayed) {
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }
                    handler.sendEmptyMessageDelayed(1, 300L);
                } else {
                    onLayoutChanged();
                }
            }
        });

        View decorView = activity.getWindow().getDecorView();

        // The split bar is looked up in a post to the decor view; until then it is null and only
        // the content view is padded.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                int id = activity.getResources().getIdentifier("split_action_bar", "id", "com.android.internal");
                if (id <= 0) {
                    id = activity.getResources().getIdentifier("split_action_bar", "id", "android");
                }
                splitMenuContainer = decorView.findViewById(id);
                if (splitMenuContainer == null) {
                    LogUtils.w(TAG, "mSplitMenuContainer == null");
                }
            }
        });
    }

    /**
     * Uses the bottom of the visible frame. In multi-window at rotation 0 the frame's top is
     * subtracted, for example 2000 - 1200 = 800.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        LogUtils.d(TAG, "computeUsableHeight--->rect.bottom = " + r.bottom + " rect.top = " + r.top);
        int top = 0;
        if (activity.isInMultiWindowMode() && Utils.getDisplayRotation(activity) == 0) {
            top = r.top;
        }
        return (r.bottom - top);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = contentView.getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            LogUtils.d(TAG, "possiblyResizeChildOfContent--->usableHeightSansKeyboard= " + usableHeightSansKeyboard
                    + " heightDifference = " + heightDifference + " usableHeightNow: " + usableHeightNow);
            // The keyboard counts as shown when it covers more than a quarter of the view. With a
            // 2000 px view and 1200 px visible, 800 > 500 gives 800 px of padding; a 300 px
            // difference gives 0. In multi-window any positive difference pads.
            if (heightDifference > (usableHeightSansKeyboard / 4)
                    || (activity.isInMultiWindowMode() && heightDifference > 0)) {
                setChildPaddingBottom(heightDifference);
            } else {
                setChildPaddingBottom(0);
            }
            usableHeightPrevious = usableHeightNow;
        }
    }

    final void onLayoutChanged() {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            LogUtils.w(TAG, "activity is not exist");
            return;
        }
        if (HnMultiWindowHelper.isInFreeFormMode(activity)) {
            LogUtils.i(TAG, "onGlobalLayout: activity is in floating window, return!");
            setChildPaddingBottom(0);
            usableHeightPrevious = 0;
            return;
        }
        possiblyResizeChildOfContent();
    }

    /**
     * Applies padding only when it differs from the current value. The split menu gets bottomInset
     * when the padding is 0, and the listener is told on every call, even with no change.
     */
    final void setChildPaddingBottom(int paddingBottom) {
        if (contentView.getPaddingBottom() != paddingBottom) {
            contentView.setPaddingRelative(contentView.getPaddingStart(), contentView.getPaddingTop(),
                    contentView.getPaddingEnd(), paddingBottom);
        }
        if (splitMenuContainer != null && splitMenuContainer.getPaddingBottom() != paddingBottom) {
            splitMenuContainer.setPaddingRelative(splitMenuContainer.getPaddingStart(), splitMenuContainer.getPaddingTop(),
                    splitMenuContainer.getPaddingEnd(), paddingBottom == 0 ? bottomInset : paddingBottom);
        }
        if (keyboardVisibilityListener != null) {
            if (paddingBottom == 0) {
                keyboardVisibilityListener.onKeyboardHidden();
            } else {
                keyboardVisibilityListener.onKeyboardShown();
            }
        }
    }

    /**
     * Called from setChildPaddingBottom: hidden for zero padding, shown for any other value.
     */
    public interface OnKeyboardVisibilityListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    /**
     * Disable resize content
     */
    public void disable() {
        // Drops any pending debounce; the next layout pass then zeroes the padding and resets the
        // stored height.
        resizeDelayed = false;
        resizeEnabled = false;
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
    }

    /**
     * Enable resize delayed
     *
     * @param delayed whether resize delayed
     */
    public void setResizeDelayed(boolean delayed) {
        // Takes effect from the next layout pass; a message already waiting still runs.
        resizeDelayed = delayed;
    }

    /**
     * set keyboard visibility listener
     *
     * @param onKeyboardVisibilityListener listener
     */
    public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        // Replaces any earlier listener; null stops the shown and hidden calls.
        this.keyboardVisibilityListener = onKeyboardVisibilityListener;
    }

    /**
     * Unlike disable, this keeps the delay setting and any pending message.
     */
    public void setResizeEnabled(boolean enabled) {
        this.resizeEnabled = enabled;
    }
}

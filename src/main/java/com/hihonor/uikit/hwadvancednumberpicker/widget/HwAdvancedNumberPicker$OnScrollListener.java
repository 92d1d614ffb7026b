package com.hihonor.uikit.hwadvancednumberpicker.widget;

/**
 * The interface on scroll listener.
 *
 */
public interface HwAdvancedNumberPicker$OnScrollListener {
    /**
     * The view is not scrolling.
     */
    int SCROLL_STATE_IDLE = 0;

    /**
     * The user is scrolling using touch, and their finger is still on the screen
     */
    int SCROLL_STATE_TOUCH_SCROLL = 1;

    /**
     * The user had previously been scrolling using touch and had performed a fling. The
     * animation is now coasting to a stop
     */
    int SCROLL_STATE_FLING = 2;

    /**
     * Callback invoked while the number picker scroll state has changed.
     *
     * @param picker The picker associated with the listener.
     * @param scrollState The new scroll state.
     */
    void onScrollStateChange(HwAdvancedNumberPicker picker, int scrollState);
}

/*
 * Callback that SwipeableListView calls with true each time list scrolling starts.
 */
package com.android.mail.ui;

public interface SwipeableListView$OnScrollStateChangedListener {
    void onScrollingChanged(final boolean isScrolling);
}

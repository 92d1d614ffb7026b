// Stand-in for Honor's UI kit HwScrollbarHelper: binds an HwScrollbarView to the list or scroll view it stands for.
package com.hihonor.uikit.hwscrollbarview.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

public final class HwScrollbarHelper {
    private HwScrollbarHelper() {
    }

    /** Shows the list's scrolling on the scroll bar view instead of the list's own bar. */
    public static void bindListView(AbsListView listView, HwScrollbarView scrollbarView) {
        bind(listView, scrollbarView, false);
    }

    /** Shows the scroll view's scrolling on the scroll bar view instead of its own bar. */
    public static void bindScrollView(View scrollView, HwScrollbarView scrollbarView) {
        bind(scrollView, scrollbarView, false);
    }

    /** As bindScrollView; keepOwnScrollbar leaves the scroll view's own bar on as well. */
    public static void bindScrollView(View scrollView, HwScrollbarView scrollbarView, boolean keepOwnScrollbar) {
        bind(scrollView, scrollbarView, keepOwnScrollbar);
    }

    /** Wakes the scroll bar while the bound view is touched. */
    public static void onScrollableViewTouchEvent(View scrollableView, HwScrollbarView scrollbarView,
            MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollbarView.onScrollableViewScrolled();
            scrollbarView.awakenScrollbar();
        }
    }

    private static void bind(View scrollableView, HwScrollbarView scrollbarView, boolean keepOwnScrollbar) {
        if (scrollableView == null || scrollbarView == null) {
            return;
        }
        if (!keepOwnScrollbar) {
            scrollableView.setVerticalScrollBarEnabled(false);
        }
        scrollbarView.setScrollableView(scrollableView);
    }
}

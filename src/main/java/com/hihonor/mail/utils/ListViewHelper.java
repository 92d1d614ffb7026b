package com.hihonor.mail.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

/**
 * Common setup of the app's list views and the UI kit scroll bar views that stand beside them.
 */
public class ListViewHelper {
    private ListViewHelper() {
    }

    /** The app's lists draw no divider of their own and scroll under their padding. */
    public static void setupListView(Activity activity, ListView listView) {
        initListViewStyle(activity, listView);
        initListViewLayout(activity, listView);
    }

    public static void initListViewStyle(Context context, ListView listView) {
        if (listView == null) {
            return;
        }
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    public static void initListViewLayout(Activity activity, ListView listView) {
        if (listView == null) {
            return;
        }
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    /**
     * Shows the scrolling of the view (a list or a scroll view) on the scroll bar view, which
     * then replaces the view's own scroll bar.
     */
    public static void bindScrollbar(Activity activity, View scrollableView, HwScrollbarView scrollbarView) {
        if (scrollableView == null || scrollbarView == null) {
            return;
        }
        if (scrollableView instanceof AbsListView) {
            HwScrollbarHelper.bindListView((AbsListView) scrollableView, scrollbarView);
        } else {
            HwScrollbarHelper.bindScrollView(scrollableView, scrollbarView);
        }
    }

    public static void bindListViewScrollbar(Activity activity, AbsListView listView,
            HwScrollbarView scrollbarView) {
        bindScrollbar(activity, listView, scrollbarView);
    }

    public static void setupScrollbar(Activity activity, AbsListView listView, HwScrollbarView scrollbarView) {
        bindScrollbar(activity, listView, scrollbarView);
    }

    /**
     * Binds the list to a scroll bar view next to it in its parent; without one the list keeps
     * its own scroll bar.
     */
    public static void attachScrollbar(Activity activity, AbsListView listView) {
        if (listView == null) {
            return;
        }
        if (listView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) listView.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof HwScrollbarView) {
                    bindScrollbar(activity, listView, (HwScrollbarView) child);
                    return;
                }
            }
        }
        listView.setVerticalScrollBarEnabled(true);
    }
}

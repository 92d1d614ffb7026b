/*
 * Clears keyboard focus from whichever view holds it in the activity as soon as the user starts a
 * touch scroll of the folder list; other scroll states and position updates are ignored.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

class FolderListFragment$ScrollFocusClearer implements AbsListView.OnScrollListener {
    final FolderListFragment fragment;

    FolderListFragment$ScrollFocusClearer(FolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            Activity a = this.fragment.getActivity();
            // getActivity is null once the fragment is detached, so nothing is cleared then.
            if (a != null) {
                View focusedView = a.getCurrentFocus();
                if (focusedView != null) {
                    focusedView.clearFocus();
                }
            }
        }

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

/*
 * Scroll listener that makes the list adapter selectable only while the scroll state equals 2, and
 * unselectable in every other state; per-item scroll callbacks are ignored.
 */
package com.hihonor.email.activity.vip;

import android.widget.AbsListView;

class VipListFragment$ScrollStateListener implements AbsListView.OnScrollListener {
    final VipListFragment fragment;

    VipListFragment$ScrollStateListener(VipListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.fragment.adapter.setSelectable(2 == scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

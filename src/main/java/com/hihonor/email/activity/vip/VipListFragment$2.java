package com.hihonor.email.activity.vip;

import android.widget.AbsListView;

class VipListFragment$2 implements AbsListView.OnScrollListener {
    final VipListFragment fragment;

    VipListFragment$2(VipListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Rows are selectable only while the list flings, since SCROLL_STATE_FLING is 2.
        this.fragment.adapter.setSelectable(2 == scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

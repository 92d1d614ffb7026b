// Stand-in for Honor's UI kit HwLinkageViewInfoCallBack of the swipe refresh layout: describes the view (an
// expanding app bar) that takes a pull before the refresh layout does.
package com.hihonor.uikit.hwswiperefreshlayout.widget;

public interface HwLinkageViewInfoCallBack {
    int getLinkageViewHeight();

    /** HwSwipeRefreshLayout.LINKAGEVIEW_EXPANDED when the view is fully expanded. */
    int getLinkageViewState();

    boolean hasLinkageView();
}

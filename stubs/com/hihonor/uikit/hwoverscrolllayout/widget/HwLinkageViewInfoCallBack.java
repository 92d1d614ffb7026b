// Stand-in for Honor's UI kit HwLinkageViewInfoCallBack: describes the view (an expanding app bar) that scrolls
// together with an HwOverScrollLayout's content.
package com.hihonor.uikit.hwoverscrolllayout.widget;

public interface HwLinkageViewInfoCallBack {
    int getLinkageViewHeight();

    /** HwOverScrollLayout.LINKAGEVIEW_EXPANDED, LINKAGEVIEW_COLLAPSED or a state between. */
    int getLinkageViewState();

    boolean hasLinkageView();
}

// Stand-in for Honor's UI kit HwOverScrollCheckListener: tells HwOverScrollLayout in which direction its content
// scrolls and whether the content has reached each edge.
package com.hihonor.uikit.hwoverscrolllayout.widget;

public interface HwOverScrollCheckListener {
    /** HwOverScrollLayout.OVERSCROLL_VERTICAL or OVERSCROLL_HORIZONTAL. */
    int setChildViewScrollDirection();

    boolean isTopEdgeReached();

    boolean isBottomEdgeReached();

    boolean isLeftEdgeReached();

    boolean isRightEdgeReached();
}

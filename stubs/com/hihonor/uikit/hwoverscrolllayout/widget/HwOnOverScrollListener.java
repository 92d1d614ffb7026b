// Stand-in for Honor's UI kit HwOnOverScrollListener: told by HwOverScrollLayout how far its content is dragged
// past each edge (0 when it returns).
package com.hihonor.uikit.hwoverscrolllayout.widget;

public interface HwOnOverScrollListener {
    void onTopOverScroll(int currentDragDelta);

    void onBottomOverScroll(int currentDragDelta);

    void onLeftOverScroll(int currentDragDelta);

    void onRightOverScroll(int currentDragDelta);
}

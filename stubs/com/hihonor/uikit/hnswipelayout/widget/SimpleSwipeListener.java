// Stand-in for Honor's UI kit SimpleSwipeListener: an HnSwipeLayout.SwipeListener whose callbacks do nothing
// until overridden.
package com.hihonor.uikit.hnswipelayout.widget;

public class SimpleSwipeListener implements HnSwipeLayout.SwipeListener {
    @Override
    public void onStartOpen(HnSwipeLayout layout) {
    }

    @Override
    public void onOpen(HnSwipeLayout layout) {
    }

    @Override
    public void onStartClose(HnSwipeLayout layout) {
    }

    @Override
    public void onClose(HnSwipeLayout layout) {
    }

    @Override
    public void onUpdate(HnSwipeLayout layout, int leftOffset, int topOffset) {
    }

    @Override
    public void onHandRelease(HnSwipeLayout layout, float xvel, float yvel) {
    }
}

/*
 * Connects the swipe-refresh gesture to ConversationListView. The gesture is enabled only while
 * canRefresh allows it. Starting a refresh either begins a folder sync or, when sync is not
 * allowed, plays the finish animation at once. Scrolling up closes any swiped-open list items.
 */
package com.android.mail.ui;

import com.android.baseutils.LogUtils;
import com.hihonor.uikit.hwswiperefreshlayout.widget.HwSwipeRefreshLayout;

class ConversationListView$RefreshCallback implements HwSwipeRefreshLayout.Callback {
    final ConversationListView listView;
    ConversationListView$RefreshCallback(ConversationListView view) {
        this.listView = view;
    }

    @Override
    public boolean isEnabled() {
        return listView.canRefresh();
    }

    @Override
    public void onRefreshStart() {
        // isRefreshing is set by showSyncStatus and cleared by finishRefreshing, so this blocks a
        // second sync while one is still running.
        if (listView.isRefreshing) {
            LogUtils.i("ConversationListView", "onRefreshStart-> refresh is started, return");
            return;
        }
        LogUtils.i("ConversationListView", "onRefreshStart");
        if (listView.startSyncIfAllowed()) {
            // The controller is marked unfinished before the sync request. finishRefreshing marks
            // it finished again once the cursor stops loading.
            listView.emailModule.getEmailController().setRefreshFinished(false);
            listView.triggerSync();
        } else {
            // When sync is refused, the header must still collapse, otherwise the spinner would
            // stay open.
            listView.startFinishRefreshingAnim();
        }
    }

    @Override
    public void onScrollUp() {
        listView.closeSwipeItems();
    }

    @Override
    public boolean needToWait() {
        return true;
    }
}

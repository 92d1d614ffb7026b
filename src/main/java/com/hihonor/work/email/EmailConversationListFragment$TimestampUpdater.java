package com.hihonor.work.email;

import android.widget.AbsListView;

/**
 * Redraws the visible rows, then posts pendingRunnable on the fragment's handler after
 * timestampUpdateInterval.
 */
class EmailConversationListFragment$TimestampUpdater implements Runnable {

    final EmailConversationListFragment Context;

    @Override
    public void run() {
        ((AbsListView) this.Context.listView).invalidateViews();
        this.Context.handler
                .postDelayed(this.Context.pendingRunnable, EmailConversationListFragment.timestampUpdateInterval);
    }

    EmailConversationListFragment$TimestampUpdater(EmailConversationListFragment emailConversationListFragment) {
        this.Context = emailConversationListFragment;
    }
}

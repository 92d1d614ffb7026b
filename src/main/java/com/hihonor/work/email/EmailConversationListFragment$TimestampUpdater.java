/*
 * Redraws every list row, then posts the fragment's pendingRunnable on its handler after
 * timestampUpdateInterval, so the rows are redrawn at that interval for as long as the runnable
 * keeps being posted.
 */
package com.hihonor.work.email;

import android.widget.AbsListView;

class EmailConversationListFragment$TimestampUpdater implements Runnable {

    final EmailConversationListFragment fragment;

    @Override
    public void run() {
        ((AbsListView) this.fragment.listView).invalidateViews();
        this.fragment.handler
                .postDelayed(this.fragment.pendingRunnable, EmailConversationListFragment.timestampUpdateInterval);
    }

    EmailConversationListFragment$TimestampUpdater(EmailConversationListFragment emailConversationListFragment) {
        this.fragment = emailConversationListFragment;
    }
}

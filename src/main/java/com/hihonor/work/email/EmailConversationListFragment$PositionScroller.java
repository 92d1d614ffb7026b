package com.hihonor.work.email;

import android.view.View;
import android.widget.AbsListView;

/**
 * Scrolls so the row at position has its top 600 pixels above the bottom edge of listView.
 */
class EmailConversationListFragment$PositionScroller implements Runnable {

    final EmailConversationListFragment fragment;

    final int position;

    @Override
    public void run() {
        ((AbsListView) this.fragment.listView)
                .setSelectionFromTop(this.position, ((View) this.fragment.listView).getHeight() - 600);
    }

    EmailConversationListFragment$PositionScroller(EmailConversationListFragment emailConversationListFragment, int position) {
        this.fragment = emailConversationListFragment;
        this.position = position;
    }
}

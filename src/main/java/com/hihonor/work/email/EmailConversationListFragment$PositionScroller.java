package com.hihonor.work.email;

import android.view.View;
import android.widget.AbsListView;

/**
 * Scrolls so the row at toString has its top 600 pixels above the bottom edge of listView.
 */
class EmailConversationListFragment$PositionScroller implements Runnable {

    final EmailConversationListFragment values;

    final int toString;

    @Override
    public void run() {
        ((AbsListView) this.values.listView)
                .setSelectionFromTop(this.toString, ((View) this.values.listView).getHeight() - 600);
    }

    EmailConversationListFragment$PositionScroller(EmailConversationListFragment emailConversationListFragment, int position) {
        this.values = emailConversationListFragment;
        this.toString = position;
    }
}

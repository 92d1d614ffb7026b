/*
 * Forwards each data-set change of the cursor it is registered on to the fragment's
 * onConversationListStatusUpdated; onInvalidated is not overridden and keeps the DataSetObserver
 * default.
 */
package com.hihonor.work.email;

import android.database.DataSetObserver;

class EmailConversationListFragment$ConversationCursorObserver extends DataSetObserver {

    final EmailConversationListFragment fragment;

    @Override
    public void onChanged() {
        this.fragment.onConversationListStatusUpdated();
    }

    EmailConversationListFragment$ConversationCursorObserver(EmailConversationListFragment emailConversationListFragment) {
        this.fragment = emailConversationListFragment;
    }
}

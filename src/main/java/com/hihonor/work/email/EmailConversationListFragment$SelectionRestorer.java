/*
 * Re-marks the fragment's current conversation in the list by looking up that conversation's id in
 * the adapter's cursor and selecting the matching position.
 */
package com.hihonor.work.email;

import com.android.mail.browse.ConversationCursor;

class EmailConversationListFragment$SelectionRestorer implements Runnable {

    final EmailConversationListFragment fragment;

    @Override
    public void run() {
        // Nothing happens unless the adapter, its cursor, the callbacks and the current
        // conversation all exist.
        if (fragment.listAdapter == null
                || fragment.listAdapter.getCursor() == null
                || fragment.callbacks == null
                || fragment.callbacks.getCurrentConversation() == null) {
            return;
        }
        // The cast needs the adapter's cursor to be a ConversationCursor.
        ConversationCursor temp = (ConversationCursor) fragment.listAdapter.getCursor();
        int position = temp.getConversationPosition(fragment.callbacks.getCurrentConversation().id);
        fragment.setSelected(position, false);
    }

    EmailConversationListFragment$SelectionRestorer(EmailConversationListFragment emailConversationListFragment) {
        this.fragment = emailConversationListFragment;
    }
}

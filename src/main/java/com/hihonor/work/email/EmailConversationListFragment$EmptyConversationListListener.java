/*
 * Gives AnimatedAdapter a ConversationListListener object bound to one fragment instance.
 */
package com.hihonor.work.email;

import com.android.mail.ui.AnimatedAdapter;

/**
 * Implements AnimatedAdapter.ConversationListListener and adds nothing beyond holding the fragment
 * reference.
 */
class EmailConversationListFragment$EmptyConversationListListener implements AnimatedAdapter.ConversationListListener {

    /**
     * Set once in the constructor and not read anywhere in this class.
     */
    final EmailConversationListFragment fragment;

    EmailConversationListFragment$EmptyConversationListListener(EmailConversationListFragment emailConversationListFragment) {
        this.fragment = emailConversationListFragment;
    }
}

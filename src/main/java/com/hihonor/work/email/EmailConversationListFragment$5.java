package com.hihonor.work.email;

import com.android.mail.ui.AnimatedAdapter;

/**
 * Implements AnimatedAdapter.ConversationListListener and adds nothing beyond holding the fragment
 * reference.
 */
class EmailConversationListFragment$5 implements AnimatedAdapter.ConversationListListener {

    final EmailConversationListFragment Context;

    EmailConversationListFragment$5(EmailConversationListFragment emailConversationListFragment) {
        this.Context = emailConversationListFragment;
    }
}

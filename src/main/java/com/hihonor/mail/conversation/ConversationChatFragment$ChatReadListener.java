package com.hihonor.mail.conversation;

import com.android.mail.browse.ConversationCursor;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * Gives the read controller access to the fragment's cursor, list and unread count.
 */
class ConversationChatFragment$ChatReadListener implements ChatReadController$ReadChangeListener {
    final ConversationChatFragment fragment;

    ConversationChatFragment$ChatReadListener(ConversationChatFragment conversationChatFragment) {
        fragment = conversationChatFragment;
    }

    @Override // com.hihonor.mail.conversation.ChatReadController.ReadChangeListener
    public ConversationCursor getCursor() {
        return this.fragment.chatCursor;
    }

    @Override // com.hihonor.mail.conversation.ChatReadController.ReadChangeListener
    public HwRecyclerView getRecyclerView() {
        return this.fragment.chatList;
    }

    @Override // com.hihonor.mail.conversation.ChatReadController.ReadChangeListener
    public void onConversationRead(long j) {
        // Ignored during selection. The check is posted through the fragment's handler rather than
        // run inline.
        if (this.fragment.chatCursor != null && !this.fragment.isInSelectionMode()) {
            fragment.sendCheckUnreadIndexMessage(j);
        }
    }

    @Override // com.hihonor.mail.conversation.ChatReadController.ReadChangeListener
    public int getVisibleCount() {
        // Reports the unread count computed by updateUnreadNumber.
        return this.fragment.unreadCount;
    }
}

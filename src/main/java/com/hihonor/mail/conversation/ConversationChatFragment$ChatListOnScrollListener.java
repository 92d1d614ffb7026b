package com.hihonor.mail.conversation;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Feeds the visible row range to read tracking as the list scrolls.
 */
class ConversationChatFragment$ChatListOnScrollListener extends RecyclerView.OnScrollListener {
    final ConversationChatFragment fragment;

    ConversationChatFragment$ChatListOnScrollListener(ConversationChatFragment conversationChatFragment) {
        super();
        fragment = conversationChatFragment;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int i) {
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrolled(@NonNull RecyclerView recyclerView, int i, int i2) {
        int findLastVisibleItemPosition = fragment.layoutManager.findLastVisibleItemPosition();
        int findFirstVisibleItemPosition = fragment.layoutManager.findFirstVisibleItemPosition();
        // onScrolled also fires for programmatic scrolls. The flag swallows exactly one event, so
        // jumping to the first unread item does not count as reading it.
        if (fragment.ignoreNextScroll) {
            fragment.ignoreNextScroll = false;
        } else if (!fragment.moduleController.isAggregatedListMode() && !fragment.isInSelectionMode()) {
            fragment.controller.onVisibleRangeChanged(findFirstVisibleItemPosition, findLastVisibleItemPosition);
        }
    }
}

package com.hihonor.mail.conversation;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.ConversationSelectionSet;
import com.android.mail.ui.ConversationSetObserver;

/**
 * Mirrors selection changes into the list, toolbar, title, mask and read tracking.
 */
class ConversationChatFragment$ConversationChatSetObserver implements ConversationSetObserver {
    final ConversationChatFragment fragment;

    ConversationChatFragment$ConversationChatSetObserver(ConversationChatFragment conversationChatFragment) {
        fragment = conversationChatFragment;
    }

    @Override // com.android.mail.ui.ConversationSetObserver
    public void onSetPopulated(ConversationSelectionSet conversationSelectionSet) {
        if (this.fragment.chatList != null && this.fragment.chatListAdapter != null) {
            this.fragment.selectAllPending = true;
        }
        if (this.fragment.chatListAdapter != null) {
            ConversationSelectionSet conversationSelectionSet2 = new ConversationSelectionSet();
            if (!(this.fragment.chatCursor == null || this.fragment.chatCursor.isClosed())) {
                this.fragment.chatCursor.moveToFirst();
                do {
                    conversationSelectionSet2.add(this.fragment.chatCursor.getConversation());
                } while (this.fragment.chatCursor.moveToNext());
            }
            this.fragment.chatController.getSelectionSet().putAll(conversationSelectionSet2);
            this.fragment.chatListAdapter.notifyDataSetChanged();
        }
        if (this.fragment.selectAllPending) {
            this.fragment.updateSelectedCount(this.fragment.chatController.getSelectionSet().getSelectedCount());
        }
        LogUtils.i("ConversationChatFragment", "ConversationSetObserver onSelectAll");
    }

    @Override // com.android.mail.ui.ConversationSetObserver
    public void onSetEmpty() {
        fragment.selectionActive = false;
        fragment.notifyAdapterChanged();
        fragment.chatController.setSelectionMode(0);
        fragment.selectAllPending = false;
        fragment.selectedCount = 0;
        fragment.resetAllItemCheckBox();
        fragment.composePanel.setVisibility(0);
        fragment.updateTitleBar();
        fragment.addOrRemoveConversationMaskIfNeeded();
        fragment.markRead(false);
    }

    @Override // com.android.mail.ui.ConversationSetObserver
    public void onSetChanged(ConversationSelectionSet conversationSelectionSet) {
        if (this.fragment.chatListAdapter != null) {
            fragment.chatListAdapter.notifyDataSetChanged();
        }
        LogUtils.i("ConversationChatFragment", "ConversationSetObserver onDeselectAll");
    }

    @Override // com.android.mail.ui.ConversationSetObserver
    public void onSetDeleted(ConversationSelectionSet conversationSelectionSet) {
        if (conversationSelectionSet == null) {
            LogUtils.w("ConversationChatFragment", "onSetChanged-> selection set is null");
        }
        if (this.fragment.chatController.getSelectionSet().size() > 0 && !this.fragment.selectionActive) {
            this.fragment.selectionActive = true;
            this.fragment.notifyAdapterChanged();
        }
        if (this.fragment.selectionActive) {
            this.fragment.updateToolbar(true);
        } else {
            this.fragment.updateToolbar(false);
        }
        int size = conversationSelectionSet != null ? conversationSelectionSet.size() : 0;
        // During a pending select-all the count is not updated, and the flag clears only once the
        // set size equals the item count.
        if (!this.fragment.selectAllPending) {
            this.fragment.updateSelectedCount(this.fragment.chatController.getSelectionSet().getSelectedCount());
        } else if (this.fragment.chatListAdapter == null || this.fragment.chatListAdapter.getItemCount() != size) {
            LogUtils.w("ConversationChatFragment", "onSetChanged-> do nothing");
        } else {
            this.fragment.selectAllPending = false;
        }
        LogUtils.i("ConversationChatFragment", "ConversationSetObserver onSetChanged");
    }

    @Override // com.android.mail.ui.ConversationSetObserver
    public void onSetSelected(ConversationSelectionSet conversationSelectionSet) {
        fragment.composePanel.setVisibility(8);
        fragment.addOrRemoveConversationMaskIfNeeded();
        fragment.pauseReadController();
    }
}

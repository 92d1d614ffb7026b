package com.hihonor.mail.conversation;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.ConversationCursor;
import com.hihonor.emailcommon.report.EmailBigDataReport;

class ConversationChatFragment$ConversationChatCursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<ConversationCursor> {
    final ConversationChatFragment fragment;

    ConversationChatFragment$ConversationChatCursorLoaderCallbacks(ConversationChatFragment conversationChatFragment) {
        fragment = conversationChatFragment;
    }

    @Override
    public Loader<ConversationCursor> onCreateLoader(int id, Bundle args) {
        LogUtils.i("ConversationChatFragment", "ConversationChatCursorLoaderCallbacks->onCreateLoader");
        if (this.fragment.account != null && this.fragment.folder != null && this.fragment.latestConversation != null && !TextUtils.isEmpty(this.fragment.latestConversation.getChatId())) {
            String accountId = null;
            if (this.fragment.latestConversation.accountUri != null) {
                accountId = this.fragment.latestConversation.accountUri.getLastPathSegment();
            }

            ChatAggregationParams params = new ChatAggregationParams(this.fragment.latestConversation.getChatId(), accountId);
            return new ConversationChatCursorLoader(this.fragment.getActivity(), this.fragment.account, this.fragment.folder, params);
        } else {
            LogUtils.w("ConversationChatFragment", "onCreateLoader->account or folder or aggregation id is empty");
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<ConversationCursor> loader, ConversationCursor cursor) {
        // Results arriving after the host activity is finishing or destroyed are dropped.
        if (this.fragment.hostActivity != null && !this.fragment.hostActivity.isFinishing() && !this.fragment.hostActivity.isDestroyed()) {
            LogUtils.i("ConversationChatFragment", "ConversationChatCursorLoaderCallbacks->onLoadFinished");
            this.fragment.pendingCursor = null;
            // A null, closed or empty result goes to empty handling. The earlier chatCursor is
            // kept.
            if (cursor != null && !cursor.isClosed() && cursor.getCount() != 0) {
                boolean firstLoad = false;
                if (this.fragment.chatCursor == null) {
                    firstLoad = true;
                }

                this.fragment.chatCursor = cursor;
                this.fragment.chatListAdapter.swapCursor(cursor);
                // Resets the baseline so the next onCountChanged compares against this load.
                this.fragment.latestConversationPosition = this.fragment.chatCursor.getCount();
                // Only the first load scrolls to the bottom, marks read and caches every unread
                // message.
                if (firstLoad) {
                    this.fragment.scrollToBottomDelayed(true);
                    this.fragment.updateUnreadBar(true);
                } else {
                    this.fragment.updateUnreadBar(false);
                }

                this.fragment.chatCursor.addListener(this.fragment);
                this.fragment.unreadPrompt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EmailBigDataReport.reportEventCode(1171);
                        // Set before scrolling, so the jump is not reported as user reading; the
                        // delayed mark-read then clears it.
                        fragment.ignoreNextScroll = true;
                        fragment.chatList.scrollToPosition(fragment.unreadPosition);
                        fragment.updateUnreadBar(false);
                        LogUtils.i("ConversationChatFragment", "UnreadPromptView onClick scrollToPosition " + fragment.unreadPosition);
                        fragment.markReadDelayed(true);
                    }
                });
                this.fragment.updateLatestConversations();
                this.fragment.updateAccount();
                this.fragment.chatListAdapter.setAccount(this.fragment.account);
                this.fragment.updateTitle();
                this.fragment.composePanel.updateRecipients(true);
            } else {
                LogUtils.w("ConversationChatFragment", "onLoadFinished-> cursor is invalid or empty");
                this.fragment.handleEmptyChatList();
            }
        } else {
            LogUtils.w("ConversationChatFragment", "ConversationChatCursorLoaderCallbacks -> mActivity is not exist.");
        }
    }

    @Override
    public void onLoaderReset(Loader<ConversationCursor> loader) {
        LogUtils.i("ConversationChatFragment", "resetConversationChatCursor->");
        if (this.fragment.chatCursor != null) {
            this.fragment.chatCursor.removeListener(this.fragment);
            this.fragment.chatCursor = null;
        }
    }
}

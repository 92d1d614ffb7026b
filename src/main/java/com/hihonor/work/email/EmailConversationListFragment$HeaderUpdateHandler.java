/*
 * Refreshes the conversation list header from the cursor's load status when it receives message
 * code 10901, the only code it handles; every other message goes only to the default Handler.
 */
package com.hihonor.work.email;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.ConversationCursor;

class EmailConversationListFragment$HeaderUpdateHandler extends Handler {
    final EmailConversationListFragment fragment;

    EmailConversationListFragment$HeaderUpdateHandler(EmailConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        int cursorStatus;
        Bundle extras;
        super.handleMessage(msg);
        if (msg.what == 10901) {
            try {
                // Refresh the list header with the load status reported by the cursor.
                ConversationCursor cursor = this.fragment.getCursor2();
                if (cursor != null) {
                    extras = cursor.getExtras();
                } else {
                    // With no cursor the extras are an empty bundle, so the status read below
                    // falls back to 0.
                    extras = Bundle.EMPTY;
                }
                // A missing cursor_status key also reads as 0, because that is the Bundle.getInt
                // default.
                cursorStatus = extras != null ? extras.getInt("cursor_status") : 0;
                this.fragment.conversationListView.updateHeader(cursorStatus, this.fragment.folder);
            } catch (RuntimeException e) {
                LogUtils.w("EmailConversationListFragment", "handleMessage MSG_CONVERSATION_LIST_FRAGMENT_UPDATE_HEADER", e);
            }
        }
    }
}

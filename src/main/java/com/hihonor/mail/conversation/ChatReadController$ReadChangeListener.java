/*
 * Callback contract that ChatReadController uses to report a conversation counted as read, and to
 * pull the list's cursor, RecyclerView and visible count.
 */
package com.hihonor.mail.conversation;

import com.android.mail.browse.ConversationCursor;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * 自定义会话已读状态监听接口
 */
public interface ChatReadController$ReadChangeListener {
    void onConversationRead(long conversationId);

    ConversationCursor getCursor();

    HwRecyclerView getRecyclerView();

    int getVisibleCount();
}

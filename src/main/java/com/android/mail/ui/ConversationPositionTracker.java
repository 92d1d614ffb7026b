/*
 * Finds the conversations next to the current one in the cursor supplied by the callbacks. Setting
 * a new current conversation, or changing its read state, marks the position stale and relocates
 * it by id. markNeedsReload only defers that relocation to the next lookup.
 * getAdjacentConversation then scans backward or forward from that position and skips any
 * conversation in the excluded collection.
 */
package com.android.mail.ui;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.ConversationCursor;
import com.android.mail.providers.Conversation;

import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;

/**
 * Tracks the position of a conversation in a cursor. Uses the id of the
 * conversation to relocate the position after the cursor is changed.
 */
public class ConversationPositionTracker {

    private final ConversationPositionTracker$Callbacks mCallbacks;
    /**
     * While false, currentConversation.position is trusted without querying the cursor.
     */
    private boolean needsReload = false;

    private Conversation currentConversation;

    /**
     * 创建ConversationPositionTracker
     */
    public ConversationPositionTracker(final ConversationPositionTracker$Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * 重置游标状态
     *
     * @return 当前会话的位置，找不到时为-1
     */
    private int syncCursorPosition() {

        if (currentConversation == null) {
            return -1;
        }

        final ConversationCursor cursor = mCallbacks
                .getCursorFor(currentConversation);

        // A fresh position returns the cached value, even if the cursor has since changed
        // underneath.
        if (!needsReload) {
            return currentConversation.position;
        }

        if (cursor == null) {
            return -1;
        }

        // Cleared as soon as a cursor exists, even if that cursor then proves to be closed or
        // empty. A null cursor leaves the flag set so a later call retries.
        needsReload = false;
        final int count = cursor.getCount();
        if (!isCursorUsable(cursor) || count == 0) {
            return -1;
        }

        // Relocates by conversation id. A negative result means the conversation is no longer in
        // the cursor.
        int i = cursor.getConversationPosition(currentConversation.id);
        if (i >= 0) {
            currentConversation.position = i;
            cursor.moveToPosition(i + 1);
            return i;
        } else {
            return -1;
        }
    }

    /**
     * 查找对应位置的会话，只使用集合中第一个会话的游标
     */
    private Optional<Conversation> conversationAtPosition(int pos, Collection<Conversation> excluding) {
        // Only the first excluded conversation supplies the cursor. An empty collection falls
        // back to the cursor of the current conversation.
        Iterator<Conversation> iterator = excluding.iterator();
        // The cursor comes from the first excluded conversation, or from the current one when the
        // collection is empty. If both are absent the result is empty.
        if (iterator.hasNext() || currentConversation != null) {
            ConversationCursor cursor = mCallbacks.getCursorFor(
                    iterator.hasNext() ? iterator.next() : currentConversation);
            if (cursor == null) {
                LogUtils.w("ConversationPosition", "conversationAtPosition, cursor is null!");
                return Optional.empty();
            }
            // An out-of-range position makes moveToPosition fail, which yields empty.
            if (cursor.moveToPosition(pos)) {
                final Conversation conv = cursor.getConversation();
                conv.position = pos;
                // An excluded conversation yields empty, so the caller keeps scanning past it.
                if (!Conversation.contains(excluding, conv)) {
                    return Optional.of(conv);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * 获取游标数量
     */
    private int getCursorCount() {
        ConversationCursor cursor = mCallbacks.getCursorFor(currentConversation);
        return isCursorUsable(cursor) ? cursor.getCount() : 0;
    }

    /**
     * 获取上一个会话
     */
    private Conversation getPreviousConversation(Collection<Conversation> excluding) {
        int position = syncCursorPosition();
        if (position < 0 || !hasCursor()) {
            return null;
        }
        // Starting from position 5, this checks 4, 3 and so on down to 0. It returns the first
        // conversation not excluded, or null.
        while (--position >= 0) {
            Optional<Conversation> conversation = conversationAtPosition(position, excluding);
            if (conversation.isPresent()) {
                return conversation.get();
            }
        }
        return null;
    }

    /**
     * 获取下一个会话
     */
    private Conversation getNextConversation(Collection<Conversation> excluding) {
        int position = syncCursorPosition();
        if (position < 0 || !hasCursor()) {
            return null;
        }
        // The count is re-read on every step, so the scan follows the cursor's current size.
        while (++position < getCursorCount()) {
            Optional<Conversation> conversation = conversationAtPosition(position, excluding);
            if (conversation.isPresent()) {
                return conversation.get();
            }
        }
        return null;
    }

    /**
     * 判断游标是否有效
     */
    private boolean hasCursor() {
        return isCursorUsable(mCallbacks.getCursorFor(currentConversation));
    }

    /**
     * 游标是否有效
     */
    private static boolean isCursorUsable(final ConversationCursor cursor) {
        return cursor != null && !cursor.isClosed();
    }

    /**
     * 根据游标方向获取会话
     *
     * @param direction 2为较新的会话，1为较旧的会话
     * @param excluding 要排除在外的会话集合
     */
    public Conversation getAdjacentConversation(final int direction, Collection<Conversation> excluding) {
        // 2 scans toward lower positions and 1 toward higher ones. Any other value returns null.
        boolean getNewer = direction == 2;
        boolean getOlder = direction == 1;
        Conversation next = null;
        if (getNewer) {
            next = getPreviousConversation(excluding);
        } else if (getOlder) {
            next = getNextConversation(excluding);
        }

        LogUtils.d("ConversationPosition", "ConversationPositionTracker.getNextConversation: "
                + "getNewer = %b, getOlder = %b, Next conversation is %s", getNewer, getOlder,
                next);

        return next;
    }

    /**
     * 设置当前会话
     */
    public void setCurrentConversation(final Conversation conversation) {
        // The same id with the same read state is a no-op. This avoids an unneeded reload and
        // cursor lookup.
        if (currentConversation != null && conversation != null
                && currentConversation.id == conversation.id
                && currentConversation.isRead() == conversation.isRead()) {
            return;
        }
        currentConversation = conversation;
        needsReload = true;
        syncCursorPosition();
    }

    /**
     * 当前位置是否失效
     */
    public void markNeedsReload() {
        needsReload = true;
    }

    public void setConversationRead(final boolean read) {
        if (currentConversation != null && currentConversation.isRead() != read) {
            // Replaces the current conversation with a copy carrying the new read flag, then
            // relocates it in the cursor.
            currentConversation = currentConversation.copyWithRead(read);
            needsReload = true;
            syncCursorPosition();
        }
    }
}

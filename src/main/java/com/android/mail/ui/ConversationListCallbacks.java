package com.android.mail.ui;

import android.database.DataSetObserver;
import android.os.Parcelable;

import com.android.mail.browse.ConversationCursor;
import com.android.mail.providers.Conversation;

/**
 * Gives the views backing the conversation list limited access to the list's internals.
 */
public interface ConversationListCallbacks {

    /**
     * Reports a change to one conversation, as opposed to notifyListChanged, which covers the list
     * as a whole.
     */
    void onConversationUpdated(Conversation conversation);

    void notifyListChanged();

    /**
     * 清除选择
     */
    void clearSelection();

    /**
     * Pairs with clearSelection: after clearSelection the caller can use this to check whether
     * selection mode has ended.
     */
    boolean isSelectionMode();

    /**
     * 是否是刷新状态
     */
    void setRefreshing2(boolean isRefreshing);

    /**
     * 刷新
     */
    void refresh();

    /**
     * 选中会话
     */
    void selectConversation(Conversation conversation);

    /**
     * 加载上一次保存数据
     * @param name key
     * @param savedStateType SAVED_STATE_TYPE标记位
     * @return Parcelable
     */
    Parcelable loadParcelable(String name, String savedStateType);

    /**
     * 保存状态
     * @param name key
     * @param state 当前数据
     * @param savedStateType SAVED_STATE_TYPE标记位
     */
    void saveState(String name, Parcelable state, String savedStateType);

    /**
     * 获取下一个会话
     */
    Conversation getAdjacentConversation(boolean next);

    /**
     * 加载完成后
     * @param conversation 当前选中的会话
     */
    void onConversationOpened(Conversation conversation);

    /**
     * 获取再会话列表中显示第一个会话
     */
    Conversation getCurrentConversation();

    /**
     * 数据观察者
     */
    void addListObserver(DataSetObserver observer);

    /**
     * 取消订阅
     */
    void removeListObserver(DataSetObserver observer);

    /**
     * 通知Cursor刷新数据
     */
    void invalidateList();

    /**
     * 获取当前Cursor
     */
    ConversationCursor getCursor();

    /**
     * 游标订阅
     */
    public void registerCursorObserver(DataSetObserver observer);

    /**
     * 取消游标订阅
     */
    public void unregisterCursorObserver(DataSetObserver observer);
}

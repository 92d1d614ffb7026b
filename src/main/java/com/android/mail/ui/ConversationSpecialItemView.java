/*
 * Contract for extra rows placed among conversations in the list: each decides per adapter index
 * whether to appear, binds to a folder and cursor, loads data, and shows, hides, resets or
 * refreshes itself.
 */
package com.android.mail.ui;

import android.app.LoaderManager;
import android.os.Bundle;

import com.android.mail.browse.ConversationCursor;
import com.android.mail.providers.Folder;

public interface ConversationSpecialItemView {
    boolean shouldDisplayInList(int adapterIndex);

    boolean isVisibleItem();

    void hide();

    void initLoader(LoaderManager loaderManager, Bundle args);

    void bindFolder(Folder folder, ConversationCursor conversationCursor);

    void show();

    void setAdapter(AnimatedAdapter adapter);

    /**
     * List visibility and enabling default to doing nothing, so implementers override them only
     * when needed.
     */
    default void setListVisible(boolean visible) {
    }

    default void setItemEnabled(boolean enable) {
    }

    void reset();

    void refresh();
}

/*
 * Default hooks: the outbox menu layout id is returned unchanged, and the failed-large-message
 * edit hook leaves the menu as it is.
 */
package com.android.mail.ui;

import android.content.Context;
import android.view.Menu;

import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;

/**
 * Class for code divergence.
 *
 */
public class HnCustMailActionBarView {
    public int getOutboxMenuLayout(int outboxLayoutId) {
        return outboxLayoutId;
    }

    public void displayEditForFailedLargeMsg(Context context, Conversation cursor, Folder currentFolder, Menu m) {

    }
}

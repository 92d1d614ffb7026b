package com.android.email.ui;

import android.content.Context;

import com.hihonor.extemsion.HnExtensionUtils;

/**
 * Extension point of the conversation list's pull-to-refresh: whether a folder of an account is
 * to be synced. The extension's own implementation is used when there is one; this default lets
 * every folder sync.
 */
public class HnConversationListViewEx {
    public static synchronized HnConversationListViewEx getInstance() {
        HnConversationListViewEx ex = (HnConversationListViewEx) HnExtensionUtils.createObj(
                HnConversationListViewEx.class);
        return ex == null ? new HnConversationListViewEx() : ex;
    }

    /**
     * Whether the folder folderId of the account emailAddress needs a sync on refresh.
     */
    public boolean needDoSync(Context context, String emailAddress, long folderId) {
        return true;
    }
}

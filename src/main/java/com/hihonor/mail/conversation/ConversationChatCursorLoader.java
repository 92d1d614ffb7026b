/*
 * Loads one folder's conversation list through a ConversationChatCursor, so the rows follow the
 * given aggregation parameters.
 */
package com.hihonor.mail.conversation;

import android.content.Context;

import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.android.mail.ui.ConversationCursorLoader;

public class ConversationChatCursorLoader extends ConversationCursorLoader {

    public ConversationChatCursorLoader(Context context, Account account,
            Folder folder, ChatAggregationParams params) {
        super(context, account, folder.conversationListUri, folder.name);
        // The params are applied only when the cursor held after the superclass constructor is a
        // ConversationChatCursor, the type that createCursor builds.
        if (conversationCursor instanceof ConversationChatCursor) {
            ((ConversationChatCursor) conversationCursor).setAggregationParams(params);
        }
    }

    @Override
    protected void createCursor(Context context, String uri) {
        // The loader's uri field is the query URI; the String argument becomes the account URI.
        conversationCursor = new ConversationChatCursor(context, this.uri,
                useInitialConversationLimit, uri);
    }

}

package com.android.mail.browse;

import com.android.mail.providers.Conversation;
import com.android.mail.ui.ConversationUpdater;

/**
     * This is the interface required by the cursor to access the underlying
     * conversation.
     */
    public interface MessageCursor$ConversationController {

        public Conversation getConversation();

        public MessageCursor getMessageCursor();

        public ConversationUpdater getConversationUpdater();

    }

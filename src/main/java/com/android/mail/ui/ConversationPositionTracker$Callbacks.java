package com.android.mail.ui;

import com.android.mail.browse.ConversationCursor;
import com.android.mail.providers.Conversation;

/**
 * May return null. The tracker treats a null or closed cursor as having no neighbours.
 */
public interface ConversationPositionTracker$Callbacks {

    /**
     * Get the cursor for a conversation.
     */
    ConversationCursor getCursorFor(Conversation conv);
}

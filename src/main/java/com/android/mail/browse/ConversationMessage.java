package com.android.mail.browse;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.MessagingException;
import com.android.mail.content.CursorCreator;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Message;
import com.android.mail.ui.ConversationUpdater;

/**
 * A {@link Message} that is tied to a conversation through a
 * {@link MessageCursor.ConversationController}.
 */
public final class ConversationMessage extends Message {

    /**
     * Null until setConversationController is called; updateReadState and isCursorLoaded use it
     * without a check, so it must be set before either of them runs.
     */
    private transient MessageCursor$ConversationController conversationController;

    /**
     * Creates a new {@link ConversationMessage} instance given a MIME message.
     *
     * @param context context
     * @param javaMessage MIME message
     * @param rootUri uri
     */
    public ConversationMessage(Context context, MimeMessage javaMessage, Uri rootUri)
            throws MessagingException {
        super(context, javaMessage, rootUri);
    }

    ConversationMessage(final Cursor c) {
        super(c);
    }

    @Override
    public Integer getUriHash() {
        // Null unless useUriHash is set and a uri exists.
        return useUriHash && uri != null ? uri.hashCode() : null;
    }

    public static final CursorCreator<ConversationMessage> CURSOR_CREATOR =
            new CursorCreator<ConversationMessage>() {
        @Override
        public ConversationMessage createFromCursor(Cursor cursor) {
            return new ConversationMessage(cursor);
        }

        @Override
        public String toString() {
            return "ConversationMessage CursorCreator";
        }
    };

    @Override
    public Conversation getConversation() {
        final Conversation conv;
        if (conversationController == null) {
            return null;
        } else if ((conv = conversationController.getConversation()) != null) {
            // This message's conversationInfo is copied onto the controller's conversation on
            // every call, so the returned conversation always carries it.
            conv.conversationInfo = conversationInfo;
        }
        return conv;
    }

    /**
     * Asks the conversation updater to change the read state of this message.
     */
    public void updateReadState(boolean newReadState) {
        final ConversationUpdater updater = conversationController.getConversationUpdater();
        // With no updater the call does nothing, and the read state is left as it was.
        if (updater != null) {
            updater.updateMessageState(this, newReadState);
        }
    }

    /**
     * Returns true if the controller's message cursor exists and reports a marked message.
     *
     * @return true if the cursor exists and has a marked message
     */
    public boolean isCursorLoaded() {
        final MessageCursor messageCursor = conversationController.getMessageCursor();
        // This is false while the cursor is not yet available, as well as when nothing is marked.
        return messageCursor != null && messageCursor.hasAnyMarkedMessage();
    }

    public void setConversationController(MessageCursor$ConversationController cc) {
        conversationController = cc;
    }
}

package com.android.mail.browse;

import android.database.Cursor;
import android.os.BaseBundle;

import com.android.mail.content.ObjectCursor;
import com.android.mail.providers.UIProvider$CursorStatus;

/**
 * A cursor wrapper that holds message information and returns {@link ConversationMessage}s.
 */
public class MessageCursor extends ObjectCursor<ConversationMessage> {

    /**
     * Cached after the first read: null means not read yet. Later changes to the extras are not
     * seen.
     */
    private Integer cursorStatus;

    private MessageCursor$ConversationController conversationController;

    public MessageCursor(Cursor cursor) {
        super(cursor, ConversationMessage.CURSOR_CREATOR);
    }

    /**
     * Returns the ConversationMessage at the current row in this cursor.
     */
    public ConversationMessage getCurrentMessage() {
        // Every returned message gets the current controller, which is null until
        // setConversationController is called.
        final ConversationMessage msg = getItem();
        msg.setConversationController(conversationController);
        return msg;
    }

    /**
     * Returns the cursor status, reading from the cursor extras Bundle if
     * necessary.
     */
    public int getCursorStatus() {
        if (cursorStatus != null) {
            return cursorStatus;
        }
        // Default status when the extras carry none.
        cursorStatus = 2;

        final BaseBundle extras = getExtras();
        if (extras == null) {
            return cursorStatus;
        }

        if (extras.containsKey("cursor_status")) {
            cursorStatus = extras.getInt("cursor_status");
        }

        return cursorStatus;
    }

    /**
     * @return true if all messages in this cursor are expanded, false otherwise
     */
    public boolean areAllMessagesExpanded() {
        // Walks from row 0 and leaves the cursor moved. An empty cursor returns true.
        int position = -1;
        while (moveToPosition(++position)) {
            if (!getCurrentMessage().expanded) {
                return false;
            }
        }
        return true;
    }

    /**
     * Determines whether there is at least one marked message
     */
    public boolean hasAnyMarkedMessage() {
        // Walks from row 0 and leaves the cursor moved. An empty cursor returns false.
        int position = -1;
        while (moveToPosition(++position)) {
            if (getCurrentMessage().marked) {
                return true;
            }
        }
        return false;
    }

    public boolean isLoading() {
        final int status = getCursorStatus();
        return !UIProvider$CursorStatus.isLoaded(status);
    }

    /**
     * Expand all messages.
     */
    public void expandAllMessages() {
        // Moves the cursor through every row. Expanded state is set only on the returned message
        // objects.
        int position = -1;
        while (moveToPosition(++position)) {
            final ConversationMessage msg = getCurrentMessage();
            msg.expanded = true;
        }
    }

    public void setConversationController(MessageCursor$ConversationController conversationController) {
        this.conversationController = conversationController;
    }

}

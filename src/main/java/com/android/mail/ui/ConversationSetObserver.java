/*
 * Callbacks notifying observers when a ConversationSelectionSet fills, empties, changes, is
 * selected or deleted.
 */
package com.android.mail.ui;

public interface ConversationSetObserver {
    void onSetPopulated(ConversationSelectionSet set);

    void onSetEmpty();

    void onSetChanged(ConversationSelectionSet set);

    void onSetSelected(ConversationSelectionSet set);

    void onSetDeleted(ConversationSelectionSet set);
}

/*
 * Operations a conversation view uses to change conversations and their messages through the
 * surrounding list controller. They cover updating collections of conversations, applying folder
 * operations with an optional confirm dialog, recording a message's state, setting tip and contact
 * info hooks, committing pending changes, reloading and a refreshing flag.
 */
package com.android.mail.ui;

import android.view.View;

import com.android.mail.ContactInfoSource;
import com.android.mail.browse.ConversationMessage;
import com.android.mail.providers.Conversation;

import java.util.Collection;

public interface ConversationUpdater extends ConversationListCallbacks {

    void updateConversations(Collection<Conversation> conversations, boolean removeFromCurrentView, boolean showSummary);

    void updateMessageState(ConversationMessage message, boolean hasConflict);

    void setTipClickListener(View.OnClickListener listener);

    void setContactInfoSource(ContactInfoSource source);

    void applyFolderOperations(Collection<FolderOperation> operations,
            Collection<Conversation> conversationSelection, boolean createConfirmDialog,
            boolean isEnterprise);

    boolean isActionable();

    void commitPendingChanges();

    void reload();

    void setRefreshing(boolean isActionable);
}

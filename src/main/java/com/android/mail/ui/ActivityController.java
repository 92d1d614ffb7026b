package com.android.mail.ui;

import android.view.MenuItem;

/**
 * The controller of the mail screens as the action bar and the conversation view see it.
 */
public interface ActivityController {
    ConversationSelectionSet getConversationSelection();

    /** Runs a local search for query in the given search type (subject, sender, ...). */
    void onFolderSelectedAt(String query, int searchType);

    boolean onMenuItemActionCollapse(MenuItem item);
}

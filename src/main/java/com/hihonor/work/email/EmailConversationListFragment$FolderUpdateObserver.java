/*
 * Passes each folder change reported to this FolderObserver straight to the fragment's
 * onFolderUpdated, which does all the work; the observer keeps no state of its own.
 */
package com.hihonor.work.email;

import com.android.mail.providers.Folder;
import com.android.mail.providers.FolderObserver;

class EmailConversationListFragment$FolderUpdateObserver extends FolderObserver {

    final EmailConversationListFragment fragment;

    @Override // com.android.mail.providers.FolderObserver
    public void onChanged(Folder folder) {
        this.fragment.onFolderUpdated(folder);
    }

    EmailConversationListFragment$FolderUpdateObserver(EmailConversationListFragment emailConversationListFragment) {
        this.fragment = emailConversationListFragment;
    }
}

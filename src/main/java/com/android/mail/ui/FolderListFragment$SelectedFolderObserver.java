/*
 * Passes each change of the controller's current folder to setSelectedFolder, which updates the
 * highlighted row and the selection type.
 */
package com.android.mail.ui;

import com.android.mail.providers.Folder;
import com.android.mail.providers.FolderObserver;

class FolderListFragment$SelectedFolderObserver extends FolderObserver {
    final FolderListFragment fragment;

    FolderListFragment$SelectedFolderObserver(FolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Folder newFolder) {
        this.fragment.setSelectedFolder(newFolder);
    }
}

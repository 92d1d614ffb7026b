package com.android.mail.ui;

import com.android.mail.providers.Folder;
import com.android.mail.providers.FolderObserver;

/**
 * Passes every folder change, including null, to setSelectedFolder.
 */
class FolderListFragment$3 extends FolderObserver {
    final FolderListFragment fragment;

    FolderListFragment$3(FolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Folder newFolder) {
        this.fragment.setSelectedFolder(newFolder);
    }
}

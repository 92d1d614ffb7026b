package com.android.mail.ui;

import com.android.mail.providers.Folder;

/**
 * Opens a folder chosen by the user.
 */
public interface FolderSelector {
    void onFolderSelected(Folder folder);
}

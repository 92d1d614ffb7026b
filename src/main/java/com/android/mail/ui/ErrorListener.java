/*
 * Callback for a folder error, flagged fatal or not.
 */
package com.android.mail.ui;

import com.android.mail.providers.Folder;

public interface ErrorListener {
    void onFolderError(Folder folder, boolean fatal);
}

/*
 * Gives the current folder, registers and unregisters observers of its data, and sets its expanded
 * state.
 */
package com.android.mail.ui;

import android.database.DataSetObserver;

import com.android.mail.providers.Folder;

public interface FolderController {
    Folder getFolder();

    void registerObserver(DataSetObserver dataSetObserver);

    void setExpanded(boolean expanded);

    void unregisterObserver(DataSetObserver dataSetObserver);
}

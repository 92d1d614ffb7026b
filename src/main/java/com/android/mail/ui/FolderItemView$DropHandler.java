/*
 * Decides whether a dragged item may drop on a folder, and handles the drop.
 */
package com.android.mail.ui;

import android.view.DragEvent;

import com.android.mail.providers.Folder;

public interface FolderItemView$DropHandler {
    boolean canAcceptDrop(DragEvent dragEvent, Folder folder);

    void onDrop(DragEvent dragEvent, Folder folder);
}

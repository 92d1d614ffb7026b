/*
 * Pairs a folder with whether it is being added or removed. isFolderHidden reports whether a
 * collection of such operations hides a folder: either the folder itself is being removed, or it
 * is an inbox child and any operation names an inbox, added or removed. A null collection hides
 * nothing.
 */
package com.android.mail.ui;

import com.android.mail.providers.Folder;
import com.google.common.base.Objects;

import java.util.Collection;
import java.util.Collections;

public class FolderOperation {
    public static final Collection<FolderOperation> EMPTY = Collections.emptyList();
    public boolean add;
    public Folder folder;

    public FolderOperation(Folder folder, Boolean add) {
        // Unboxing a null Boolean throws NullPointerException.
        this.add = add.booleanValue();
        this.folder = folder;
    }

    public static boolean isFolderHidden(Collection<FolderOperation> operations, Folder inFolder) {
        if (operations == null) {
            return false;
        }
        for (FolderOperation folderOperation : operations) {
            // Objects.equal treats two nulls as equal.
            if (Objects.equal(folderOperation.folder, inFolder) && !folderOperation.add) {
                return true;
            }
            if (inFolder != null && inFolder.isInboxChild() && folderOperation.folder.isInbox()) {
                return true;
            }
        }
        return false;
    }
}

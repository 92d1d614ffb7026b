package com.android.mail.ui;

import android.content.Context;
import android.database.Cursor;

import com.android.mail.providers.Folder;

/**
 * The user's own folders (not the system ones) that mail can be moved into, shown with their
 * paths; a folder that {@link SystemFolderSelectorAdapter} lists already is not listed again.
 */
public class UserFolderHierarchicalFolderSelectorAdapter extends HierarchicalFolderSelectorAdapter {
    public UserFolderHierarchicalFolderSelectorAdapter(Context context, Cursor cursor, int layout,
            String header, Folder excludedFolder) {
        super(context, cursor, layout, header, excludedFolder);
    }

    @Override
    protected boolean meetsRequirements(Folder folder) {
        return folder != null && !folder.isSystemFolder() && folder.isPickable()
                && !folder.supportsCapability(32) && !folder.supportsCapability(64);
    }
}

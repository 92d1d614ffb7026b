/*
 * Narrows FolderSelectorAdapter by overriding meetsRequirements. A folder passes if it is a system
 * folder or supports capability 32 or 64, and a null folder is logged and rejected. The
 * constructor passes all its arguments straight to the parent.
 */
package com.android.mail.ui;

import android.content.Context;
import android.database.Cursor;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Folder;

public final class SystemFolderSelectorAdapter extends FolderSelectorAdapter {
    public SystemFolderSelectorAdapter(final Context context, final Cursor cursor,
            final int containerFolderCapabilities, final String queryFolderType,
            final Folder ignoreFolder) {
        super(context, cursor, containerFolderCapabilities, queryFolderType, ignoreFolder);
    }

    @Override
    protected boolean meetsRequirements(final Folder folder) {
        if (folder == null) {
            LogUtils.w("SystemFolderSelectorAdapter", "meetsRequirements->folder is null and return");
            return false;
        }
        return folder.isSystemFolder()
                || folder.supportsCapability(32)
                || folder.supportsCapability(64);
    }
}

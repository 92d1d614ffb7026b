/*
 * Limits the folders offered by a HierarchicalFolderSelectorAdapter to those that support
 * capability 8 or report themselves pickable; the constructor passes everything else through
 * unchanged.
 */
package com.android.email.provider;

import android.content.Context;
import android.database.Cursor;

import com.android.mail.providers.Folder;
import com.android.mail.ui.HierarchicalFolderSelectorAdapter;

import java.util.Set;

public class FolderPickerSelectorAdapter extends HierarchicalFolderSelectorAdapter {
    FolderPickerSelectorAdapter(Context context, Cursor cursor, Set<String> set, int layout, String header) {
        super(context, cursor, set, layout, header);
    }

    @Override
    protected boolean meetsRequirements(Folder folder) {
        return folder.supportsCapability(8) || folder.isPickable();
    }
}

/*
 * Shows a move-to-folder list for a set of conversations. A background step queries the account's
 * folders, builds a system-folder section and a filtered user-folder section from that query, and
 * attaches the combined adapter to the dialog builder. Clicking a folder row sends two folder
 * operations for the target conversations to the updater and closes the dialog. The plain
 * button-click callback does nothing.
 */
package com.android.mail.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.providers.UIProvider;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;

import java.util.ArrayList;
import java.util.Collection;

public class SingleFolderSelectionDialog extends FolderSelectionDialog {
    public SingleFolderSelectionDialog(Context context, Account account, ConversationUpdater updater, Collection<Conversation> target, boolean forceRefresh, Folder folder) {
        super(context, account, updater, target, forceRefresh, folder);
        this.builder.setTitle(R.string.move_to_selection_dialog_title);
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
    }

    @Override // com.android.mail.ui.FolderSelectionDialog
    protected void onFolderClicked(int i) {
        Object item = this.adapter.getItem(i);
        // Only folder rows act; items of any other type are ignored and the dialog stays open.
        if (item instanceof FolderSelectorAdapter.FolderRow) {
            Folder targetFolder = ((FolderSelectorAdapter.FolderRow) item).getFolder();
            ArrayList<FolderOperation> arrayList = new ArrayList<>();
            // The dialog's own folder is paired with false and the chosen folder with true, and
            // both operations go to the updater in one call with the conversation collection.
            arrayList.add(new FolderOperation(this.folder, false));
            arrayList.add(new FolderOperation(targetFolder, true));
            this.updater.applyFolderOperations(arrayList, this.collection, this.forceRefresh, true);
            this.dialog.dismiss();
        }
    }

    @Override // com.android.mail.ui.FolderSelectionDialog
    protected boolean updateAdapterInBackground(Context context) {
        Cursor cursor = null;
        Cursor filterFolderCursor = null;
        try {
            // Uses folderListUri unless Utils reports it empty, and then falls back to
            // fullFolderListUri.
            cursor = context.getContentResolver().query(!Utils.isEmptyUri(this.account.folderListUri) ? this.account.folderListUri : this.account.fullFolderListUri, UIProvider.FOLDERS_PROJECTION, null, null, null);
            FolderSelectorAdapter systemFolderSelectorAdapter = new SystemFolderSelectorAdapter(context, cursor, R.layout.single_folders_view, null, this.folder);
            // A section with no rows is not added, so the combined adapter holds only sections
            // that have content.
            if (systemFolderSelectorAdapter.getCount() != 0) {
                this.adapter.addAdapter(systemFolderSelectorAdapter);
            }
            // The user-folder section reads a filtered cursor derived from the same query result,
            // and both cursors are closed in the finally block.
            filterFolderCursor = AddableFolderSelectorAdapter.filterFolderCursor(cursor, null);
            FolderSelectorAdapter userFolderHierarchicalFolderSelectorAdapter = new UserFolderHierarchicalFolderSelectorAdapter(context, filterFolderCursor, R.layout.single_folders_view, null, this.folder);
            if (userFolderHierarchicalFolderSelectorAdapter.getCount() != 0) {
                this.adapter.addAdapter(userFolderHierarchicalFolderSelectorAdapter);
            }
            this.builder.setAdapter(this.adapter, this);
            // Success needs at least one section with rows: counts 0 and 3 give true, while counts
            // 0 and 0 give false.
            boolean isSuccess = systemFolderSelectorAdapter.getCount() != 0 || userFolderHierarchicalFolderSelectorAdapter.getCount() != 0;
            LogUtils.d("SingleFolderSelectionDialog", "updateAdapterInBackground->systemAdapter.getCount():" + systemFolderSelectorAdapter.getCount() + "userFolderAdapter.getCount():" + userFolderHierarchicalFolderSelectorAdapter.getCount() + ";isSuccess:" + isSuccess);
            return isSuccess;
        } finally {
            // Runs on a normal return and also when the query or an adapter throws, so neither
            // cursor is left open.
            if (cursor != null) {
                cursor.close();
            }
            if (filterFolderCursor != null) {
                filterFolderCursor.close();
            }
        }
    }
}

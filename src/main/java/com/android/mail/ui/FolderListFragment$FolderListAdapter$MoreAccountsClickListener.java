package com.android.mail.ui;

import android.view.View;

/**
 * Click on the more-accounts row. The null folder is accepted only because this view is not a
 * FolderItemView, so the view id selects the account toggle.
 */
class FolderListFragment$FolderListAdapter$MoreAccountsClickListener implements View.OnClickListener {
    final FolderListFragment$FolderListAdapter adapter;

    FolderListFragment$FolderListAdapter$MoreAccountsClickListener(FolderListFragment$FolderListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        ((FolderListFragment$FolderListAdapter) this.adapter.fragment.folderAdapter)
                .onFolderExpanderClick(view, null);
    }
}

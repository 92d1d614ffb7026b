package com.android.mail.ui;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.DrawerClosedObserver;

class FolderListFragment$DrawerClosedHandler extends DrawerClosedObserver {
    final FolderListFragment fragment;

    FolderListFragment$DrawerClosedHandler(FolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDrawerClosed() {
        if (this.fragment.pendingFolder != null) {
            this.fragment.folderSelector.onFolderSelected(this.fragment.pendingFolder);
            this.fragment.pendingFolder = null;
        }

        LogUtils.d("FolderListFragment", "onActivityCreated->onDrawerClosed, ");
        // The folder is applied before the account. If a tap set both, the account switch runs
        // last.
        if (this.fragment.pendingAccount != null) {
            LogUtils.d("FolderListFragment", "onActivityCreated->onDrawerClosed, start switchToDefaultInboxOrChangeAccount ");
            this.fragment.accountController.switchToDefaultInboxOrChangeAccount(this.fragment.pendingAccount);
            this.fragment.pendingAccount = null;
        }

    }
}

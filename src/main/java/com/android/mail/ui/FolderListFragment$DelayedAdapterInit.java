package com.android.mail.ui;

import com.android.baseutils.LogUtils;

class FolderListFragment$DelayedAdapterInit implements Runnable {
    final FolderListFragment fragment;

    FolderListFragment$DelayedAdapterInit(FolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // This runs about one second after onActivityCreated posted it. A RuntimeException
            // thrown by setup is logged and swallowed rather than crashing the main thread.
            this.fragment.initAdapter();
        } catch (RuntimeException e) {
            LogUtils.w("FolderListFragment", "setListAdapter->delay", e);
        }

    }
}

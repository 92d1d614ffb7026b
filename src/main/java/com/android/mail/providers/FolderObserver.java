package com.android.mail.providers;

import android.database.DataSetObserver;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.FolderController;

/**
 * Follows the current folder of a {@link FolderController}: subclasses get every change in
 * {@link #onChanged(Folder)}.
 */
public abstract class FolderObserver extends DataSetObserver {
    private FolderController controller;

    /** Starts following the controller and returns its current folder. */
    public Folder initialize(FolderController folderController) {
        if (folderController == null) {
            LogUtils.wtf("FolderObserver", "initialize->null controller");
            return null;
        }
        controller = folderController;
        controller.registerObserver(this);
        return controller.getFolder();
    }

    @Override
    public final void onChanged() {
        if (controller != null) {
            onChanged(controller.getFolder());
        }
    }

    public abstract void onChanged(Folder newFolder);

    public void unregister() {
        if (controller != null) {
            controller.unregisterObserver(this);
        }
    }

    public void unregisterAndDestroy() {
        unregister();
        controller = null;
    }
}

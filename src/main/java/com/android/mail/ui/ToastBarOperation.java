package com.android.mail.ui;

import com.android.mail.providers.Folder;

/**
 * What a toast bar reports: how many conversations an action touched, the action, the kind of
 * bar, whether it was a batch action and the folder it came from.
 */
public class ToastBarOperation {
    private final int count;
    private final int action;
    private final int type;
    private final boolean batch;
    private final Folder folder;

    public ToastBarOperation(int count, int action, int type, boolean batch, Folder folder) {
        this.count = count;
        this.action = action;
        this.type = type;
        this.batch = batch;
        this.folder = folder;
    }
}

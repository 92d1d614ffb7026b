package com.android.mail.ui;

import com.android.mail.providers.Folder;

/**
 * What a toast bar reports: how many conversations an action touched, the action, the kind of
 * bar, whether it was a batch action and the folder it came from.
 */
public class ToastBarOperation {
    public ToastBarOperation(int count, int action, int type, boolean batch, Folder folder) {
    }
}

package com.android.email.provider;

import com.android.mail.providers.Folder;

/**
 * Told what the user did in a {@link FolderPickerDialog}.
 */
public interface FolderPickerCallback {
    void select(Folder folder);

    void cancel();
}

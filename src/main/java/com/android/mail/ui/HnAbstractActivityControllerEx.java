package com.android.mail.ui;

import android.content.Context;
import android.net.Uri;

import com.android.mail.providers.Folder;
import com.hihonor.extemsion.HnExtensionUtils;

/**
 * Hook for AbstractActivityController. This base does nothing, and an object created through
 * HnExtensionUtils may override it.
 */
public class HnAbstractActivityControllerEx {
    /**
     * Get the instance for different AbstractActivityController.
     *
     * @return The instance.
     */
    public static HnAbstractActivityControllerEx getInstance() {
        HnAbstractActivityControllerEx instance = (HnAbstractActivityControllerEx) HnExtensionUtils
                .createObj(HnAbstractActivityControllerEx.class);
        // Falls back to the no-op base when no extension object is created, so callers never get
        // null.
        return instance == null ? new HnAbstractActivityControllerEx() : instance;
    }

    /**
     * Check if need sync the draft folder when enter into Draft folder.
     * @param context Current context.
     * @param folder The folder to check.
     * @param currentFolderUri Uri of the current folder.
     * @param refreshTask The AsyncRefreshTask to do refresh.
     */
    public void triggerDraftSync(final Context context, final Folder folder,
            final Uri currentFolderUri, final AsyncRefreshTask refreshTask) {
    }
}

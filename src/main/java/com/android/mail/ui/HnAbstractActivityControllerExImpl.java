package com.android.mail.ui;

import android.content.Context;
import android.net.Uri;

import com.android.mail.providers.Folder;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Main class for code divergence for usage of AbstractActivityController
 */
public class HnAbstractActivityControllerExImpl extends HnAbstractActivityControllerEx {
    /**
     * check if need sync draft folder when enter into draft folder
     * @param context  Current Context
     * @param folder    ready to check
     * @param folderUri The uri of the folder
     * @param refreshTask The AsyncRefreshTask to do the refresh
     */
    @Override
    public void triggerDraftSync(final Context context, final Folder folder,
            final Uri folderUri, final AsyncRefreshTask refreshTask) {
        // Acts only for draft folders while draft sync is enabled. folder must not be null.
        if (HnUtility.isSyncDraftEnabled() && folder.isDraft()) {
            // Without network, the caller's refresh task is left running and nothing new starts.
            if (!HnUtils.isNetworkInfoAccessible(context)) {
                return;
            }
            // The caller's task is cancelled, interrupting it if running, before a fresh refresh
            // of folderUri starts.
            if (refreshTask != null) {
                refreshTask.cancel(true);
            }
            AsyncRefreshTask task = new AsyncRefreshTask(context, folderUri);
            task.execute();
        }
    }
}

package com.hihonor.email.searchservice;

import com.android.baseutils.LogUtils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * After the user works in the list, checks a little later whether the mail index still needs a
 * run. Each call moves the check back, so a burst of taps leads to one check.
 */
public class IndexInformManager {
    private static final String TAG = "IndexInformManager";
    private static final long CHECK_DELAY_SECONDS = 10;
    private static final IndexInformManager INSTANCE = new IndexInformManager();

    private ScheduledFuture<?> pendingCheck;

    private IndexInformManager() {
    }

    public static IndexInformManager getInstance() {
        return INSTANCE;
    }

    public synchronized void rescheduleCheck() {
        if (pendingCheck != null) {
            pendingCheck.cancel(false);
        }
        pendingCheck = SearchThreadPool.executor.schedule(this::check, CHECK_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Passes the stored flags on to IndexSearchManager, which starts a run only when none was
     * started or finished yet; the form is ready once its version is stored.
     */
    private void check() {
        IndexPreferences preferences = IndexPreferences.getInstance();
        boolean formReady = preferences.getFlag("search_email_version") == 3;
        int flags = preferences.getFlag("indexTask_flag") | preferences.getFlag("index_success_flag");
        LogUtils.d(TAG, "check formReady:" + formReady + " flags:" + flags);
        IndexSearchManager.getInstance().updateIndexState(formReady, flags);
    }
}

package com.hihonor.email.searchservice;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the mail index informed: when the mail changes (a sync brings or removes mail) or the user
 * works in the list, checks a little later whether the index needs a run or the changes. Each call
 * moves the check back, so a burst of changes or taps leads to one check.
 */
public class IndexInformManager {
    private static final String TAG = "IndexInformManager";
    private static final long CHECK_DELAY_SECONDS = 10;
    private static final IndexInformManager INSTANCE = new IndexInformManager();

    private ScheduledFuture<?> pendingCheck;
    private boolean watching;
    private final ContentObserver observer = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            rescheduleCheck();
        }
    };

    private IndexInformManager() {
    }

    public static IndexInformManager getInstance() {
        return INSTANCE;
    }

    public synchronized void rescheduleCheck() {
        watch();
        if (pendingCheck != null) {
            pendingCheck.cancel(false);
        }
        pendingCheck = SearchThreadPool.executor.schedule(this::check, CHECK_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Watches the provider's tables that an index item is made of (IndexUtil's table names, which the
     * provider notifies under its authority), so that each change of them moves the check back.
     */
    private void watch() {
        Context context = HnUtils.getAppContext();
        if (context == null || watching) {
            return;
        }
        watching = true;
        for (String table : IndexUtil.getTableNames()) {
            context.getContentResolver().registerContentObserver(Uri.parse("content://" + EmailContent.AUTHORITY
                    + "/" + table.toLowerCase(Locale.ENGLISH)), true, observer);
        }
    }

    /**
     * Once a full run has finished, the index gets the changes; before that the stored flags go on to
     * IndexSearchManager, which starts a run only when none was started yet; the form is ready once
     * its version is stored.
     */
    private void check() {
        IndexPreferences preferences = IndexPreferences.getInstance();
        if (preferences.getFlag("index_success_flag") == 1) {
            IndexSearchManager.getInstance().indexChanges();
            return;
        }
        boolean formReady = preferences.getFlag("search_email_version") == 3;
        int flags = preferences.getFlag("indexTask_flag") | preferences.getFlag("index_success_flag");
        LogUtils.d(TAG, "check formReady:" + formReady + " flags:" + flags);
        IndexSearchManager.getInstance().updateIndexState(formReady, flags);
    }
}

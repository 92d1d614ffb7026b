/*
 * Runs scheduled jobs for Exchange accounts, where a job id equal to the account id plus 100000
 * marks a scheduled ping. onStartJob reads the account id and the Android account from the job's
 * transient extras. It runs the ping on the calling thread and always reports the work as
 * finished.
 */
package com.hihonor.exchange.service;

import android.accounts.Account;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.exchange.eas.EasPing;

public class EasJobService extends JobService {
    private static final String LOG_TAG = "Exchange->EasJobService";

    private static final String EXTRA_ACCOUNT_ID = "extra_account_id";

    private static final String EXTRA_ANDROID_ACCOUNT = "extra_android_account";

    // Job id offset from the account id for scheduled ping jobs
    private static final int SCHEDULED_PING_JOB_FIRST_OFFSET = 100000;

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(LOG_TAG, "onDestroy");
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        int jobId = params.getJobId();
        LogUtils.i(LOG_TAG, "onStartJob %d", jobId);
        Bundle data = params.getTransientExtras();
        boolean needReschedule = false;
        if (data == null) {
            LogUtils.w(LOG_TAG, "onStartJob: bundle is null");
            return false;
        }

        // For example, account id 7 with job id 100007 gives an offset of 100000, so the ping
        // runs; any other job id is ignored. A missing account id reads as 0, so job id 100000
        // also matches.
        long accountId = data.getLong(EXTRA_ACCOUNT_ID, 0L);
        int firstOffset = jobId - (int) accountId;

        if (firstOffset == SCHEDULED_PING_JOB_FIRST_OFFSET) {
            handleSchedulePing(data);
        }
        // This is always false: the ping has already run during this call, so the system does not
        // wait for jobFinished.
        return needReschedule;
    }

    private void handleSchedulePing(Bundle data) {
        Object obj = data.get(EXTRA_ANDROID_ACCOUNT);
        // A value of the wrong type is treated like a missing one.
        if (obj == null || !(obj instanceof Account)) {
            LogUtils.w(LOG_TAG, "handleSchedulePing: account is null");
            return;
        }

        Account account = (Account)obj;
        EasPing.runScheduledPing(account);
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        LogUtils.d(LOG_TAG, "onStopJob");
        // Returning false asks the system not to reschedule a job that is stopped early.
        return false;
    }
}

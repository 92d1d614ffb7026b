/*
 * Schedules, then runs, a persisted job with id 100 that waits at least 2000 ms for a non-roaming
 * network and then triggers periodic sync through HnUtils. Scheduling happens only when manual
 * sync in roaming is supported.
 */
package com.hihonor.email.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.android.baseutils.LogUtils;
import com.hihonor.email.activity.setup.HnCustSyncScheduleActivityImpl;
import com.hihonor.emailcommon.utility.HnUtils;

public class NetworkChangeJobService extends JobService {
    private static final String TAG = "NetworkChangeJobService";

    @Override
    public boolean onStartJob(JobParameters params) {
        int jobId = params.getJobId();
        if (jobId != 100) {
            // Returning false tells JobScheduler the work is done, whether the id matched or not.
            return false;
        }
        HnUtils.triggerPeriodSync(this);
        LogUtils.i(TAG, "onStartJob non-roaming. triggered periodsyncs");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job if it is stopped.
        return true;
    }

    public static void scheduleRoamingCheck(Context context) {
        if (!HnCustSyncScheduleActivityImpl.isSupportManualSyncInRoaming()) {
            return;
        }
        ComponentName jobService = new ComponentName(context, NetworkChangeJobService.class.getName());
        JobInfo.Builder builder = new JobInfo.Builder(100, jobService);
        builder.setMinimumLatency(2000L);
        // Network type 3 is JobInfo.NETWORK_TYPE_NOT_ROAMING.
        builder.setRequiredNetworkType(3);
        builder.setPersisted(true);
        JobScheduler scheduler = (JobScheduler) context.getSystemService("jobscheduler");
        // Cancelling id 100 first leaves only the newly built job pending.
        scheduler.cancel(100);
        scheduler.schedule(builder.build());
    }
}

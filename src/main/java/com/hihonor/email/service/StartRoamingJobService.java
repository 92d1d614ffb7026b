/*
 * Schedules the roaming check job through NetworkChangeJobService only when an active network
 * exists and reports roaming; otherwise it does nothing.
 */
package com.hihonor.email.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.baseutils.LogUtils;

public class StartRoamingJobService extends IntentService {
    public StartRoamingJobService() {
        super("RoamingJobService");
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        LogUtils.i("RoamingJobService", "onHandleIntent");
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo();
        // No active network counts as not roaming, so nothing is scheduled.
        if (activeNetworkInfo == null || !activeNetworkInfo.isRoaming()) {
            return;
        }
        NetworkChangeJobService.scheduleRoamingCheck(this);
        LogUtils.i("RoamingJobService", "Job scheduled");
    }
}

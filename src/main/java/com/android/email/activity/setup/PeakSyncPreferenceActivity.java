package com.android.email.activity.setup;

import com.hihonor.email.activity.setup.SyncScheduleActivity;

/**
 * Account settings entry for the peak-time sync schedule, used when the product enables peak
 * scheduling. It is the sync schedule screen, started with the "accountId" and "protocol" extras.
 */
public class PeakSyncPreferenceActivity extends SyncScheduleActivity {
}

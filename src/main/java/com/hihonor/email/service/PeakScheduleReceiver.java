/*
 * Turns broadcasts into work for PeakSchedulingService. onReceive reads the "account" id,
 * defaulting to -1, and passes the action on. The system TIME_SET and TIMEZONE_CHANGED actions
 * become the service's own peak actions, and any other action passes through unchanged. Nothing is
 * queued when the action is null or the peak schedule is disabled.
 */
package com.hihonor.email.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;

import com.android.baseutils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtility;

public class PeakScheduleReceiver extends BroadcastReceiver {
    private void startPeakScheduleService(String actionType, long accountId, Context context) {
        String scheduleAction;
        LogUtils.d("PeakScheduleReceiver", "startPeakScheduleService: " + actionType);
        if (actionType == null) {
            LogUtils.d("PeakScheduleReceiver", "startPeakScheduleService -> ation is null return directly");
            return;
        }
        if (actionType.equals("android.intent.action.TIME_SET")) {
            scheduleAction = "com.hihonor.email.service.PEAK_TIME_SET";
        } else if (actionType.equals("android.intent.action.TIMEZONE_CHANGED")) {
            scheduleAction = "com.hihonor.email.service.PEAK_TIMEZONE_CHANGED";
        } else {
            scheduleAction = actionType;
        }
        if (!HnUtility.isPeakScheduleEnabled()) {
            LogUtils.d("PeakScheduleReceiver", "peak Schedule not enable ");
            return;
        }
        // The intent is handed to the shared PeakSchedulingService instance's queue rather than
        // started through the system. It carries the account id and an "IsFromReciever" marker set
        // to true.
        Intent i = new Intent(context, PeakSchedulingService.class);
        i.setAction(scheduleAction);
        i.putExtra("account", accountId);
        i.putExtra("IsFromReciever", true);
        PeakSchedulingService.getInstance().enqueueIntent(i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("PeakScheduleReceiver", "PeakScheduleReceiver onReceive");
        // A null intent is ignored.
        if (intent != null) {
            try {
                LogUtils.d("PeakScheduleReceiver", "PeakScheduleReceiver onReceive actionType: " + intent.getAction());
                long accountId = intent.getLongExtra("account", -1);
                startPeakScheduleService(intent.getAction(), accountId, context);
            } catch (BadParcelableException e) {
                LogUtils.e("PeakScheduleReceiver", "onReceive->getLongExtra, BadParcelableException " + e.toString());
            } catch (RuntimeException e2) {
                LogUtils.e("PeakScheduleReceiver", "onReceive->RuntimeException: " + e2.toString());
            } catch (Exception e3) {
                LogUtils.e("PeakScheduleReceiver", "onReceive Unkown exception");
            }
        }
    }
}

package com.hihonor.email.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.baseutils.LogUtils;
import com.android.email.service.EmailBroadcastProcessorService;

/**
 * Receives the boot broadcast and hands it to {@link EmailBroadcastProcessorService}, which
 * reconciles the accounts (and disables this receiver when there are none).
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.i("BootCompleteReceiver", "onReceive " + (intent == null ? null : intent.getAction()));
        EmailBroadcastProcessorService.sendBroadcastIntent(context, intent);
    }
}

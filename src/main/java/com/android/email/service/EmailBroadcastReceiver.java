package com.android.email.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.baseutils.LogUtils;

/**
 * Forwards broadcast events related with the Email application to
 * {@link EmailBroadcastProcessorService}.
 */
public class EmailBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "EmailBroadcastReceiver";

    /**
     * This runs on the main thread, so all work is handed to the processor's handler thread. A
     * null intent is still forwarded and is discarded in handleIntent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "onReceive->action:" +
                ((intent == null) ? "" : intent.getAction()));
        // Offload main work to the processor service
        EmailBroadcastProcessorService.sendBroadcastIntent(context, intent);
    }
}

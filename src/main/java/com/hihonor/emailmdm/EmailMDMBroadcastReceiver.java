/*
 * Receives broadcasts and forwards only the device policy change action to
 * EmailMDMBroadcastService. It wraps the received intent as EXTRA_INTENT in a new intent and
 * passes it to handleIntent on the service's singleton directly, without starting the service.
 */
package com.hihonor.emailmdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.baseutils.LogUtils;

public class EmailMDMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent is logged and dropped.
        if (context == null || intent == null) {
            LogUtils.w("HnEmailMDM->EmailMDMBroadcastReceiver->", "onReceive->context or intent is null");
            return;
        }
        LogUtils.d("HnEmailMDM->EmailMDMBroadcastReceiver->", "onReceive->action:" + intent.getAction());
        //mail应用收到变更信号
        if ("com.hihonor.devicepolicy.action.POLICY_CHANGED".equals(intent.getAction())) {
            //交给EmailMDMBroadcastService处理，传入intent
            Intent service = new Intent(context, EmailMDMBroadcastService.class);
            service.putExtra(Intent.EXTRA_INTENT, intent);
            EmailMDMBroadcastService.getInstance().handleIntent(service);
        }
    }
}

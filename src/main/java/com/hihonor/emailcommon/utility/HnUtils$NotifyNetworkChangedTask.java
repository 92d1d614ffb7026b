/*
 * Runnable wrapper that calls HnUtils.notifyNetworkChanged with the context captured at
 * construction.
 */
package com.hihonor.emailcommon.utility;

import android.content.Context;

class HnUtils$NotifyNetworkChangedTask implements Runnable {

    final Context context;

    HnUtils$NotifyNetworkChangedTask(Context context1) {
        context = context1;
    }

    @Override
    public void run() {
        HnUtils.notifyNetworkChanged(context);
    }
}

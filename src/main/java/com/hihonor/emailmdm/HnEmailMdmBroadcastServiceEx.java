package com.hihonor.emailmdm;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.extemsion.HnExtensionUtils;

/**
 * HnEmailMdmBroadcastServiceEx.
 */
public class HnEmailMdmBroadcastServiceEx {
    /**
     * getInstance.
     *
     * @return HnEmailMdmBroadcastServiceEx.
     */
    public static synchronized HnEmailMdmBroadcastServiceEx getInstance() {
        // Same lookup as the presenter: the extension object, or a no-op base instance when none
        // is supplied.
        HnEmailMdmBroadcastServiceEx instance =
                (HnEmailMdmBroadcastServiceEx) HnExtensionUtils.createObj(
                        HnEmailMdmBroadcastServiceEx.class);
        return instance == null ? new HnEmailMdmBroadcastServiceEx() : instance;
    }

    /**
     * handleSmimePolicy.
     *
     * @param context context.
     * @param bundle bundle.
     * @param intentActon intentActon.
     */
    public void handleSmimePolicy(Context context, Bundle bundle, String intentActon) {
    }

    /**
     * addSmimeToExchangeAccount.
     *
     * @param context context.
     * @param exAcc exAcc.
     */
    public void addSmimeToExchangeAccount(Context context, ExchangeAccount exAcc) {
    }
}

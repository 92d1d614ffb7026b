/*
 * Task that sends a configuration Bundle to the bound service's setGlobalConfig and stores the
 * reply Bundle. It catches RemoteException itself, so a failed call still leaves a Bundle on the
 * proxy.
 */
package com.android.emailcommon.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;

class EmailServiceProxy$SetGlobalConfigTask implements ServiceProxy$ProxyTask {
    final Bundle bundle;
    final EmailServiceProxy proxy;

    EmailServiceProxy$SetGlobalConfigTask(EmailServiceProxy emailServiceProxy, Bundle bundle) {
        this.proxy = emailServiceProxy;
        this.bundle = bundle;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() {
        try {
            this.proxy.result = this.proxy.service.setGlobalConfig(this.bundle);
        } catch (RemoteException e) {
            LogUtils.w("EmailServiceProxy", "validateExWithBundle->ex:" + e.getMessage());
            // On failure result becomes a fresh Bundle with validate_result_code 0.
            // EmailServiceProxy.setGlobalConfig substitutes code 104 only for null, so this path
            // returns code 0.
            Bundle bundle = new Bundle();
            bundle.putInt("validate_result_code", 0);
            this.proxy.result = bundle;
        }
    }
}

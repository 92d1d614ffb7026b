/*
 * Task that asks the bound service to validate a HostAuth and stores the reply Bundle on the
 * proxy. A RemoteException is logged and replaced by a Bundle rather than propagated.
 */
package com.android.emailcommon.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.HostAuth;

class EmailServiceProxy$ValidateTask implements ServiceProxy$ProxyTask {
    final HostAuth hostAuth;
    final EmailServiceProxy proxy;

    EmailServiceProxy$ValidateTask(EmailServiceProxy emailServiceProxy, HostAuth hostAuth) {
        this.proxy = emailServiceProxy;
        this.hostAuth = hostAuth;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() {
        try {
            // The reply is stored as an Object. EmailServiceProxy.validate casts it to Bundle and
            // sets the Policy class loader on it before reading validate_result_code.
            this.proxy.result = this.proxy.service.validate(this.hostAuth);
        } catch (RemoteException e) {
            LogUtils.w("EmailServiceProxy", "validate->ex:" + e.getMessage());
            Bundle bundle = new Bundle();
            bundle.putInt("validate_result_code", 0);
            this.proxy.result = bundle;
        }
    }
}

/*
 * Task that passes an account id and an OofSettings object to the bound service's setOofSettings
 * and stores the boxed int reply on the proxy.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

import com.android.emailcommon.eas.ExchangeContent$OofSettings;

class EmailServiceProxy$SetOofSettingsTask implements ServiceProxy$ProxyTask {
    final long accountId;
    final ExchangeContent$OofSettings settings;
    final EmailServiceProxy proxy;

    EmailServiceProxy$SetOofSettingsTask(EmailServiceProxy emailServiceProxy, long accountId, ExchangeContent$OofSettings oofSettings) {
        this.proxy = emailServiceProxy;
        this.accountId = accountId;
        this.settings = oofSettings;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // If the call throws, this assignment is skipped. EmailServiceProxy.setOofSettings returns
        // 0 when it reads null, which looks the same as a remote 0.
        this.proxy.result = Integer.valueOf(this.proxy.service.setOofSettings(this.accountId, this.settings));
    }
}

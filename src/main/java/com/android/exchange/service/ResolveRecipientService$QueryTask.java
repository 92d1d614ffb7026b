/*
 * Runs one recipient status query on a background thread and hands the result back through the
 * service's shared fields. It reads the account email, recipients and availability window that the
 * binder stored on the service. It writes the resulting map to statusMap, clears taskRunning, then
 * sends the map to the service's result receiver with code 0.
 */
package com.android.exchange.service;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import com.android.emailcommon.provider.Account;
import com.android.exchange.eas.EasRecipientStatusQuery;
import com.android.mail.utils.LogUtils;

class ResolveRecipientService$QueryTask implements Runnable {
    final ResolveRecipientService service;

    ResolveRecipientService$QueryTask(ResolveRecipientService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The context is only assigned in onBind, so without a bind there is nothing to look up
        // the account with.
        if (this.service.context == null) {
            LogUtils.warn("ResolveRecipientService", "Don't have reference to context");
            return;
        }
        Account acct = null;
        // Looks up the account by email under the exchange account type. With no match, statusMap
        // is set to an empty map.
        if (!TextUtils.isEmpty(this.service.accountEmail)) {
            acct = Account.getExchangeAccount(this.service.context,
                    new android.accounts.Account(this.service.accountEmail, "com.android.email.exchange"));
        }
        if (acct != null) {
            EasRecipientStatusQuery getRecipientStatus =
                    new EasRecipientStatusQuery(this.service.context, acct,
                            this.service.recipients, this.service.availabilityStart,
                            this.service.availabilityEnd);
            // Runs the query on this worker thread; the statuses are read only after it has run.
            getRecipientStatus.performOperation();
            this.service.statusMap = getRecipientStatus.getRecipientStatuses();
        } else {
            this.service.statusMap = new HashMap<>();
        }
        // Cleared before the result is sent, so once the map is in place the binder's running
        // check lets a new request through.
        this.service.taskRunning = false;
        if (this.service.resultReceiver != null) {
            Bundle bundle = new Bundle();
            // The HashMap goes in as a Serializable under the "status" key, which is where a
            // receiver has to read it.
            bundle.putSerializable("status", this.service.statusMap);
            this.service.resultReceiver.send(0, bundle);
            return;
        }
        LogUtils.error("ResolveRecipientService", "resultReceiver not implemented or passed");
    }
}

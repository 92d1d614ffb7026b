/*
 * Binder entry point that validates a resolve request, copies it into the service's shared fields
 * and starts the background query. Requests with an empty account email or availability bound, or
 * with null recipients, are dropped with a log. A request that arrives while a query is running is
 * dropped as well, not queued.
 */
package com.android.exchange.service;

import android.text.TextUtils;

import com.android.mail.utils.LogUtils;

class ResolveRecipientService$ResolveRecipientsBinder extends IResolveRecipientService$Stub {
    final ResolveRecipientService service;

    ResolveRecipientService$ResolveRecipientsBinder(ResolveRecipientService service) {
        this.service = service;
    }

    @Override
    public void resolveRecipients(String accountEmail, String[] recipients, String availabilityStart, String availabilityEnd) {
        // An empty recipients array passes this check; only null is rejected.
        if (TextUtils.isEmpty(accountEmail) || TextUtils.isEmpty(availabilityStart) || TextUtils.isEmpty(availabilityEnd) || recipients == null) {
            LogUtils.error("ResolveRecipientService", "Error in parameters for getting recipient status");
            return;
        }
        // Checked under the service's lock before the fields change, so a running query keeps its
        // request.
        synchronized (this.service) {
            if (this.service.taskRunning) {
                LogUtils.warn("ResolveRecipientService", "Task running");
                return;
            }
            this.service.accountEmail = accountEmail;
            this.service.recipients = recipients;
            this.service.availabilityStart = availabilityStart;
            this.service.availabilityEnd = availabilityEnd;
            // startTask synchronizes on the same service object, so taking the lock again from
            // this thread cannot block.
            this.service.startTask();
        }
    }
}

/*
 * Adapts the platform's threaded sync framework to the Exchange email sync: each sync request for
 * an account is forwarded to EmailSyncAdapterService.performSync2. This happens only once the
 * owning service reports its email service as connected; otherwise the request is logged and
 * dropped.
 */
package com.android.exchange.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.android.baseutils.LogUtils;

class EmailSyncAdapterService$SyncAdapterImpl extends AbstractThreadedSyncAdapter {
    final EmailSyncAdapterService emailSyncAdapterService;

    public EmailSyncAdapterService$SyncAdapterImpl(EmailSyncAdapterService service, Context context) {
        // The two true flags turn on auto-initialization and let syncs for different accounts run
        // in parallel on separate threads.
        super(context, true, true);
        this.emailSyncAdapterService = service;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        if (!this.emailSyncAdapterService.isServiceConnected()) {
            LogUtils.w("Exchange->EmailSyncAdapterService->easemail->", "onPerformSync service didn't connect, return.");
        } else {
            EmailSyncAdapterService.performSync2(this.emailSyncAdapterService, account, this.emailSyncAdapterService.emailService, extras, syncResult);
        }
    }
}

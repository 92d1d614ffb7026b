/*
 * Retries sending mail for one account when started with an intent carrying an account_id extra:
 * it flags the extras as a retry and passes them to the shared send code. A process-wide wake lock
 * is held while the send runs and is released afterward, even if sending throws.
 */
package com.hihonor.email.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.android.baseutils.LogUtils;
import com.android.email.service.EmailServiceStub;

public class RetransmitService extends IntentService {
    /**
     * Created once and shared by every call; reference counted, so each acquire needs its own
     * release.
     */
    private static PowerManager.WakeLock sWakeLock;

    public RetransmitService() {
        super(RetransmitService.class.getName());
    }

    private static synchronized PowerManager.WakeLock acquireWakeLock(Context context) {
        if (sWakeLock == null) {
            sWakeLock = ((PowerManager) context.getSystemService("power")).newWakeLock(1, "EMAIL_RETRY_LOCK");
            sWakeLock.setReferenceCounted(true);
        }
        return sWakeLock;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.i("RetransmitService", "auto retry");
        PowerManager.WakeLock wakeLock = null;
        try {
            wakeLock = acquireWakeLock(getApplicationContext());
            // Acquired only when not already held, and released in the finally block only while
            // held.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            if (intent != null) {
                long accountId = intent.getLongExtra("account_id", -1L);
                // Intents without an account id only take and release the lock.
                if (accountId != -1) {
                    // Set before getExtras is read, so the retry flag travels with the extras.
                    intent.putExtra("is_from_retry", true);
                    EmailServiceStub.sendMailImpl(getApplicationContext(), accountId, intent.getExtras());
                }
            }
        } finally {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}

/*
 * Provides a process-wide hook for Exchange send retries whose base behaviour does nothing:
 * retransmission reports disabled, the default exit status passes through unchanged, and the timer
 * and outbox methods are empty.
 */
package com.hihonor.exchange.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hihonor.cust.HnCustUtils;

public class HnCustEasUtils {
    private static volatile HnCustEasUtils sEasUtils;

    public boolean isRetransmissionEnabled() {
        return false;
    }

    public int getExitStatusForFailedLargeMail(int exitStatus, int defaultExitStatus) {
        return defaultExitStatus;
    }

    public void scheduleRetryTimer(Context context, long accountId, long mailboxId, int exitStatus, boolean isUserRequst) {
    }

    public void cancelRetryTimer(Context context, long accountId, long mailboxId, Bundle bundle) {
    }

    public void retryOutboxSync(Context context, Intent intent) {
    }

    /**
     * Double-checked locking on the class, with the volatile field, means the instance from
     * HnCustUtils.createObj is built once; later calls return the cached object without taking the
     * lock.
     */
    public static HnCustEasUtils getInstance() {
        if (sEasUtils == null) {
            synchronized (HnCustEasUtils.class) {
                if (sEasUtils == null) {
                    sEasUtils = (HnCustEasUtils) HnCustUtils.createObj(HnCustEasUtils.class);
                }
            }
        }
        return sEasUtils;
    }
}

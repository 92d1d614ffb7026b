/*
 * Trims the stored recipient addresses once there are more than 2000 of them. If the oldest entry
 * is at least a year old, entries are deleted by that timestamp; otherwise RecipientAddress
 * deletes by count. One lazily created instance receives intents through IntentHandlerThread,
 * which calls handleIntent.
 */
package com.hihonor.email.service;

import android.content.Intent;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.hihonor.emailcommon.provider.RecipientAddress;
import com.hihonor.mail.utils.IntentHandlerThread;

public class CleanRecipientAddressService extends IntentHandlerThread {
    private static final String TAG = "CleanRecipient";
    /**
     * The field is volatile and getInstance uses double-checked locking, so only one instance is
     * created and every thread sees it fully built.
     */
    private static volatile CleanRecipientAddressService sInstance;

    private CleanRecipientAddressService() {
    }

    public static CleanRecipientAddressService getInstance() {
        if (sInstance == null) {
            synchronized (CleanRecipientAddressService.class) {
                if (sInstance == null) {
                    sInstance = new CleanRecipientAddressService();
                }
            }
        }
        return sInstance;
    }

    @Override // com.hihonor.mail.utils.IntentHandlerThread
    protected void handleIntent(Intent intent) {
        LogUtils.i(TAG, "onHandleIntent->action is " + LogUtils.getActionFromIntent(intent));
        EmailApplication application = EmailApplication.getInstance();
        String logMessage;
        // Strictly more than 2000 rows are needed; at exactly 2000 nothing is deleted.
        if (2000 < RecipientAddress.getCount(application)) {
            LogUtils.d(TAG, "onHandleIntent-> clean RecipientAddress begin!!");
            long oldestTimestamp = RecipientAddress.getOldestTimestamp(application);
            if (isOldestOverOneYear(oldestTimestamp)) {
                RecipientAddress.deleteByTimestamp(application, oldestTimestamp);
                logMessage = "onHandleIntent-> clean RecipientAddress by timestamp done!!";
            } else {
                RecipientAddress.deleteByCount(application);
                logMessage = "onHandleIntent-> clean RecipientAddress by count done!!";
            }
        } else {
            logMessage = "onHandleIntent-> clean RecipientAddress done, nothing changed!!";
        }
        LogUtils.d(TAG, logMessage);
    }

    private boolean isOldestOverOneYear(long oldestTimestamp) {
        LogUtils.d(TAG, "isOldestTimeOverOneYear->oldestTimestamp = " + oldestTimestamp);
        // A zero or negative timestamp counts as not old, so handleIntent falls back to deleting
        // by count.
        if (0 >= oldestTimestamp) {
            return false;
        }
        long intervalMillis = System.currentTimeMillis() - oldestTimestamp;
        LogUtils.d(TAG, "isOldestTimeOverOneYear->time interval = " + intervalMillis);
        // one year in milliseconds, computed as long to avoid int overflow
        return 365L * 24 * 60 * 60 * 1000 <= intervalMillis;
    }
}

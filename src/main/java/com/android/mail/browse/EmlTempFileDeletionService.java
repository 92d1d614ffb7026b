/*
 * Deletes content through the application's content resolver when handleIntent receives an
 * ACTION_DELETE intent, using the intent's data uri as the target. Any other action is only
 * logged. One shared instance is created lazily by getInstance.
 */
package com.android.mail.browse;

import android.content.Intent;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.hihonor.mail.utils.IntentHandlerThread;

/**
 * Deletes temporary eml files whose uri is passed in a delete intent.
 */
public class EmlTempFileDeletionService extends IntentHandlerThread {

    /**
     * Debugging Tag.
     */
    private static final String TAG = "EmlTempFileDeletionService";

    /**
     * Volatile so that a thread reading the field outside the lock sees a fully constructed
     * instance.
     */
    private static volatile EmlTempFileDeletionService sInstance = null;


    /**
     * Constructor.
     */
    private EmlTempFileDeletionService() {
    }

    public static EmlTempFileDeletionService getInstance() {
        if (sInstance == null) {
            synchronized (EmlTempFileDeletionService.class) {
                // Checked again under the lock so that two threads passing the first check cannot
                // each create an instance.
                if (sInstance == null) {
                    sInstance = new EmlTempFileDeletionService();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        LogUtils.i(TAG, "onHandleIntent->action is " + action);
        if (Intent.ACTION_DELETE.equals(action)) {
            Uri delUri = intent.getData();
            LogUtils.d(TAG, "onHandleIntent->delete, uri:" + delUri);
            // Null selection arguments mean the uri alone decides what is deleted.
            EmailApplication.getInstance().getContentResolver().delete(delUri, null, null);
        }
    }

}

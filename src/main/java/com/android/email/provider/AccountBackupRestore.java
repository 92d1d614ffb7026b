/*
 * Triggers an account backup in the email provider by sending an empty update to its backup URI,
 * and logs how long the call took.
 */
package com.android.email.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.android.baseutils.LogUtils;

/**
 *EmailProvider Account Backup And Restore
 */
public class AccountBackupRestore {

    private static final String TAG = "AccountBackupRestore";

    /**
     * The class only has static members, so it is never instantiated.
     */
    private AccountBackupRestore() {

    }

    /**
     * backup
     * @param context the context
     */
    public static void backup(Context context) {
        long startTime = System.currentTimeMillis();
        ContentResolver contentResolver = context.getContentResolver();
        Uri accountDbUri = EmailProvider.getAccountBackupUri();
        // A null URI means the provider has not been initialised yet, so the backup is skipped
        // with a warning.
        if (accountDbUri == null) {
            LogUtils.w(TAG, "Email provider is not init");
            return;
        }
        // The update carries no values or selection; the call to the backup URI is what starts the
        // backup.
        contentResolver.update(accountDbUri, null, null, null);
        long consumeTime = System.currentTimeMillis() - startTime;
        LogUtils.d(TAG, "backup->consuming: %d ms;", consumeTime);
    }
}

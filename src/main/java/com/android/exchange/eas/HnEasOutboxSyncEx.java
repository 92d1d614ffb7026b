/*
 * Supplies outbox hooks whose getInstance prefers the object HnExtensionUtils.createObj builds for
 * this class, falling back to a plain instance whose methods both return false.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.provider.EmailContent;
import com.hihonor.extemsion.HnExtensionUtils;

import java.io.FileOutputStream;

public class HnEasOutboxSyncEx {
    public static HnEasOutboxSyncEx getInstance() {
        HnEasOutboxSyncEx hnEasOutboxSync = (HnEasOutboxSyncEx) HnExtensionUtils.createObj(HnEasOutboxSyncEx.class);
        if (hnEasOutboxSync != null) {
            return hnEasOutboxSync;
        }
        return new HnEasOutboxSyncEx();
    }

    /**
     * The base version writes nothing to outstream and returns false.
     */
    public boolean writeSmimeMessage(Context context, EmailContent.Message msg, FileOutputStream outstream) {
        return false;
    }

    public boolean isDirty(EmailContent.Message msg) {
        return false;
    }
}

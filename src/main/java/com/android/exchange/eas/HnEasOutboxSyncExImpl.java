/*
 * Overrides the outbox hooks for S/MIME messages: when SmimeUtilities reports the feature enabled
 * and the message is non-null and S/MIME, writeSmimeMessage streams it and isDirty reports true,
 * while every other case returns false.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.emailcommon.utility.EOLConvertingOutputStream;

import java.io.FileOutputStream;

public class HnEasOutboxSyncExImpl extends HnEasOutboxSyncEx {
    private static final String TAG = "HnEasOutboxSyncExImpl";

    @Override
    public boolean writeSmimeMessage(Context context, EmailContent.Message msg, FileOutputStream outstream) {
        if (SmimeUtilities.isHnSmimeEnabled()
                && msg != null && msg.isSmime()) {
            try {
                SmimeUtilities.writeSmimeMessage(context, msg.id,
                        new EOLConvertingOutputStream(outstream));
                return true;
            } catch (MessagingException e) {
                LogUtils.e(TAG, "failed to write smime message");
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean isDirty(EmailContent.Message msg) {
        if (SmimeUtilities.isHnSmimeEnabled()
                && msg != null && msg.isSmime()) {
            return true;
        }
        return false;
    }
}

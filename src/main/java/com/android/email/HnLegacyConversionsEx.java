/*
 * Extension hook for legacy message conversion. getInstance asks HnExtensionUtils.createObj for an
 * object on every call, without caching, and falls back to a plain instance of this class when
 * that yields null. uploadAttachments here does nothing.
 */
package com.android.email;

import android.content.Context;

import com.android.emailcommon.internet.MimeMultipart;
import com.android.emailcommon.provider.EmailContent.Message;
import com.hihonor.extemsion.HnExtensionUtils;

public class HnLegacyConversionsEx {

    private static final String TAG = "HnLegacyConversionsEx";

    public static HnLegacyConversionsEx getInstance() {
        HnLegacyConversionsEx ex = (HnLegacyConversionsEx)HnExtensionUtils.createObj(HnLegacyConversionsEx.class);
        if (ex == null) {
            ex = new HnLegacyConversionsEx();
        }
        return ex;
    }

    public void uploadAttachments(Context context, Message localMessage,
            MimeMultipart mp) {
    }
}

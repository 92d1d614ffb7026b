/*
 * When a date-linkify system property is on, passes the conversation subject to the web client's
 * autolink helper and forwards dialog cancellation to it. Both overrides return silently if the
 * feature is off or any object they need is missing.
 */
package com.android.mail.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.mail.providers.Conversation;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.mail.ui.HnCustAutolinkImpl;

public class HnCustSecureConversationViewFragmentImpl extends HnCustSecureConversationViewFragment {
    private static final String TAG = "HnCustSecureConversationViewFragmentImpl";

    /** 是否支持日期相关的html标签支持 */
    private static final boolean IS_SUPPORT_DATE_LINKIFY = "true".equals(HnUtility.invokeSystemProperties(
            "ro.config.email_date_linkify", "false", "get"));

    @Override
    public void setSubject(AbstractConversationWebViewClient client, Bundle args) {
        if (!IS_SUPPORT_DATE_LINKIFY || client == null || args == null) {
            return;
        }
        // The cast assumes the client's autolink object is an HnCustAutolinkImpl; any other type
        // throws ClassCastException.
        HnCustAutolinkImpl custAutolink = (HnCustAutolinkImpl) client.getCustAutolink();
        if (custAutolink == null) {
            return;
        }
        Parcelable parcelable = args.getParcelable("conversation");
        // The instanceof test also rejects a null or absent "conversation" argument.
        if (!(parcelable instanceof Conversation)) {
            return;
        }
        Conversation conversation = (Conversation) parcelable;
        // A null or empty subject leaves the helper's previously set subject in place.
        if (TextUtils.isEmpty(conversation.subject)) {
            return;
        }
        custAutolink.setSubject(conversation.subject);
    }

    @Override
    public void cancelAlertDialog(AbstractConversationWebViewClient client) {
        if (!IS_SUPPORT_DATE_LINKIFY || client == null) {
            return;
        }
        HnCustAutolinkImpl custAutolink = (HnCustAutolinkImpl) client.getCustAutolink();
        if (custAutolink == null) {
            return;
        }
        custAutolink.cancelAlertDialog();
    }
}

/*
 * Extension point for the compose screen's HTML body handling. getInstance asks HnExtensionUtils
 * for an implementation and otherwise returns this base class, whose methods do nothing and report
 * false. Callers therefore always get a non-null object, and by default the HTML path stays off.
 */
package com.hihonor.email.activity;

import android.app.Activity;
import android.content.Context;

import com.android.emailcommon.provider.EmailContent;
import com.hihonor.extemsion.HnExtensionUtils;
import com.hihonor.mail.compose.EditableWebView;
import com.hihonor.uikit.hwedittext.widget.HwEditText;

/**
 * HnMessageComposeEx
 *
 */
public class HnMessageComposeEx {

    /**
     * Returns the extension implementation, or a default instance.
     *
     * @return HnMessageComposeEx instance
     */
    public static HnMessageComposeEx getInstance() {
        HnMessageComposeEx instance =
                (HnMessageComposeEx) HnExtensionUtils.createObj(HnMessageComposeEx.class);
        // A null from createObj means no implementation was created, so the plain base instance is
        // used instead.
        if (instance == null) {
            instance = new HnMessageComposeEx();
        }
        return instance;
    }

    public boolean isHtmlContentView() {
        return false;
    }

    public boolean isBodyChanged() {
        return false;
    }

    public boolean updateMessage(EmailContent.Message message) {
        return false;
    }

    public void initHtmlContentView(EditableWebView editableWebView) {
    }

    public void setHtmlContentView(HwEditText hwEditText) {
    }

    public boolean showHtmlContent(EmailContent.Message message, boolean isHtml, Context context) {
        return false;
    }

    public void markDraftRead(Activity activity, EmailContent.Message msg) {
    }

    public void getHtmlByJs() {
    }
}

/*
 * HTML-body compose support that acts only while sync-draft is enabled. It holds one
 * EditableWebView and a flag. initHtmlContentView stores the view, then setHtmlContentView sets
 * the flag and swaps the plain edit text for the web view; only after both do showHtmlContent and
 * updateMessage act. showHtmlContent strips script, frame and similar markup and renames event
 * attributes before loading. updateMessage copies the view's HTML back into the message, and
 * isBodyChanged asks the view whether it was edited.
 */
package com.hihonor.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.android.emailcommon.provider.EmailContent;
import com.android.mail.utils.LogUtils;
import com.android.mail.utils.Utils;
import com.hihonor.email.utils.ComposeUtil;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.compose.EditableWebView;
import com.hihonor.uikit.hwedittext.widget.HwEditText;

/**
 *
 * HnMessageComposeExImpl
 *
 */
public class HnMessageComposeExImpl extends HnMessageComposeEx {
    private static final String TAG = "HnMessageComposeExImpl";

    /**
     * Set by initHtmlContentView. It stays null until then, or when sync-draft is off, and most
     * methods return early on null.
     */
    private EditableWebView mMessageHtmlContentView = null;

    /**
     * Becomes true in setHtmlContentView and is never reset in this class.
     */
    private boolean mIsHtmlContent = false;

    /**
     * removeOriginInvalidateCode
     *
     * @param pContent String
     * @return content without script and iframe blocks or other script-capable markup
     */
    private String removeOriginInvalidateCode(String pContent) {
        if (TextUtils.isEmpty(pContent)) {
            return pContent;
        }
        // Case-insensitive, and the lazy [\s\S]*? stops each match at the first closing tag. For
        // example, "a<script>x</script>b<script>y</script>c" becomes "abc". An unclosed tag is
        // removed on its own by the later tag pass.
        String scriptReg = "(?i)<script[\\s\\S]*?</script>";
        String frame = "(?i)<iframe[\\s\\S]*?</iframe>";
        // Removes any remaining open or close tag of these elements, such as an unclosed "<script
        // src=x>" or "<object data=y>". The \b keeps longer names such as "<scripts>" untouched.
        String activeTag = "(?i)</?(script|iframe|frame|frameset|object|embed|applet|base)\\b[^>]*>";
        // Only inside a tag, that is before a ">" with no "<" between; the text keeps its words.
        String eventAttr = "(?i)([\\s/\"'])(on[a-z]+\\s*=)(?=[^<>]*>)";
        String scriptUrl = "(?i)(javascript|vbscript)\\s*:(?=[^<>]*>)";
        // Order matters: whole blocks go first so their inner text is removed with them. Example:
        // "<img src=a onerror=f()>" becomes "<img src=a data-onerror=f()>", and "<a
        // href='javascript:go()'>" becomes "<a href='go()'>".
        return pContent.replaceAll(scriptReg, "").replaceAll(frame, "").replaceAll(activeTag, "")
                .replaceAll(eventAttr, "$1data-$2").replaceAll(scriptUrl, "");
    }

    @Override
    public boolean isHtmlContentView() {
        return mIsHtmlContent;
    }

    @Override
    public boolean isBodyChanged() {
        if (!HnUtility.isSyncDraftEnabled() || mMessageHtmlContentView == null) {
            return false;
        }
        return mMessageHtmlContentView.isHtmlChanged();
    }

    @Override
    public boolean updateMessage(EmailContent.Message message) {
        // Overwrites message.html with the web view's current HTML only when all three conditions
        // hold. A false result leaves the message untouched.
        if (HnUtility.isSyncDraftEnabled() && mIsHtmlContent && mMessageHtmlContentView != null) {
            message.html = mMessageHtmlContentView.getHtml();
            return true;
        }
        return false;
    }

    @Override
    public void initHtmlContentView(EditableWebView editableWebView) {
        if (!HnUtility.isSyncDraftEnabled()) {
            return;
        }
        mMessageHtmlContentView = editableWebView;
    }

    @Override
    public void setHtmlContentView(HwEditText hwEditText) {
        if (HnUtility.isSyncDraftEnabled() && mMessageHtmlContentView != null) {
            mIsHtmlContent = true;
            hwEditText.setVisibility(View.GONE);
            mMessageHtmlContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * showHtmlContent
     *
     * @param message  Message
     * @param isDraft  boolean
     * @param context  Context
     * @return boolean
     */
    @Override
    public boolean showHtmlContent(EmailContent.Message message, boolean isDraft, Context context) {
        if (message == null) {
            LogUtils.info(TAG, "showHtmlContent->message is null and return");
            return false;
        }
        if (!(HnUtility.isSyncDraftEnabled() && mIsHtmlContent)) {
            return false;
        }
        if (mMessageHtmlContentView == null) {
            return false;
        }
        String htmlContent = message.html;
        // Only non-draft content goes through Utils.toHtmlWithBreaks; draft HTML is loaded as
        // stored.
        if (!isDraft) {
            htmlContent = Utils.toHtmlWithBreaks(htmlContent);
        }
        if (htmlContent != null) {
            htmlContent = removeOriginInvalidateCode(htmlContent);
            mMessageHtmlContentView.loadHtmlWithBaseUrl(null, htmlContent, "text/html",
                    "utf-8", null);
        } else {
            return false;
        }
        if (HnUtils.isPlatformSupported() && context != null) {
            Resources resources = context.getResources();
            // The density is turned into a whole percent. For example, density 2.75 gives
            // floor(275.0) = 275, and 1.5 gives 150.
            int screenDensity = (int) Math.floor(resources.getDisplayMetrics().density * 100.0f);
            mMessageHtmlContentView.setInitialScale(screenDensity);
        }
        return true;
    }

    @Override
    public void markDraftRead(Activity activity, EmailContent.Message msg) {
        if (!HnUtility.isSyncDraftEnabled() || activity == null || msg == null) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            LogUtils.info(TAG, "intent is null");
            return;
        }
        String action = intent.getAction();
        // Applies only to drafts opened with the EDIT_DRAFT action that are still unread. flagRead
        // is set on the object before ComposeUtil.markSyncedMessageRead is called.
        if ("com.android.email.intent.action.EDIT_DRAFT".equals(action) && !msg.flagRead) {
            msg.flagRead = true;
            ComposeUtil.markSyncedMessageRead(activity, msg);
        }
    }

    @Override
    public void getHtmlByJs() {
        // Taken together, the two checks mean requestHtmlFromJs runs only when sync-draft is
        // enabled and the web view is set. In every other case nothing happens.
        if (!(HnUtility.isSyncDraftEnabled() || mMessageHtmlContentView == null)) {
            return;
        }
        if (mMessageHtmlContentView != null) {
            mMessageHtmlContentView.requestHtmlFromJs();
        }
    }
}

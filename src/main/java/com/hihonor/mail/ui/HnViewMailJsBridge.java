/*
 * Exposes methods to a conversation WebView's JavaScript, each forwarding to the
 * SecureConversationViewController the base bridge holds as mCallback. Page script can start link
 * processing of the body and read back the linked result, inline image URLs, scale and width. It
 * can also report progress. These calls arrive on a WebView background thread rather than the UI
 * thread, which is why several of them log the thread id.
 */
package com.hihonor.mail.ui;

import android.webkit.JavascriptInterface;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.MailJsBridge;
import com.android.mail.ui.SecureConversationViewController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HnViewMailJsBridge extends MailJsBridge {
    private static final String TAG = "HnViewMailJsBridge";

    private static final Pattern IMG_PATTERN = Pattern.compile("\\.(png|jpg|jpeg|gif|bmp)$",
            Pattern.CASE_INSENSITIVE);

    public HnViewMailJsBridge(SecureConversationViewController callback) {
        super(callback);
    }

    @JavascriptInterface
    public String getLinkedBody() {
        // Returns whatever hyperlink URL the controller currently holds.
        return mCallback.getHyperlinkUrl();
    }

    @JavascriptInterface
    public float getWebviewDensity() {
        LogUtils.d(TAG, "getWebviewDensity->thread id=" + Thread.currentThread().getId());
        return mCallback.getWebViewScale();
    }

    /**
     * Starts hyperlink processing of the given body.
     */
    @JavascriptInterface
    public void linkBody(final String html) {
        LogUtils.d(TAG, "linkBody->thread id=" + Thread.currentThread().getId());
        mCallback.startHyperlinkTask(html);
    }

    @JavascriptInterface
    public String getPendingUpdateInlineImgContentUri(String contentId) {
        LogUtils.d(TAG, "getPendingUpdateInlineImgContentUri->thread id=" + Thread.currentThread().getId()
                + ", cid=" + contentId);
        // The content id passed in from the page goes straight to the controller and is also
        // written to the debug log.
        return mCallback.getInlineImageUrl(contentId);
    }

    @JavascriptInterface
    public int getWebviewWidthInDp() {
        LogUtils.d(TAG, "getWebviewWidthInDp->thread id=" + Thread.currentThread().getId());
        return mCallback.getWebViewWidthInDp();
    }

    @JavascriptInterface
    public int checkImgSrc(String uri) {
        // Returns an int for the script side: 1 when the URI ends in one of the listed image
        // extensions in any letter case, else 0. "a/B.JPG" gives 1, but "a.png?x=1" gives 0
        // because the extension must come last.
        Matcher matcher = IMG_PATTERN.matcher(uri);
        return matcher.find() ? 1 : 0;
    }

    @JavascriptInterface
    public void showImgPromptButton() {
        LogUtils.d(TAG, "showImgPromptButtonIfNeeded->thread id=" + Thread.currentThread().getId());
        mCallback.showImgPromptButton();
    }

    @JavascriptInterface
    public void scalePageToFitScreen(final float scale) {
        LogUtils.d(TAG, "scalePageToFitScreen->thread id=" + Thread.currentThread().getId());
        mCallback.scalePage(scale);
    }

    @JavascriptInterface
    public void setWebviewHeight() {
        // No height arrives from the page; the call only triggers the controller's
        // runOnUiThreadCheck.
        mCallback.runOnUiThreadCheck();
    }

    @JavascriptInterface
    public void notifyReplaceBodyFinished() {
        // Clears the controller's link-processing flag once the page reports that the body
        // replacement is done.
        mCallback.setLinkProcessing(false);
    }
}

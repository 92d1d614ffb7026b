/*
 * Bridge between the page's JavaScript and an editable WebView. Script calls come in on a WebView
 * background thread, so each method that changes the view posts its work with runOnUiThread, and
 * only when the view's context is an Activity. The query methods read the view, theme and
 * resources, or check which screen hosts the view: the signature settings screen or the message
 * compose screen. HtmlContent is the shared state: getHtml stores the page HTML and wakes a thread
 * waiting on that object's monitor, while notifyContentChange and updateRangePosition mark it
 * ready and call its listeners.
 */
package com.hihonor.mail.compose;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.webkit.JavascriptInterface;

import com.android.baseutils.LogUtils;
import com.hihonor.darkmode.TextModeUtils;
import com.hihonor.email.R;
import com.hihonor.email.activity.AccountSettingsSignature;
import com.hihonor.email.activity.MessageCompose;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * webview js调用
 */
public class JavaScriptInterface {

    private static final String TAG = "JavaScriptInterface";

    EditableWebView mWebView;

    final HtmlContent mHtmlContent;

    public JavaScriptInterface(EditableWebView webView, HtmlContent htmlContent) {
        mWebView = webView;
        // Assigns the field under the same HtmlContent monitor that getHtml locks later.
        synchronized (htmlContent) {
            mHtmlContent = htmlContent;
        }
    }

    @JavascriptInterface
    public String getCursorElementId() {
        return mWebView.getContinuityId();
    }

    @JavascriptInterface
    public boolean isWebViewFocus() {
        return mWebView.hasFocus();
    }

    /**
     * Script pushes the page's HTML here. The log records only its length. notify() must run while
     * the monitor is held, or Java throws IllegalMonitorStateException. It wakes a thread blocked
     * in wait() on this same HtmlContent.
     */
    @JavascriptInterface
    public void getHtml(String html) {
        synchronized (mHtmlContent) {
            LogUtils.i(TAG, "getHtml html :" + (html == null ? "null" : html.length())
                    + ", mHtmlContent : " + mHtmlContent);
            mHtmlContent.setHtml(html);
            mHtmlContent.notify();
        }
    }

    @JavascriptInterface
    public boolean isSetCursorPosition() {
        return mWebView.hasContinuityMarker();
    }

    /**
     * Pastes on the UI thread. If the context is not an Activity, nothing happens.
     */
    @JavascriptInterface
    public void excutePaste() {
        Context context = mWebView.getContext();
        if(context instanceof Activity){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.pasteFromClipboard();

                }
            });
        }

    }

    /**
     * Passes type, clickedId and style unchanged to the view on the UI thread. As with paste, a
     * non-Activity context drops the call.
     */
    @JavascriptInterface
    public void updateRichEditStateFinished(int type, int clickedId, String style) {
        if(mWebView.getContext() instanceof Activity){
            ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.notifyRichTextStateChanged(type,clickedId,style);
                }
            });
        }
    }

    /**
     * Horizontal page padding in dp, converted from a dimension resource so the script can lay out
     * to match the native margins.
     */
    @JavascriptInterface
    public int getWebViewLeftRightPadding() {
        return EditableWebViewUtils.dimenToDp(R.dimen.magic_dimens_max_start);
    }

    /**
     * Sets the ready flag before notifying, so listeners already see isReady() as true.
     */
    @JavascriptInterface
    public void notifyContentChange() {
        mHtmlContent.setReady(true);
        mHtmlContent.notifyListeners();
    }

    @JavascriptInterface
    public void showSoftInput() {
        HnUtils.showSoftInput(mWebView.getContext(), mWebView);
    }

    /**
     * True only when the hosting context is the signature settings screen.
     */
    @JavascriptInterface
    public boolean isSettingSignature() {
        boolean ret = false;
        Context context = mWebView.getContext();
        if(context instanceof AccountSettingsSignature){
            ret = true;
        }
        return ret;
    }

    /**
     * Width limit for inserted images, taken from whichever screen hosts the view; 0 when the host
     * is neither screen.
     */
    @JavascriptInterface
    public float getImageMaxWidth() {
        float ret = 0;
        Context context = mWebView.getContext();
        if(context instanceof AccountSettingsSignature){
            ret = ((AccountSettingsSignature) context).getImageMaxWidth();
        }else if(context instanceof MessageCompose){
            ret = ((MessageCompose) context).getImageMaxWidth();
        }
        return ret;
    }

    @JavascriptInterface
    public int getWebViewTopBottomPadding() {
        return EditableWebViewUtils.dimenToDp(R.dimen.padding_s);
    }

    @JavascriptInterface
    public boolean isEditingDraft() {
        boolean ret = false;
        Context context = mWebView.getContext();
        if(context instanceof MessageCompose){
            ret = ((MessageCompose) context).isEditingDraft();
        }
        return ret;
    }

    @JavascriptInterface
    public void setContentLoad() {
        mWebView.clearContinuityMarker();
    }

    /**
     * Scrolls the view so the script's selection or caret rectangle is visible. This can also be
     * the first signal that content is ready.
     */
    @JavascriptInterface
    public void updateRangePosition(final int left, final int top, final int right, final int bottom,
            final boolean isRequestSrcollByRange) {
        if(mWebView.getContext() instanceof Activity){
            ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The script's coordinates are scaled by screen density into view pixels, then
                    // truncated by the int cast. For example, left 10 at density 2.75 becomes
                    // (int) 27.5 = 27.
                    float density = mWebView.getContext().getResources().getDisplayMetrics().density;
                    int dleft = (int)(left * density);
                    int dtop = (int)(top * density);
                    int dright = (int)(right * density);
                    int dbottom = (int)(bottom * density);
                    LogUtils.d(TAG, "updateRangePosition->left: " + dleft
                            + " top: " + dtop + " right: " + dright + " bottom: " + dbottom);

                    // The true argument asks for an immediate scroll rather than an animated one.
                    mWebView.requestRectangleOnScreen(new Rect(dleft, dtop, dright, dbottom), true);

                    // Marks content ready only on a scroll the script requested and only once. The
                    // isReady() check stops listeners from being told again on later scrolls.
                    if(isRequestSrcollByRange && !mHtmlContent.isReady()){
                        mHtmlContent.setReady(true);
                        mHtmlContent.notifyListeners();
                    }

                }
            });
        }
    }

    /**
     * Resolves the theme's colorControlHighlight, reads the color resource it points to from
     * resourceId, and returns it as a hex string for the image selection frame.
     */
    @JavascriptInterface
    public String getImageSelectedFrameColor() {
        Context context = mWebView.getContext();
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorControlHighlight, typedValue, true);
        int color = typedValue.resourceId;
        return TextModeUtils.getColorHex(context, color);
    }

    @JavascriptInterface
    public boolean isUpdateImage() {
        return mWebView.isSignatureMode();
    }

    /**
     * Forwards the image-processing flag to whichever host screen matches. The two checks are
     * independent instanceof tests.
     */
    @JavascriptInterface
    public void setImageProcessStatus(boolean isProcess) {
        Context context = mWebView.getContext();
        if(context instanceof AccountSettingsSignature){
            ((AccountSettingsSignature) context).setUserOperatingImage(isProcess);
        }
        if(context instanceof MessageCompose){
            ((MessageCompose) context).setImageProcessStatus(isProcess);
        }
    }

    /**
     * Same lookup as the frame color, but for colorAccent, which the script uses for the caret.
     */
    @JavascriptInterface
    public String getCursorColor() {
        Context context = mWebView.getContext();
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue, true);
        int color = typedValue.resourceId;
        return TextModeUtils.getColorHex(context, color);
    }
}

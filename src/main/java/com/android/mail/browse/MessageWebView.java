/*
 * Shows a message body in a WebView and tells the enclosing MessageScrollView, through the
 * Touchable flag and the public atTop field, whether it was touched and whether it is scrolled to
 * its top. Every touch sets that flag and goes through a gesture detector whose double tap runs
 * the page's selectAll() script. A left-button mouse drag becomes scrolling by the distance moved.
 * When the width comes within 10% of the expected pane width, a pending re-normalization is run
 * once through the conversation controller. The nested chrome client logs console messages and
 * resolves every alert, confirm and prompt as cancelled.
 */
package com.android.mail.browse;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.SecureConversationViewController;
import com.android.mail.utils.Utils;
import com.hihonor.darkmode.DarkThemeUtils;
import com.hihonor.email.R;
import com.hihonor.work.email.EmailModuleController;

public class MessageWebView extends WebView
        implements MessageScrollView.Touchable {
    private static final String TAG = "MessageWebView";

    /**
     * Read from an integer resource and only handed out by getViewportPx.
     */
    private final int viewportPx;
    private final float density;

    private float y;

    public int minHeight;
    private float x;
    private float lastY;
    private float lastX;

    /**
     * Read by MessageScrollView.isWebViewAtTop on each down; updated on every scroll of this view.
     */
    public boolean atTop = true;

    private SecureConversationViewController conversationController;
    private GestureDetector gestureDetector;
    /**
     * Set by callers and cleared the first time a size change reaches near full width.
     */
    private boolean pendingReNormalize = false;
    private boolean touchEnabled = true;

    public MessageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        viewportPx = resources.getInteger(R.integer.conversation_webview_viewport_px);
        density = resources.getDisplayMetrics().density;
        minHeight = resources.getDimensionPixelSize(R.dimen.min_web_view_height);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                LogUtils.i(TAG, "double click");
                loadUrl("javascript:selectAll()");
                return true;
            }
        });
        DarkThemeUtils.a(context, this);
    }

    /**
     * Set by every onTouchEvent and cleared by the scroll view before each dispatch.
     */
    private boolean touched;

    public String getControllerText() {
        return conversationController.getHyperlinkUrl();
    }

    public float getDensity() {
        return density;
    }

    @Override
    public boolean isTouched() {
        return touched;
    }

    @Override
    public void clearTouched() {
        touched = false;
    }

    @Override
    public void destroy() {
        getSettings().setJavaScriptEnabled(false);

        ViewGroup parent = (ViewGroup)getParent();
        if (parent != null) {
            parent.removeView(this);
        }

        super.destroy();
    }

    public int getViewportPx() {
        return viewportPx;
    }

    /**
     * call this method to get width dp.
     *
     * @param margin set the margin's width.
     * @return width = (view's Width - 2 * margin) / density.
     */
    public int getContentWidthDp(int margin) {
        // Example: width 1080 px, margin 40 and density 2.75 give (1080 - 80) / 2.75, truncated to
        // 363.
        return (int) ((getWidth() - 2 * margin) / density);
    }

    public boolean isReNormalizing() {
        return pendingReNormalize;
    }

    public void setReNormalizePending(boolean needed) {
        pendingReNormalize = needed;
    }

    /**
     * Target is the screen width in px minus both edge gaps, or 60% of it minus the gaps in an
     * unexpanded two-pane layout. Example: 400 dp at density 2.5 is 1000 px, gaps of 40 px give
     * 960, and the 100 px threshold accepts 860 to 1060. It dereferences conversationController,
     * so that has to be set before the first size change.
     */
    private boolean isNearFullWidth(int currentWidth) {
        Resources resources = getResources();
        //webView to conversation_pane gap width
        int edgeGapPx = resources.getDimensionPixelOffset(R.dimen.message_edge_distance) * 2;
        int screenWidthDp = resources.getConfiguration().screenWidthDp;
        int screenWidthPx = (int)(screenWidthDp * density);
        EmailModuleController controller = conversationController.getEmailModuleController();
        int targetWidthPx = screenWidthPx - edgeGapPx;
        if (controller != null && controller.isTwoPaneMode() && !controller.isConversationExpanded()) {
            // two-pane mode: target 60% of the screen width
            targetWidthPx = (int) (screenWidthPx * 0.6f - edgeGapPx);
        }

        int currentTargetDeltaPx = Math.abs(currentWidth - targetWidthPx);

        int threshold = (int)(screenWidthPx * 0.1f);
        return currentTargetDeltaPx <= threshold;
    }

    private void reNormalizePage() {
        // Runs only with a pending request and a controller. The flag is cleared before the
        // controller re-normalizes, so later size changes do nothing until it is set again.
        if (isReNormalizing() && null != conversationController) {
            LogUtils.d(TAG, "performReNormalizePage->invoke callback reNormalizeWebPage");
            Context context = getContext();
            if (context == null || Utils.isPrimaryDisplay(context)) {
                LogUtils.i(TAG, "performReNormalizePage->changeWebViewZoom failed " +
                        "with null context");
            } else {
                conversationController.changeWebViewZoom(context, null);
            }
            setReNormalizePending(false);
            conversationController.reNormalizeWebPage();
        }
    }

    public void setConversationController(final SecureConversationViewController controller) {
        this.conversationController = controller;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        int action = event.getAction();
        // Only drag start and end reach the WebView, and both are reported as handled; all other
        // drag events are refused.
        if (action == DragEvent.ACTION_DRAG_STARTED || action == DragEvent.ACTION_DRAG_ENDED) {
            super.onDragEvent(event);
            return true;
        }
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The WebView still processes the event, but false reports it as not consumed.
        super.onGenericMotionEvent(event);
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        atTop = (getScrollY() <= 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isNearFullWidth(w)) {
            reNormalizePage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch turns touch back on, so a disabled state lasts only until the next touch
        // reaches this method.
        if (!touchEnabled) {
            setTouchEnabled(true);
        }
        touched = true;
        gestureDetector.onTouchEvent(event);
        // Only mouse input with the primary button pressed is turned into scrolling; touch input
        // is left to the WebView.
        if (event.isFromSource(InputDevice.SOURCE_MOUSE)) {
            // left click to press down , trigger scroll event
            if (event.isButtonPressed(MotionEvent.BUTTON_PRIMARY)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = event.getX();
                        y = event.getY();
                        // Scrolls by the distance since the previous event: lastY 300 and y 260
                        // give scrollBy(0, 40), moving 40 px further into the page.
                        scrollBy((int) (lastX - x), (int) (lastY - y));
                        lastX = x;
                        lastY = y;
                    default:
                        break;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    public static class JsResultWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            final String msg = "JS: %s (%s:%d)";
            final String message = consoleMessage.message();
            final String source = consoleMessage.sourceId();
            final int line = consoleMessage.lineNumber();
            // Errors go to the error log, everything else to info, each with message, source and
            // line.
            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                LogUtils.e(TAG, msg, message, source, line);
            } else {
                LogUtils.i(TAG, msg, message, source, line);
            }
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // No dialog is shown: the script's call resolves as cancelled, and true tells the
            // WebView the call was handled.
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsPrompt(
                WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            result.cancel();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtils.d(TAG, "onProgressChanged " + newProgress);
        }
    }
}

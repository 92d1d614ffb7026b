/*
 * Hosts a WebView-based rich text editor for the mail compose and signature screens. It loads an
 * editor page from the app assets and sends formatting commands to page functions through
 * evaluateJavascript or loadUrl. Reading the document back is a round trip: requestHtmlFromJs
 * clears the shared HtmlContent and asks the page to pass its outerHTML to the interface
 * registered as aliasInHtml, and getHtml blocks on that object's monitor until a value arrives.
 * The first time the view gains focus, a worker thread stores the initial html in savedHtml, and
 * later getHtml calls set htmlChanged by comparing against it. Clipboard HTML is cleaned on an
 * AsyncTask before it is inserted at the cursor.
 */
package com.hihonor.mail.compose;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.baseutils.LogUtils;
import com.android.email.mail.internet.EmailHtmlUtil;
import com.android.mail.browse.MessageWebView;
import com.android.mail.utils.HtmlSanitizer;
import com.hihonor.darkmode.DarkThemeUtils;
import com.hihonor.email.activity.AccountSettingsSignature;
import com.hihonor.email.activity.MessageCompose;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Rich text editor web view used for composing mail and editing signatures.
 */
public class EditableWebView extends WebView implements View.OnFocusChangeListener {
    /**
     * buildHead emits one script tag per entry, in this order. This array must stay declared above
     * HEAD_HTML, because static fields initialize top-down and buildHead would otherwise iterate a
     * null array.
     */
    private static final String[] EDITOR_SCRIPT_URLS = {"file:///android_asset/htmleditor/HtmlEditor.js", "file:///android_asset/htmleditor/ImageProcessor.js", "file:///android_asset/htmleditor/ImageScaleController.js", "file:///android_asset/htmleditor/TextFormatManager.js"};

    /**
     * Built once when the class loads and shared by every document that buildHtmlDocument
     * produces.
     */
    private static final String HEAD_HTML = buildHead();

    /**
     * Serves as the lock for all html handoffs. The same instance is given to the
     * JavaScriptInterface, and getHtml waits on its monitor.
     */
    private final HtmlContent htmlContent = new HtmlContent();

    private MessageWebView.JsResultWebChromeClient chromeClient = new MessageWebView.JsResultWebChromeClient();

    /**
     * Id of the anchor element that recordCursorPosition inserts. deleteContinuityElement and
     * clearContinuityMarker set it back to null.
     */
    private String continuityId;

    /**
     * True only when setContinuityId received a non-empty id. If so, onFocusChange skips its
     * cursor script for views that are neither signature nor compose views.
     */
    private boolean hasContinuityMarker;

    /**
     * Nothing shown here resets it to false, so isHtmlReady and isHtmlChanged stay ungated after
     * the first focus gain.
     */
    private boolean focused; // set once the editor has gained focus

    /**
     * Starts true, so focus requests succeed until setWindowFocused(false) is called.
     */
    private boolean windowFocused = true;

    private HandleDragDataCallback dragCallback;

    private RichTextStateChangedCallback richTextCallback;

    private PasteHtmlTextTask pasteTask = null;

    /**
     * Read only when the context is a MessageCompose; in any other context it has no effect.
     */
    private boolean composeMode;

    private boolean signatureMode;

    /**
     * Recomputed on each getHtml call and reported by isHtmlChanged.
     */
    private boolean htmlChanged;

    /**
     * Holds the first getHtml result with contentEditable removed. The worker thread started in
     * onFocusChange writes it.
     */
    String savedHtml; // save the initial html string.

    public EditableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    public void addContentListener(ContentListener contentListener) {
        synchronized (htmlContent) {
            htmlContent.addListener(contentListener);
        }
    }

    /**
     * Needs both a MessageCompose context and composeMode set; signatureMode plays no part here.
     */
    private boolean isMessageComposeView(View view) {
        Context context = view.getContext();
        if (context instanceof MessageCompose) {
            return composeMode;
        }
        return false;
    }

    /**
     * Decided by the context type alone, whatever signatureMode is set to.
     */
    private boolean isSignatureView(View view) {
        if (view.getContext() instanceof AccountSettingsSignature) {
            return true;
        }
        return false;
    }

    /**
     * Removes contentEditable attributes from the body tag.
     *
     * @param text html text
     * @return the html without contentEditable on the body tag, or an empty string if no body tag was found
     */
    private String removeContentEditableTag(String text) {
        // Returning an empty string for both null input and a missing body tag lets getHtml
        // compare either case against savedHtml without a null check.
        String backText = "";
        if (text == null) {
            LogUtils.w("EditableWebView", "removeContentEditableTag---->html is null!");
            return backText;
        }
        // Matches the first opening body tag with all its attributes, in any case and even across
        // line breaks.
        Pattern pattern = Pattern.compile("<\\s*body[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher bodyTagMatcher = pattern.matcher(text);
        if (bodyTagMatcher.find()) {
            String bodyTag = bodyTagMatcher.group();
            // Removes a contentEditable attribute with a true or false value, quoted or not. For
            // example, <body id="a" contentEditable="true"> becomes <body id="a">.
            bodyTag = bodyTag.replaceAll("\\s+(?i)contentEditable\\s*=\\s*\"?(?i)true\"?", "");
            bodyTag = bodyTag.replaceAll("\\s+(?i)contentEditable\\s*=\\s*\"?(?i)false\"?", "");
            // Any earlier identical text would itself have been the first match, so indexOf lands
            // on the matched tag, and only that tag is swapped.
            int idx = text.indexOf(bodyTagMatcher.group());
            backText = text.substring(0, idx) + bodyTag + text.substring(idx + bodyTagMatcher.group().length());
            LogUtils.d("EditableWebView", "removeContentEditableTag");
        }
        return backText;
    }

    /**
     * Asks the page to recompute its formatting state. Most formatting commands and every focus
     * change call this.
     */
    private void updateRichTextState2() {
        loadUrl("javascript:updateRichTextState()");
    }

    /**
     * Wraps the body content of the given html into the editor document.
     */
    private String buildHtmlDocument(String html) {
        // An empty result makes loadHtmlWithBaseUrl skip loading altogether.
        if (TextUtils.isEmpty(html)) {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        buf.append("<html>");
        buf.append(HEAD_HTML);
        buf.append("<body id=\"main\" style=\"padding:0\" onload=\"load()\" dir=\"auto\">");

        // Tags are searched in a lowercased copy, and startIndex is then moved to the '>' that
        // closes the opening body tag.
        String lowercaseBody = html.toLowerCase(Locale.ENGLISH);
        int startIndex = lowercaseBody.indexOf("<body");
        if (startIndex >= 0) {
            startIndex = html.indexOf(">", startIndex);
        }
        int endIndex = lowercaseBody.lastIndexOf("</body>");
        // If there is no body start, no body end, or the end comes before the content would start,
        // the whole input is wrapped. For example, "<p>hi</p>" has no "<body" and is appended as
        // is.
        if (startIndex < 0 || endIndex < 0 || endIndex < startIndex + 1) {
            buf.append(html);
        } else {
            // For "<html><body class=x>Hi</body></html>", startIndex is 19 (the '>') and endIndex
            // is 22, so only "Hi" is kept. The source body attributes are replaced by the editor's
            // own body tag.
            buf.append(getExistingBodyContent(html, startIndex, endIndex)); // append body html string
        }
        buf.append("</body>");
        buf.append("</html>");

        return buf.toString();
    }

    /**
     * Escapes text so it can be placed inside a single-quoted js string.
     */
    public String escapeForJs(String html) {
        // Null and empty input both give an empty string.
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. For example, it's then a newline becomes it\'s\n. Double quotes are
        // left unchanged, which is enough inside single-quoted js strings.
        return html.replace("\\", "\\\\").replace("\'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t").replace("\b", "\\b").replace("\f", "\\f");
    }

    /**
     * Builds the head of the editor document including the editor scripts.
     */
    private static String buildHead() {
        StringBuffer buf = new StringBuffer();
        buf.append("<head>").append("\r\n");
        buf.append("    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">").append("\r\n");
        buf.append("    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no, " + "maximum-scale=1.0\">").append("\r\n");
        buf.append("    <style>blockquote{margin:0; padding: 0 0 0 4px; border-left:1px #ccc solid}</style>");
        for (String scriptUrl : EDITOR_SCRIPT_URLS) {
            buf.append("    <script src=\"").append(scriptUrl).append("\"></script>").append("\r\n");
        }
        buf.append("</head>");

        return buf.toString();
    }

    /**
     * Returns the content between the body start and end tags.
     *
     * @param bodyStartIndex index of the closing bracket of the body start tag
     * @param bodyEndIndex index of the body end tag
     */
    private CharSequence getExistingBodyContent(final String html, int bodyStartIndex, int bodyEndIndex) {
        CharSequence existingBodyContent;
        try {
            // Starts after the '>' of the opening tag and stops before </body>; an out-of-range
            // index falls back to an empty body.
            existingBodyContent = html.subSequence(bodyStartIndex + 1, bodyEndIndex);
        } catch (StringIndexOutOfBoundsException e) {
            LogUtils.w("EditableWebView", "getExistingBodyContent StringIndexOutOfBoundsException");
            existingBodyContent = "";
        }
        return existingBodyContent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        setSoundEffectsEnabled(false);
        WebSettings webViewSettings = getSettings();
        // JavaScript is enabled here because the editor template and its scripts depend on it, and
        // so does the aliasInHtml bridge that getHtml relies on.
        webViewSettings.setJavaScriptEnabled(true);
        synchronized (htmlContent) {
            // The name aliasInHtml must match the one used in the script that requestHtmlFromJs
            // loads.
            addJavascriptInterface(new JavaScriptInterface(this, htmlContent), "aliasInHtml");
        }
        // block all navigation inside the editor
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps a tapped link from replacing the editor page.
                return true;
            }
        });
        DarkThemeUtils.applyDarkTheme(getContext(), this);
        String url = "file:///android_asset/htmleditor/EditorTemplate.html";
        // The editor template loads here, so a later loadHtmlWithBaseUrl or setHtmlContent call
        // replaces it.
        loadUrl(url);
        setWebChromeClient(chromeClient);
        setOnFocusChangeListener(this);
        getSettings().setSavePassword(false);
        // Drops any interfaces registered under these three names, so among them only aliasInHtml
        // stays visible to page script.
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        removeJavascriptInterface("searchBoxJavaBridge_");
    }

    final void insertHtmlAtCursor(String text) {
        // The text is escaped so it fits inside the single-quoted first argument. The position is
        // passed as the quoted string 'InsertionPosition.INSERT_AT_CURSOR'.
        String script = "javascript:" + "insertContentForPasting" + "('" + escapeForJs(text) + "','" + "InsertionPosition.INSERT_AT_CURSOR" + "');";
        evaluateJavascript(script, null);
    }

    /**
     * Sets contentEditable=true on the body tag, or wraps the text into the editor template if it has no body tag.
     */
    private String insertContentEditableTag(String text) {
        // Stays empty when rewriting the tag throws, so the caller then loads an empty document.
        String backText = "";
        Pattern pattern = Pattern.compile("<\\s*body[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher bodyTagMatcher = pattern.matcher(text);
        if (bodyTagMatcher.find()) {
            String bodyTag = bodyTagMatcher.group();
            bodyTag = bodyTag.replaceAll("\\s+(?i)contentEditable\\s*=\\s*\"?(?i)true\"?", "");
            bodyTag = bodyTag.replaceAll("\\s+(?i)contentEditable\\s*=\\s*\"?(?i)false\"?", "");
            String bodyTagReplace = "insetContentEditableTag->replace bodyTagContent failed, Exception ex: ";
            try {
                // The tag was matched case-insensitively, and its "body" name is rewritten in any
                // case.
                bodyTag = bodyTag.replaceFirst("(?i)(body)", "$1 contentEditable=true");
                int idx = text.indexOf(bodyTagMatcher.group());
                backText = text.substring(0, idx) + bodyTag + text.substring(idx + bodyTagMatcher.group().length());
            } catch (PatternSyntaxException ex) {
                bodyTagReplace = "insetContentEditableTag->replace html failed, PatternSyntaxException ex: ";
                LogUtils.e("EditableWebView", bodyTagReplace, ex);
            } catch (Exception ex) {
                LogUtils.e("EditableWebView", bodyTagReplace, ex);
            }
        } else {
            // Input without a body tag is placed inside the asset editor template.
            backText = EditableWebViewUtils.buildEditorHtml(getContext(), text);
        }
        return backText;
    }

    /**
     * Whether the editor has gained focus and the html content is ready.
     */
    public boolean isHtmlReady() {
        synchronized (htmlContent) {
            // The ready flag is cleared by setHtmlReady, so this stays false after that call until
            // the flag is set again.
            return focused && htmlContent.isReady();
        }
    }

    public boolean isHtmlChanged() {
        // Before the first focus gain this reports false. After it, the value reflects the most
        // recent getHtml call.
        if (focused) {
            return htmlChanged;
        }
        return false;
    }

    public boolean hasContinuityMarker() {
        return hasContinuityMarker;
    }

    public boolean isSignatureMode() {
        return signatureMode;
    }

    public void italic() {
        evaluateJavascript("javascript:command('italic')", null);
        updateRichTextState2();
    }

    public void setHtmlContent(String htmlContent) {
        // Unlike loadHtmlWithBaseUrl, this keeps the caller's own document and marks its body
        // editable, and loads it with a null base URL.
        String html = insertContentEditableTag(htmlContent);
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /**
     * Loads the given html wrapped into the editor document.
     */
    public final void loadHtmlWithBaseUrl(String basePath, String text, String mimeType, String encoding, String historyUrl) {
        // text can be empty
        if (!TextUtils.isEmpty(text)) {
            // Only the body content of text is kept, inside the editor head and body built by
            // buildHtmlDocument.
            String html = buildHtmlDocument(text);
            // html can be empty
            if (!TextUtils.isEmpty(html)) {
                loadDataWithBaseURL(basePath, html, mimeType, encoding, historyUrl);
            }
        }
    }

    public void clearContinuityMarker() {
        // Clears only the Java-side state; unlike deleteContinuityElement, it leaves the anchor in
        // the page.
        if (hasContinuityMarker) {
            continuityId = null;
            hasContinuityMarker = false;
        }
    }

    public void redo() {
        evaluateJavascript("javascript:command('redo')", null);
        updateRichTextState2();
    }

    public void undo() {
        evaluateJavascript("javascript:command('undo')", null);
        updateRichTextState2();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling with true makes AsyncTask skip onPostExecute, so no paste reaches a detached
        // view.
        if (pasteTask != null) {
            pasteTask.cancel(true);
        }
    }

    public void outdent() {
        // No updateRichTextState2 call follows this command, unlike most formatting commands.
        evaluateJavascript("javascript:command('outdent')", null);
    }

    /**
     * Pastes the primary clip at the cursor position.
     */
    public void pasteFromClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipdata = clipboardManager.getPrimaryClip();
        if (clipdata == null) {
            LogUtils.w("EditableWebView", "paste: there is no clipdata!");
            return;
        }
        // Only the first clip item is used.
        ClipData.Item item = clipdata.getItemAt(0);
        if (item == null) {
            return;
        }
        // HTML is preferred over plain text when the item has both.
        CharSequence html = item.getHtmlText();
        CharSequence text = item.getText();
        // html clips are sanitized in the background
        if (html != null) {
            pasteTask = new PasteHtmlTextTask(this, html.toString());
            pasteTask.execute();
        } else if (text != null){
            // Plain text is HTML-escaped and wrapped in a div, then inserted right away on this
            // thread.
            String insertHtml = "<div>" + EmailHtmlUtil.escapeForHtml(text.toString()) + "</div>";
            insertHtmlAtCursor(insertHtml);
        }else {
            LogUtils.w("EditableWebView", "paste: text is empty!");
        }
    }

    /**
     * Inserts a marker element at the cursor position.
     *
     * @return id of the marker element
     */
    public String recordCursorPosition() {
        LogUtils.i("EditableWebView", "recordCursorPosition");
        // The id is "continuity" followed by the current millisecond count.
        continuityId = "continuity" + System.currentTimeMillis();
        String tag = "<a id=\"" + continuityId + "\" class=\"continuity\">-</a>";
        // The tag contains no single quotes or backslashes, so it goes into the single-quoted
        // argument without escapeForJs.
        String script = "javascript:" + "insertContentForPasting" + "('" + tag + "','" + "InsertionPosition.INSERT_AT_CURSOR" + "');";
        evaluateJavascript(script, null);
        // The caller can later pass this id to setContinuityId, so focus handling knows a marker
        // exists.
        return continuityId;
    }

    public void removeContentListener(ContentListener contentListener) {
        synchronized (htmlContent) {
            htmlContent.removeListener(contentListener);
        }
    }

    /**
     * Marks the html content as not ready.
     */
    public void setHtmlReady() {
        synchronized (htmlContent) {
            htmlContent.setReady(false);
        }
    }

    public void setContinuityId(String continuityId) {
        this.continuityId = continuityId;
        // Null and empty ids both mean that there is no marker.
        hasContinuityMarker = !TextUtils.isEmpty(continuityId);
    }

    public void setComposeMode(boolean composeMode) {
        this.composeMode = composeMode;
    }

    public void setSignatureMode(boolean signatureMode) {
        this.signatureMode = signatureMode;
    }

    public void setWindowFocused(boolean windowFocused) {
        this.windowFocused = windowFocused;
    }

    public void underline() {
        evaluateJavascript("javascript:command('underline')", null);
        updateRichTextState2();
    }

    public void notifyRichTextStateChanged(int boldState, int italicState, String linkState) {
        if (richTextCallback != null) {
            richTextCallback.onRichTextStateChanged(boldState, italicState, linkState);
        }
    }

    @Override
    public void destroy() {
        // JavaScript is disabled and the view is removed from its parent before super.destroy
        // releases the WebView.
        getSettings().setJavaScriptEnabled(false);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        dragCallback = null;
        super.destroy();
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // The result of super is ignored; returning true keeps drag events coming to this view.
        super.onDragEvent(event);
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_LOCATION:
                if (dragCallback != null) {
                    dragCallback.onDragLocation(event, this);
                }
                break;

            case DragEvent.ACTION_DROP:
                if (dragCallback != null) {
                    // Drops reach the callback only while one is set; destroy clears it.
                    dragCallback.onDrop(event);
                }
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        super.onGenericMotionEvent(event);
        // Always reports the event as unhandled after super has processed it.
        return false;
    }

    public void setDragDataCallback(HandleDragDataCallback dragCallback) {
        this.dragCallback = dragCallback;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Don't allow vertical scrolling.
        deltaY = 0;
        // Along with deltaY, scrollY is passed as 0, so super never moves vertically. Horizontal
        // deltas pass through unchanged.
        scrollY = 0;
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * This blocks the calling thread. onFocusChange calls it from its own thread, and
     * requestHtmlFromJs should run first so that a fresh value is awaited instead of an old one
     * being returned.
     */
    public String getHtml() {
        String htmlText;
        synchronized (htmlContent) {
            // wait once for the js interface to deliver the html, retrying only on exceptions
            while (htmlContent.getHtml() == null) {
                try {
                    LogUtils.i("EditableWebView", "mHtmlContent wait : " + htmlContent);
                    // Waiting releases the lock on htmlContent, so the bridge can store the html
                    // while this thread is blocked.
                    htmlContent.wait();
                    break;
                } catch (InterruptedException e) {
                    LogUtils.e("EditableWebView", "getHtml-->InterruptedException" + e.toString());
                } catch (Exception e) {
                    LogUtils.e("EditableWebView", "getHtml Unknown exception");
                }
            }

            // The loop breaks after one wakeup, so this can still be null. removeContentEditableTag
            // then returns an empty string, which htmlChanged compares against.
            htmlText = htmlContent.getHtml();
        }
        // Both sides have contentEditable removed, because savedHtml was produced by this same
        // method.
        htmlChanged = !TextUtils.equals(savedHtml, removeContentEditableTag(htmlText));
        return removeContentEditableTag(htmlText);
    }

    @Override
    public void onFocusChange(View view, boolean isHasFocus) {
        LogUtils.i("EditableWebView", "onFocusChange isHasFocus = [" + isHasFocus);
        if (!isHasFocus) {
            return;
        }
        // Set before the html request, so isHtmlReady and isHtmlChanged begin to take effect from
        // this focus gain.
        focused = true;
        // Clears the stored html and asks the page for a new copy. The thread below then waits for
        // that copy instead of reading an old one.
        requestHtmlFromJs();

        // remember the initial html once
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the first capture stores savedHtml. Removing the listener afterwards stops
                // later focus gains from running this method.
                if (savedHtml == null) {
                    savedHtml = getHtml();
                    setOnFocusChangeListener(null); // release the listener.
                }
            }
        }).start();

        String script;
        // Signature views are checked first, so a signature context gets the body-end script even
        // when composeMode is set.
        if (isSignatureView(view)) {
            script = "javascript:setCursorAtBodyEndIfNeed()";
        } else if (isMessageComposeView(view)) {
            script = "javascript:setCursorAtMessageContentEnd()";
        } else {
            // the cursor is placed at the continuity marker after loading
            if (hasContinuityMarker) {
                LogUtils.i("EditableWebView", "set cursor after load");
                return;
            }
            script = "javascript:setCursorAtBodyBeginIfNeed(false)";
        }
        loadUrl(script);
    }

    public void requestHtmlFromJs() {
        synchronized (htmlContent) {
            // Clearing first makes getHtml wait for the reply to this request. The page script
            // passes document.documentElement.outerHTML to the bridge's getHtml method.
            htmlContent.setHtml(null);
            loadUrl("javascript:window." + "aliasInHtml" + ".getHtml(document.documentElement.outerHTML);");
        }
    }

    @Override
    protected void onFocusChanged(boolean isFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(isFocus, direction, previouslyFocusedRect);
        LogUtils.i("EditableWebView", "onFocusChanged isFocus = [" + isFocus + "], " + "this = " + this);
        if (isFocus) {
            if (richTextCallback != null) {
                richTextCallback.onFocusStateChanged(true);
            }
        } else {
            if (richTextCallback != null) {
                richTextCallback.onFocusStateChanged(false);
            }
        }
        // Runs on both focus gain and focus loss, after the callback has been told.
        updateRichTextState2();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Refuses focus while setWindowFocused(false) is in effect.
        if (!windowFocused) {
            LogUtils.w("EditableWebView", "current window is not focus, could not request focus");
            return false;
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    public void setRichTextStateChangedCallback(RichTextStateChangedCallback richTextCallback) {
        this.richTextCallback = richTextCallback;
    }

    public void indent() {
        evaluateJavascript("javascript:command('indent')", null);
    }

    public void insertNumberedList() {
        evaluateJavascript("javascript:command('insertOrderedList')", null);
        updateRichTextState2();
    }

    public void insertBulletList() {
        evaluateJavascript("javascript:command('insertUnorderedList')", null);
        updateRichTextState2();
    }

    public void setFontSize2(int size) {
        // The size is passed as a quoted string argument, and no state refresh follows.
        evaluateJavascript("javascript:setFontSize('" + size + "');", null);
    }

    public void setForeColor2(String color) {
        // The color is placed unescaped inside single quotes.
        evaluateJavascript("javascript:setForeColor('" + color + "');", null);
    }

    public void alignCenter() {
        evaluateJavascript("javascript:command('justifyCenter')", null);
        updateRichTextState2();
    }

    public void alignLeft() {
        evaluateJavascript("javascript:command('justifyLeft')", null);
        updateRichTextState2();
    }

    public void alignRight() {
        evaluateJavascript("javascript:command('justifyRight')", null);
        updateRichTextState2();
    }

    public void bold() {
        evaluateJavascript("javascript:command('bold')", null);
        updateRichTextState2();
    }

    /**
     * Removes the continuity marker element from the document.
     */
    public void deleteContinuityElement() {
        // Removes the anchor from the page and forgets its id, but leaves hasContinuityMarker as
        // it was.
        if (!TextUtils.isEmpty(continuityId)) {
            loadUrl("javascript:deleteElement('" + continuityId + "')");
            continuityId = null;
        }
    }

    public String getContinuityId() {
        return continuityId;
    }

    /**
     * Drag callbacks.
     */
    public interface HandleDragDataCallback {
        /**
         * Called on ACTION_DROP.
         *
         * @param ev the drag event
         */
        void onDrop(DragEvent ev);

        /**
         * Called on ACTION_DRAG_LOCATION.
         *
         * @param ev the drag event
         * @param webview the web view receiving the event
         */
        void onDragLocation(DragEvent ev, EditableWebView webview);
    }

    /**
     * onFocusStateChanged is called from onFocusChanged with the new focus state, and
     * onRichTextStateChanged receives the states passed to notifyRichTextStateChanged.
     */
    public interface RichTextStateChangedCallback {
        void onFocusStateChanged(boolean isFocus);

        void onRichTextStateChanged(int boldState, int italicState, String linkState);
    }

    /**
     * paste html text task
     */
    static class PasteHtmlTextTask extends AsyncTask<Void, Void, String> {
        /**
         * The task holds this view until it finishes; onDetachedFromWindow cancels it.
         */
        final EditableWebView webView;
        String html;

        PasteHtmlTextTask(EditableWebView view, String html) {
            webView = view;
            this.html = html;
        }

        /**
         * Runs on a background thread. Line-height declarations are removed first, so
         * "line-height: 1.5;" and "line-height:20px" both disappear, and the rest then goes
         * through HtmlSanitizer.
         */
        @Override
        protected String doInBackground(Void... voids) {
            // strip line-height declarations before sanitizing
            html = html.replaceAll("(?i)(?:(l|L)(i|I)(n|N)(e|E))(-)(h|H)(e|E)(i|I)(g|G)(h|H)(t|T)[\\s]*[\\=\\:]"
                    + "[\\s]*([a-zA-Z]+|[0-9]+([a-zA-Z]+|%)|[0-9]+((.)[0-9]+|))[;\\s]?", "");
            return HtmlSanitizer.sanitizeHtml(html);
        }

        @Override
        protected void onPostExecute(String sanitized) {
            super.onPostExecute(sanitized);
            // AsyncTask runs this on the UI thread, and the cleaned html is escaped and inserted
            // at the cursor.
            webView.insertHtmlAtCursor(sanitized);
        }
    }
}

package com.android.mail.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.android.mail.providers.Message;

/**
 * Builds the HTML page a conversation is shown in: {@link #startConversation} opens it,
 * {@link #appendMessageHtml} adds one message body in a block whose id is
 * {@link #getMessageDomId}, and {@link #endConversation} closes it with the page settings and the
 * small script the conversation view calls ({@code unblockImages}, {@code updateInlineImgToLocal},
 * {@code linkBodyFinished}, {@code resizePageWhenOrientationChanged}, {@code selectAll}) or is called
 * from ({@code mail.onContentReady}, and {@code mail.showImgPromptButton} for network pictures that
 * are not allowed).
 */
public class HtmlConversationTemplates {
    /**
     * The page being built, one for each thread: the view builds a long body's page on a pool
     * thread (SecureConversationViewController.renderMessage) while its own thread may build another.
     */
    private final ThreadLocal<StringBuilder> pages = ThreadLocal.withInitial(StringBuilder::new);
    private final ThreadLocal<Boolean> inConversation = ThreadLocal.withInitial(() -> false);

    /** context is the activity the page is shown in; the page needs nothing from it yet. */
    public HtmlConversationTemplates(Context context) {
    }

    /** The id of the HTML block that holds message's body. */
    public String getMessageDomId(Message message) {
        return "m" + message.id;
    }

    /**
     * Starts a page for a view viewportPx pixels wide, with sideMarginPx on each side and
     * conversationHeaderHeightPx of room above the first message.
     */
    public void startConversation(int viewportPx, int sideMarginPx, int conversationHeaderHeightPx) {
        StringBuilder builder = pages.get();
        builder.setLength(0);
        inConversation.set(true);
        builder.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<style>body{margin:0 ").append(sideMarginPx).append("px;word-wrap:break-word;}")
                .append(".mail-message-content{overflow-x:auto;}img{max-width:100%;height:auto;}</style>")
                .append("</head><body><div id=\"conversation-header\" style=\"height:")
                .append(conversationHeaderHeightPx).append("px\"></div>");
    }

    /**
     * Adds message's body: its HTML, or its plain text escaped with line breaks kept.
     * messageHeaderHeightPx and messageFooterHeightPx leave room for the native header and footer.
     */
    public void appendMessageHtml(Message message, boolean isExpanded, boolean isHnConversationMode,
            int messageHeaderHeightPx, int messageFooterHeightPx) {
        if (!inConversation.get()) {
            throw new IllegalStateException("appendMessageHtml outside a conversation");
        }
        StringBuilder builder = pages.get();
        String body;
        if (!TextUtils.isEmpty(message.bodyHtml)) {
            body = message.bodyHtml;
        } else if (!TextUtils.isEmpty(message.bodyText)) {
            body = Html.escapeHtml(message.bodyText).replace("\n", "<br>");
        } else {
            body = "";
        }
        builder.append("<div class=\"mail-message").append(isExpanded ? " expanded" : "")
                .append("\" style=\"padding-top:").append(messageHeaderHeightPx)
                .append("px;padding-bottom:").append(messageFooterHeightPx).append("px\">")
                .append("<div id=\"").append(getMessageDomId(message))
                .append("\" class=\"mail-message-content\">").append(body).append("</div></div>");
    }

    /**
     * Ends the page and returns it. docBaseUri is the page's base and conversationBaseUri the
     * base of relative links in the mail; viewportPx and webViewWidthDp size the page;
     * allowNetworkImages, overviewMode (fit wide mail to the screen), applyTransforms, rtl,
     * enableContentReadySignal and wideLayout set how it is shown.
     */
    public String endConversation(int conversationFooterHeightPx, String docBaseUri, String conversationBaseUri,
            int viewportPx, int webViewWidthDp, boolean allowNetworkImages, boolean overviewMode,
            boolean applyTransforms, boolean rtl, boolean enableContentReadySignal, boolean wideLayout) {
        if (!inConversation.get()) {
            throw new IllegalStateException("endConversation outside a conversation");
        }
        inConversation.set(false);
        StringBuilder builder = pages.get();
        builder.append("<div id=\"conversation-footer\" style=\"height:").append(conversationFooterHeightPx)
                .append("px\"></div><script>")
                .append("var DOC_BASE_URI=").append(jsString(docBaseUri)).append(";")
                .append("var CONVERSATION_BASE_URI=").append(jsString(conversationBaseUri)).append(";")
                .append("var WEBVIEW_WIDTH=").append(webViewWidthDp).append(";")
                .append("var ALLOW_NETWORK_IMAGES=").append(allowNetworkImages).append(";")
                .append("var OVERVIEW_MODE=").append(overviewMode).append(";")
                .append("var APPLY_TRANSFORMS=").append(applyTransforms).append(";")
                .append("var WIDE_LAYOUT=").append(wideLayout).append(";")
                .append("function unblockImages(ids){for(var i=0;i<ids.length;i++){")
                .append("var el=document.getElementById(ids[i]);if(!el){continue;}")
                .append("var imgs=el.getElementsByTagName('img');")
                .append("for(var j=0;j<imgs.length;j++){var s=imgs[j].src;imgs[j].src='';imgs[j].src=s;}}}")
                // inline images whose attachment has been saved show the local copy
                .append("function updateInlineImgToLocal(){var imgs=document.getElementsByTagName('img');")
                .append("for(var i=0;i<imgs.length;i++){var src=imgs[i].getAttribute('src')||'';")
                .append("if(src.indexOf('cid:')!=0){continue;}")
                .append("var uri=mail.getPendingUpdateInlineImgContentUri(src.substring(4));if(uri){imgs[i].src=uri;}}}")
                // the body with links added (mail.linkBody) replaces the shown one
                .append("function linkBodyFinished(){var body=mail.getLinkedBody();")
                .append("var el=document.querySelector('.mail-message-content');")
                .append("if(el&&body){el.innerHTML=body;}mail.notifyReplaceBodyFinished();}")
                // after a rotation the page is fitted to the view's new width again
                .append("function resizePageWhenOrientationChanged(){var width=mail.getWebviewWidthInDp();")
                .append("var content=document.body.scrollWidth;")
                .append("mail.scalePageToFitScreen(mail.getWebviewDensity()*(content>width&&width>0?width/content:1));")
                .append("mail.setWebviewHeight();}")
                .append("function selectAll(){window.getSelection().selectAllChildren(document.body);}")
                // pictures from the network that are held back ask for the header's "Show images" button
                .append("if(!ALLOW_NETWORK_IMAGES){window.addEventListener('load',function(){")
                .append("var imgs=document.getElementsByTagName('img');for(var i=0;i<imgs.length;i++){")
                .append("if(/^https?:/i.test(imgs[i].getAttribute('src')||'')){mail.showImgPromptButton();break;}}});}");
        if (enableContentReadySignal) {
            builder.append("window.addEventListener('load',function(){")
                    .append("if(window.mail&&window.mail.onContentReady){window.mail.onContentReady();}});");
        }
        builder.append("</script></body></html>");
        String head = "<meta name=\"viewport\" content=\"width=" + (overviewMode ? "device-width" : viewportPx + "px")
                + ",initial-scale=1\">";
        String page = builder.toString().replaceFirst("<head>", "<head>" + head
                + (rtl ? "<style>body{direction:rtl;}</style>" : ""));
        builder.setLength(0);
        return page;
    }

    private static String jsString(String value) {
        if (value == null) {
            return "null";
        }
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'";
    }
}

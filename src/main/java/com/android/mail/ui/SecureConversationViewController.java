/*
 * Drives a single-message detail screen: it inflates the layout, sets up a JavaScript-enabled
 * WebView inside a MessageScrollView with header, footer and toolbar views, and renders a
 * ConversationMessage into it. The hosting fragment supplies context, handlers, account data and
 * URIs through the callbacks object. The calls must come in order: onCreateView builds the views,
 * onActivityCreated creates the HTML templates and date builder, settles the MDM HTML policy and
 * starts the message loader, and onDestroyView destroys the WebView and cancels background tasks.
 * renderMessage produces HTML, or escaped text when HTML is prohibited, and hands it to
 * renderMessageBody, which loads the WebView and binds the header and either a footer or a
 * load-more view. Page scaling alternates between updateWebViewSize and a delayed
 * freezeWebViewHeight, with currentScale and savedScale deciding whether zoom stays enabled.
 */
package com.android.mail.ui;

import com.android.mail.browse.MessageAttachmentBar$Callback;
import com.hihonor.mail.ui.HyperlinkAsyncTask$Callback;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.email.mail.internet.EmailHtmlUtil;
import com.android.mail.FormattedDateBuilder;
import com.android.mail.browse.AttachmentActionHandler;
import com.android.mail.browse.ConversationMessage;
import com.android.mail.browse.ConversationPager;
import com.android.mail.browse.ConversationPagerAdapter;
import com.android.mail.browse.EmlViewerActivity;
import com.android.mail.browse.MessageAttachmentBar;
import com.android.mail.browse.MessageFooterView;
import com.android.mail.browse.MessageHeaderItem;
import com.android.mail.browse.MessageHeaderView;
import com.android.mail.browse.MessageScrollView;
import com.android.mail.browse.MessageWebView;
import com.android.mail.print.PrintUtils;
import com.android.mail.providers.Account;
import com.android.mail.providers.Attachment;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.ConversationInfo;
import com.android.mail.providers.Folder;
import com.android.mail.providers.MailAppProvider;
import com.android.mail.providers.Message;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.PermissionUtils;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.FetchMessageUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailmdm.MdmPolicyManager;
import com.hihonor.mail.providers.UiVipMember;
import com.hihonor.mail.ui.AbstractLoadMoreController;
import com.hihonor.mail.ui.HnViewMailJsBridge;
import com.hihonor.mail.ui.HyperlinkAsyncTask;
import com.hihonor.mail.ui.LoadMoreControllerFactory;
import com.hihonor.mail.ui.MessageLoadMoreView;
import com.hihonor.mail.ui.MessageWebViewListener;
import com.hihonor.mail.ui.UiVipMemberAsyncTask;
import com.hihonor.mail.utils.AttachmentOperationUtils;
import com.hihonor.mail.utils.CommonHelper;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.hihonor.work.email.EmailModuleController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 增强型会话详情控制器
 */

public class SecureConversationViewController implements
        MessageHeaderView.MessageHeaderViewCallbacks, HyperlinkAsyncTask$Callback, View.OnFocusChangeListener, MessageAttachmentBar$Callback, UiVipMemberAsyncTask.Callback {
    /**
     * Tag for this class's log lines; the VIP observer logs under its own tag.
     */
    private static final String LOG_TAG = "SecConverViewControl";
    /** 系统版本是否为5.0及以上 */
    static final boolean isLollipopOrLater = HnUtils.isAboveLollipop();

    /**
     * Whether network images may load. It is computed once in onCreateView from the global
     * image-load setting and the fragment's visibility, and is not recomputed when visibility
     * changes later. buildMessageHtml receives it, and renderMessageBody uses it to lift the
     * network-image block.
     */
    boolean isImageAllowed;
    /**
     * Set once in onCreateView. It selects the multi-window layout, the tablet rule in
     * updateToolBarVisibility and the extra WebView bottom margin.
     */
    private boolean isTabletLayout;
    /** 标示如果当前视图为overview模式，则此值为true */
    private boolean isOverviewMode = true;
    /** WebView的宽度 */
    private int savedWebViewWidth = 0;
    /** 当前webview的密度值,通过webview.getDensity()获取 */
    private float currentScale;
    /** 上次保存的scale值 */
    private float savedScale;
    /** 执行后台html消息体render任务 */
    private AsyncTask<Void, Void, String> renderTask = null;
    /** 执行后台纯文本消息体任务 */
    private AsyncTask<Void, Void, String> plainTextTask = null;
    /** webview的index，固定为0 */
    private int webViewIndex;

    /**
     * True from the end of onCreateView until onDestroyView. Background tasks, posted runnables
     * and the freeze handler check it, so they touch no views once teardown has started.
     */
    boolean isViewAlive;

    /**
     * Result of the last VIP lookup for the sender; null when no member was found.
     */
    private Uri vipMemberUri;
    /**
     * Always equals vipMemberUri != null; it is pushed to the callbacks in onResult.
     */
    private boolean hasVipMember;
    /**
     * Message currently shown. renderMessage replaces it only after comparing it with the new one,
     * to decide whether the body must be reloaded.
     */
    ConversationMessage message;
    /**
     * Set to null in onDestroyView after destroy, so methods that can run later test it before
     * use.
     */
    MessageWebView webView;
    MessageHeaderView headerView;
    /** the simple controller for pad view */
    private ContactViewControllerForPad contactController;
    private View rootView;
    private LayoutInflater inflater;
    private ConversationViewProgressController progressController;
    private HtmlConversationTemplates htmlTemplates;
    private FormattedDateBuilder dateBuilder;
    /** MDM管控下是否允许显示HTML邮件 true:允许; false:不允许 */
    private boolean allowHtml = true;
    /**
     * Registered on the WebView under the JavaScript name mail in onCreateView, so page scripts
     * can reach it as window.mail.
     */
    private MailJsBridge jsBridge;
    /** 滚动区域 */
    private MessageScrollView scrollView;
    private HwScrollbarView scrollbarView;
    private MessageFooterView footerView;
    /** Callbacks from parent. */
    final SecureConversationViewControllerCallbacks callbacks;
    /**
     * Found or inflated in initLoadMore. It stays null for a view that never needed load-more, and
     * isLoadMoreVisible and updateLoadMoreMargin rely on that.
     */
    private MessageLoadMoreView loadMoreView;
    /**
     * Created on each render in renderMessageBody for messages that isLoadMoreNeeded accepts.
     * destroyLoadMore destroys it before a replacement is made and on teardown.
     */
    private AbstractLoadMoreController loadMoreController;
    /**
     * Obtained from the callbacks in the constructor. It takes part in view creation, rendering
     * and the certificate menu, and its renderBody result decides whether renderMessageBody loads
     * the body at all.
     */
    private HnSecureConversationViewControllerEx extension;
    /**
     * At most one lookup is active at a time, because startFindVipMember cancels the previous task
     * before it starts a new one.
     */
    private UiVipMemberAsyncTask vipMemberTask;
    /** vip会员监听者. */
    private ContentObserver vipMemberObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The lookup runs again only while the hosting fragment is a
            // SecureConversationViewFragment. It uses the sender address the header currently
            // shows as its subtitle.
            if (!(SecureConversationViewController.this.callbacks.getFragment() instanceof SecureConversationViewFragment)) {
                LogUtils.w("VipMemberObserver", "onChange->fragment is wrong");
                return;
            }
            startFindVipMember(headerView.getSubtitle());
            super.onChange(selfChange, uri);
        }
    };

    /**
     * Set by the footer through the attachment callback. It controls the visibility of the
     * reply-with-attachment menu items in updateMenuItems.
     */
    private boolean hasAttWithoutInline;
    /** webview字体大小 */
    private int webViewFontSize = 100;
    /** 内嵌图片与url的映射 */
    private HashMap<String,String> inlineImageMap = new HashMap<String,String>();
    /** inline附件，key为附件uri中的id */
    private HashMap<Long, Attachment> inlineAttachments = new HashMap<Long, Attachment>();
    /** inline附件对应的handler, key为附件uri中的id */
    private HashMap<Long, AttachmentActionHandler> attachmentHandlers = new HashMap<Long, AttachmentActionHandler>();
    /** 判断是否有未拦截的附件,true为有 */
    private boolean hasUnblockedAttachment;
    private boolean hasDummyAttachment;
    /** 判断附件是否因MDM限制被拦截,true为被拦截 */
    private boolean hasAttachmentDenyByPolicy;
    /** 所有inline图片是否已加载到本地 */
    private boolean isAllInlineAttLoaded;
    /**
     * Set from outside through setInlineImagesPending. updateInlineImages asks the page to swap
     * images only while this is true.
     */
    private boolean inlineImagesPending = false;
    /**
     * Kept as a field so that one listener handles both long clicks and touches on the WebView.
     */
    private MessageWebViewListener messageWebViewListener;
    /**
     * Volatile, so a write from any thread is visible to the next read. It is true from
     * startHyperlinkTask until setLinkProcessing(false) is called, and inline-image refreshes wait
     * while it is true.
     */
    private volatile boolean isLinkProcessing = false;
    /**
     * Top toolbar. In the EML viewer it is looked up only to be hidden, and it never gets click
     * listeners there.
     */
    private View toolbarActionView;
    /**
     * Bottom toolbar. It stays null in the EML viewer, so every method that updates it tests for
     * null.
     */
    private View bottomToolbarView;
    /**
     * Latest hyperlink job. startHyperlinkTask cancels and replaces it, and teardown cancels it.
     */
    private HyperlinkAsyncTask hyperlinkTask;
    /**
     * Body text delivered by onBodyReady and exposed through getHyperlinkUrl. cancelHyperlinkTask
     * clears it.
     */
    private String hyperlinkUrl;

    /**
     * Only stores the callbacks and fetches the extension. No views exist until onCreateView, so
     * no view-related method may be called before it.
     */
    public SecureConversationViewController(SecureConversationViewControllerCallbacks callbacks) {
        this.callbacks = callbacks;
        extension = HnSecureConversationViewControllerEx.getInstance(callbacks);
    }

    /**
     * Builds and wires the view tree and returns its root to the fragment. Order matters:
     * setMessageTopBlank needs rootView, and the WebView gets its client, bridge, chrome client,
     * settings and listeners before it is registered with the scroll view. isViewAlive turns true
     * only after setup, and the starting density and content width are recorded for later scale
     * checks.
     */
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.inflater = inflater;
        isTabletLayout = Utils.shouldUseTabletLayout(inflater.getContext().getResources());
        final int layout;
        // The multi-window layout is used only on tablets with multi-window layout enabled; every
        // other case uses the default layout.
        if (isTabletLayout && Utils.isMultiWindowLayoutEnabled()) {
            layout = R.layout.secure_conversation_view_for_multi_window;
        } else {
            layout = R.layout.secure_conversation_view;
        }
        rootView = inflater.inflate(layout, container, false);
        scrollView = (MessageScrollView) rootView.findViewById(R.id.scroll_view);
        scrollbarView = (HwScrollbarView)rootView.findViewById(R.id.secure_conv_hwscrollview);
        scrollView.setScrollbarView(scrollbarView);
        rootView.findViewById(R.id.secure_conversation_container).setBackgroundColor(rootView.getContext().getColor(R.color.white_100));
        headerView = (MessageHeaderView) rootView.findViewById(R.id.message_header);
        footerView = (MessageFooterView) rootView.findViewById(R.id.message_footer);
        extension.onCreateView(rootView);
        footerView.setHeaderView(headerView);
        // 设置顶部空白的高度为ActionBar的高度.
        setMessageTopBlank();
        progressController = new ConversationViewProgressController(callbacks.getFragment(), callbacks.getHandler());
        progressController.bindView(rootView);
        webView = (MessageWebView) rootView.findViewById(R.id.webview);
        // 禁止WebView的过度滚动
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setWebViewClient(callbacks.getWebViewClient());
        webView.setConversationController(this);
        webView.setFocusable(false);
        // A static call, so it turns off remote debugging of WebView contents for the whole
        // process, not only for this view.
        WebView.setWebContentsDebuggingEnabled(false);
        jsBridge = new HnViewMailJsBridge(this);
        webView.addJavascriptInterface(jsBridge, "mail");
        webViewIndex = 0;
        boolean imageLoadEnabled = Utils.isImageLoadEnabled();
        boolean viewVisible = callbacks.isViewVisible();
        // Both the global setting and the current visibility must allow image loading.
        isImageAllowed = imageLoadEnabled && viewVisible;
        initWebChromeClient();
        initWebViewSettings();
        initWebViewListener();

        // Each view added here is removed again by clearTouchables in onDestroyView.
        scrollView.addTouchable(webView);
        scrollView.addTouchable(headerView.getToAddressView());
        scrollView.addTouchable(headerView.getCcAddressView());
        scrollView.addTouchable(footerView);
        isViewAlive = true;
        // currentScale starts at the WebView density and is later compared with savedScale in
        // updateWebViewSize.
        currentScale = webView.getDensity();
        // 记录初始化的WebView的宽度
        savedWebViewWidth = webView.getContentWidthDp(webViewIndex);
        contactController = new ContactViewControllerForPad(rootView.getResources(), callbacks, isTabletLayout);
        // For an EML file opened from outside, the top toolbar is hidden and contact-card binding
        // and both toolbar setups are skipped, so bottomToolbarView stays null.
        if (callbacks.getFragment().getActivity() instanceof EmlViewerActivity) {
            // 从外部打开eml时不显示顶部工具栏
            toolbarActionView = rootView.findViewById(R.id.conversation_view_toolbar_action);
            toolbarActionView.setVisibility(View.GONE);
        } else {
            contactController.bindViews(rootView, container);
            initToolbarAction(rootView);
            initBottomToolbar(rootView);
        }
        if (isTabletLayout) {
            adjustWebViewBottomMargin(inflater.getContext());
        }
        return rootView;
    }

    /**
     * Returns true only when the given fragment is the pager's current item and the pager is idle.
     * It returns false before the view exists, while the root is not in a pager, or when the pager
     * has no adapter, and it logs the mismatch case.
     */
    public boolean canHandleSelected(Fragment f2) {
        if (rootView == null) {
            return false;
        }
        // Expects the root's direct parent to be a ConversationPager; a detached root yields null
        // here.
        ConversationPager pager = (ConversationPager)rootView.getParent();
        if (pager == null) {
            LogUtils.e(LOG_TAG, "canHandledSelected->pager is null.");
            return false;
        }
        ConversationPagerAdapter adapter = (ConversationPagerAdapter)pager.getAdapter();
        if (adapter != null) {
            boolean isCurItem = adapter.isCurrentItem(f2);
            boolean isIdle = adapter.isPageIdle();
            if (!isCurItem || !isIdle) {
                StringBuilder mes = new StringBuilder();
                mes.append("canHandledSelected->isCurrentItem is ")
                   .append(isCurItem).append(", isPageIdle is ").append(isIdle);
                LogUtils.e(LOG_TAG, mes.toString());
            }
            return isCurItem && isIdle;
        } else {
            LogUtils.e(LOG_TAG, "canHandledSelected->adapter is null.");
            return false;
        }
    }

    /**
     * Tears down in a fixed order. The observer is unregistered while the activity is still
     * reachable. The WebView is detached from this controller and isViewAlive is cleared before
     * destroy, so pending callbacks see a dead view. webView is then nulled, and the render,
     * plain-text and hyperlink tasks and load-more are cancelled.
     */
    public void onDestroyView() {
        LogUtils.i(LOG_TAG, "onDestroyView");
        unregisterVipMemberObserver();
        ActivityController controller = getActivityController();
        // Only a module controller is told that this view is gone; other controller types are left
        // alone.
        if (controller instanceof EmailModuleController) {
            ((EmailModuleController)controller).onConversationViewDestroyed();
        }
        webView.setConversationController(null);
        isViewAlive = false;
        webView.destroy();
        webView = null;
        footerView.unbind();
        scrollView.clearTouchables();
        if (renderTask != null) {
            renderTask.cancel(true);
            renderTask = null;
        }
        if (plainTextTask != null) {
            plainTextTask.cancel(true);
            plainTextTask = null;
        }
        cancelHyperlinkTask();
        destroyLoadMore();
        if (headerView != null) {
            headerView.dismissDialogs();
        }
    }

    /**
     * 选择模式变化时更新界面
     *
     * @param actionMode actionMode
     */
    public void onSelectionModeChanged(boolean actionMode) {
        Utils.setActionModeState(actionMode);
        updateExtendIcon();
        if (scrollView != null) {
            scrollView.setActionMode(actionMode);
        }
        updateToolBarVisibility();
        setMessageTopBlank();
        // 清除webview中的文字选择
        if (webView != null && actionMode) {
            // Only entering action mode clears the page selection; leaving it keeps whatever is
            // selected.
            webView.evaluateJavascript("javascript:window.getSelection().empty()", null);
        }
    }

    /**
     * Asks the pager's adapter to refresh. It does nothing when the view is not created or not
     * attached to a pager.
     */
    public void refreshAdapter() {
        if (rootView == null || rootView.getParent() == null) {
            return;
        }
        ConversationPagerAdapter pagerAdapter = (ConversationPagerAdapter)((ConversationPager)rootView.getParent()).getAdapter();
        if (pagerAdapter != null) {
            pagerAdapter.refresh();
        }
    }

    public void setSyncNotComViewVisible(boolean show) {
        extension.changeSyncNotComViewVisible(show);
    }

    public void setHeaderVisibility(int visibility) {
        if (headerView != null) {
            headerView.setVisibility(visibility);
        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the WebView keeps its layout space. The call is
     * skipped when the visibility already matches.
     */
    public void setWebViewVisible(boolean isShow) {
        if (webView == null) {
            return ;
        }
        int visibility = isShow ? View.VISIBLE : View.INVISIBLE;
        if (webView.getVisibility() == visibility) {
            return;
        }
        StringBuilder mes = new StringBuilder();
        mes.append("renderMessage-> changeWebViewVisibleState, isShow = ").append(isShow);
        LogUtils.d(LOG_TAG, mes.toString());
        webView.setVisibility(visibility);
    }

    /**
     * Empty hook; starting the host does nothing here.
     */
    public void onHostStart() {
    }

    /**
     * Applies the text zoom from getWebViewZoom. Any exception from the settings is logged and
     * ignored, and nothing happens without a WebView.
     */
    public void changeWebViewZoom(Context context, Account account) {
        if (null != webView) {
            try {
                webView.getSettings().setTextZoom(getWebViewZoom(context, account));
            } catch (Exception e) {
                LogUtils.w(LOG_TAG, "changeWebViewZoom->setInitialScale failed.", e);
            }
        }
    }

    /**
     * Prints the current message together with the footer's attachment list.
     */
    public void printMessage() {
        // 消息为空时不打印
        if (message == null) {
            return;
        }
        List<Attachment> attachments = footerView.getAttachments();
        Activity activity = callbacks.getFragment().getActivity();
        PrintUtils.printMessage(activity, message, message.subject,
            callbacks.getAddressCache(), callbacks.getBaseUri(), attachments, this);
    }

    public void checkCertEvent() {
        extension.checkCertEvent();
    }

    /**
     * Delegates to the module controller; it does nothing when the fragment is not a
     * SecureConversationViewFragment.
     */
    public void refreshBottomMenus() {
        EmailModuleController controller = getEmailModuleController();
        if (controller != null) {
            controller.refreshBottomMenus();
        }
    }

    /**
     * 页面在手机横竖屏转换时，手动调用此方法，让页面重绘.
     */
    public void reNormalizeWebPage() {
        LogUtils.i(LOG_TAG, "reNormalizeWebPage enter");
        if (webView != null) {
            // Runs a script function inside the page, so it has an effect only if the loaded page
            // defines resizePageWhenOrientationChanged.
            webView.loadUrl("javascript:resizePageWhenOrientationChanged()");
        }
        LogUtils.i(LOG_TAG, "reNormalizeWebPage exit");
    }

    public void hideProgress() {
        // The progress controller decides whether the indicator actually goes away.
        progressController.dismissLoadingStatusIfReady();
    }

    /**
     * Shows a message. It updates the toolbars, contact card, VIP state and star, lets the
     * extension render, and then produces the body. With HTML allowed, a changed message whose
     * text part is longer than 50 × 1024 = 51200 characters is built in a background task; any
     * other message is built on the calling thread. With HTML prohibited, the body is always
     * escaped text built in the background. A null message or a detached fragment is ignored.
     */
    public void renderMessage(final ConversationMessage message) {
        if (message == null) {
            LogUtils.w(LOG_TAG, "renderMessage->message is null.");
            return;
        }
        final Activity context = callbacks.getFragment().getActivity();
        if (context == null) {
            LogUtils.w(LOG_TAG, "renderMessage->context is null.");
            return;
        }
        // 更新回复、转发按钮状态
        updateReplyForwardButtons(message);
        final Fragment selectedFragment = callbacks.getFragment();
        if (selectedFragment instanceof SecureConversationViewFragment) {
            ConversationInfo conversationInfo = null;
            if (message.getConversation() != null) {
                conversationInfo = message.getConversation().conversationInfo;
            }
            contactController.setContactClickListener(context, conversationInfo, message);
            SecureConversationViewFragment volumeKeyFragment = (SecureConversationViewFragment) selectedFragment;
            // The VIP indicator is refreshed only for the fragment the user is actually looking
            // at.
            if (volumeKeyFragment.isUserVisible()) {
                volumeKeyFragment.updateVipView(CommonHelper.isVip(conversationInfo));
            }
        }
        // messageLoaded is true unless the previous message has identical HTML, text and
        // alwaysShowImages. The first render always counts as loaded, because isSameMessage
        // returns false when either side is null.
        final boolean messageLoaded = !isSameMessage(this.message, message);
        this.message = message;
        // Editing is disabled while the message is still being sent; setEditMenuEnabled acts only
        // in draft folders.
        setEditMenuEnabled(!message.isSending);
        contactController.updateStar(message);
        extension.renderMessage(context, this.message, headerView, progressController, getAccountId());
        if (allowHtml) {
            // 消息改变
            if (messageLoaded) {
                String body = message.bodyText;
                // Example: a 60000-character bodyText exceeds 51200, so the HTML is built off the
                // main thread and the method returns early. A 40000-character body, or a large
                // body on an unchanged message, is built inline. Only the bodyText length is
                // checked, not bodyHtml.
                if (body != null && body.length() > 50 * 1024) {
                    renderTask = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            String body = null;
                            // If the view died before the task ran, no HTML is built and null is
                            // returned, which onPostExecute ignores.
                            if (isViewAlive) {
                                body = buildMessageHtml(message, isImageAllowed);
                            }
                            return body;
                        }

                        @Override
                        protected void onPostExecute(String body) {
                            super.onPostExecute(body);
                            if (body != null && isViewAlive) {
                                // The background path always reports the message as loaded, so the
                                // body is loaded into the WebView.
                                renderMessageBody(context, body, true);
                            }
                        }
                    };
                    renderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return;
                }
            }
            // An unchanged message also rebuilds its HTML here, but renderMessageBody then skips
            // reloading the WebView because messageLoaded is false.
            final String body = buildMessageHtml(message, isImageAllowed);
            renderMessageBody(context, body, messageLoaded);
        } else {
            plainTextTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... args) {
                    String body = "";
                    // The text part is preferred. The HTML part is converted to text only when the
                    // text part is null or empty.
                    if (!TextUtils.isEmpty(message.bodyText)) {
                        // 对文本中的非法字符进行转义
                        body = EmailHtmlUtil.escapeForHtml(message.bodyText);
                    } else {
                        // 文本为空时，将html内容转为文本
                        body = Utils.htmlToText(message.bodyHtml);
                    }
                    return body;
                }

                @Override
                protected void onPostExecute(String body) {
                    super.onPostExecute(body);
                    // An empty string still counts as a body and is loaded, because
                    // renderMessageBody tests for null, not for emptiness.
                    if (isViewAlive) {
                        renderMessageBody(context, body, true);
                    }
                }
            };
            plainTextTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 延迟冻结webview高度
     */
    final void scheduleScrollCheck() {
        // The handler acts only on what 100. After 500 ms it freezes the height if the view is
        // still alive. Repeated calls queue repeated freezes.
        handler.sendEmptyMessageDelayed(100, 500L);
    }

    /**
     * Bound to the looper of the thread that constructs the controller. It handles only the
     * delayed freeze. setWebViewBlocked removes pending freezes, and the alive and null checks
     * make late ones do nothing.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 100 && webView != null && isViewAlive) {
                freezeWebViewHeight();
            }
        }
    };

    /**
     * 按比例缩放页面
     *
     * @param scaleBasedOnDensity 在webpage原始大小基础上需要缩放的比例
     */
    final void scalePageInternal(final float scaleBasedOnDensity) {
        // Example: a scale of 1.237 gives 123.7, which is floored to 123 and set as the initial
        // scale in percent.
        float scalePercent5_0 = 100 * scaleBasedOnDensity;
        // On 5.0 and later the scale is always applied. Below 5.0 it is applied only in overview
        // mode. updateWebViewSize runs in both cases.
        if (isLollipopOrLater) {
            scalePercent5_0 = (float)Math.floor(scalePercent5_0);
            webView.setInitialScale((int)scalePercent5_0);
            LogUtils.d(LOG_TAG, "scalePageInternal->android version is 5.0 or later, scalePercent5_0 = "
                + (int)scalePercent5_0 + ", scaleBasedOnDensity=" + scaleBasedOnDensity);
        } else {
            if (isOverviewMode) {
                float scalePercent4_4 = 100 * scaleBasedOnDensity;
                scalePercent4_4 = (float)(Math.floor(scalePercent4_4));
                webView.setInitialScale((int)scalePercent4_4);
                LogUtils.d(LOG_TAG, "current is overview mode,scalePercent4_4=" + (int)scalePercent4_4
                    + ", scaleBasedOnDensity=" + scaleBasedOnDensity);
            } else {
                LogUtils.d(LOG_TAG, "current is not in overview mode");
            }
            LogUtils.d(LOG_TAG, "scalePageInternal->android version is below 5.0");
        }
        updateWebViewSize();
    }

    /**
     * 保存当前scale，并将webView的height固定为当前高度.
     */
    final void freezeWebViewHeight() {
        // Recording savedScale makes the next updateWebViewSize see an unchanged scale, unless
        // setCurrentScale changes currentScale first.
        savedScale = currentScale;
        // The height is fixed at the measured pixel height, so the view no longer follows its
        // content, and zoom stays enabled while the height is frozen.
        int newHeight = webView.getHeight();
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.height = newHeight;
        webView.setLayoutParams(layoutParams);
        setWebViewZoomEnabled(true);
    }

    /**
     * scale未变化时，设置邮件详情webview height为wrap_content.
     */
    public void updateWebViewSize() {
        // Scales are treated as equal when they differ by less than 1e-7. Equal scales disable
        // zoom, return the height to wrap_content, relayout and schedule the next freeze, so
        // sizing and freezing alternate. A changed scale leaves the height as it is and keeps zoom
        // enabled. Without a WebView both branches do nothing.
        if (webView != null && !(Math.abs(currentScale - savedScale) >= 0.0000001f)) {
            setWebViewZoomEnabled(false);
            resetWebViewHeight();
            webView.requestLayout();
            scheduleScrollCheck();
            return;
        }
        setWebViewZoomEnabled(true);
    }

    /**
     * 底部操作按钮点击监听.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps each toolbar button to the fragment's menu id and forwards it through
            // onToolbarMenuClick. The overflow button opens the menu directly. Unknown views are
            // ignored, and so are all clicks when the fragment is not a
            // SecureConversationViewFragment.
            int id = 0;
            final Fragment fragment = callbacks.getFragment();
            if (!(fragment instanceof SecureConversationViewFragment)) {
                return;
            }
            SecureConversationViewFragment viewFragment = (SecureConversationViewFragment) fragment;
            switch (v.getId()) {
                case R.id.toolbar_reply_menu:
                    id = R.id.reply;
                    break;
                case R.id.toolbar_edit_menu:
                    id = R.id.edit;
                    break;
                case R.id.toolbar_reply_all_menu:
                    id = R.id.reply_all;
                    break;
                case R.id.toolbar_forward_menu:
                    id = R.id.forward;
                    break;
                case R.id.toolbar_overflow_menu:
                    viewFragment.showOverflowMenu(v);
                    return;
                case R.id.toolbar_delete_menu:
                    id = R.id.delete;
                    break;
                default:
                    return;
            }
            viewFragment.onToolbarMenuClick(id);
        }
    };

    public ContactViewControllerForPad getContactController() {
        return contactController;
    }

    public void setCurrentScale(float scale) {
        // Only stores the scale for the next comparison in updateWebViewSize; the WebView itself
        // is not changed.
        currentScale = scale;
        LogUtils.i(LOG_TAG, "setCurrentSclaeAndWidth->mCurrentScale=" + currentScale);
    }

    /**
     * 记录WebView当前的宽度
     */
    public void saveCurrentWebViewWidth() {
        if (webView == null) {
            LogUtils.w(LOG_TAG, "saveCurrentWebViewWidth -> mWebView is null");
            return;
        }
        // Reads the width of the WebView at webViewIndex, which is set to 0 in onCreateView.
        savedWebViewWidth = webView.getContentWidthDp(webViewIndex);
        StringBuilder mes = new StringBuilder();
        mes.append("saveCurrentWebViewWidth->mCurrentWebviewWidth=").append(savedWebViewWidth);
        LogUtils.d(LOG_TAG, mes.toString());
    }

    /**
     * 判断当前邮件是否已读
     *
     * @return 已读返回true，否则返回false
     */
    public boolean isConversationRead() {
        // An unknown state counts as unread: without a module controller or a current conversation
        // the result is false.
        EmailModuleController moduleController = getEmailModuleController();
        if (moduleController == null) {
            return false;
        }
        Conversation conversation = moduleController.getCurrentConversation();
        if (conversation == null) {
            return false;
        }
        return conversation.read;
    }

    /**
     * 在UI线程缩放页面
     *
     * @param scaleBasedOnDensity 在webpage原始大小基础上需要缩放的比例
     */
    public void scalePage(final float scaleBasedOnDensity) {
        StringBuilder mes = new StringBuilder();
        mes.append("scalePage->scaleBasedOnDensity:").append(scaleBasedOnDensity);
        LogUtils.d(LOG_TAG, mes.toString());
        // Posted to the callbacks' handler. The runnable skips the work once the view is dead and
        // logs any throwable instead of letting it escape.
        callbacks.getHandler().post(new FragmentRunnable("scalePage", callbacks.getFragment()) {
            @Override
            public void go() {
                try {
                    if (!isViewAlive) {
                        LogUtils.d(LOG_TAG, "scalePage-> fragment is destroied!");
                        return;
                    }
                    scalePageInternal(scaleBasedOnDensity);
                } catch (Throwable t) {
                    LogUtils.e(LOG_TAG, t, "Error in Controller.scalePage");
                }
            }
        });
    }

    public HwTextView getSecurityStatusView() {
        return extension.getDisplayEmailTypeView();
    }

    public EmailModuleController getEmailModuleController() {
        // Returns null unless the fragment is a SecureConversationViewFragment that has a module
        // controller.
        Fragment fragment = callbacks.getFragment();
        EmailModuleController moduleController = null;
        if (fragment instanceof SecureConversationViewFragment) {
            SecureConversationViewFragment secureFragment = (SecureConversationViewFragment) fragment;
            moduleController = secureFragment.getEmailModuleController();
        }
        return moduleController;
    }

    public void setWebViewBlocked(boolean isBlock) {
        // Blocking drops any pending freeze and marks a renormalize as pending on the WebView. In
        // both cases zoom is turned off and the height returns to wrap_content.
        if (isBlock && handler.hasMessages(100)) {
            handler.removeMessages(100);
        }
        if (webView != null) {
            webView.setReNormalizePending(isBlock);
        }
        setWebViewZoomEnabled(false);
        resetWebViewHeight();
    }

    /**
     * 返回邮件详情的Footer View.
     *
     * @return the MessageFooterView.
     */
    public MessageFooterView getFooterView() {
        return footerView;
    }

    public LinearLayout getLinearLayout(boolean show) {
        return extension.getLinearLayout(show);
    }

    /**
     * 链接异步任务是否进行.
     *
     * @param isProcessing 是否进行
     */
    public void setLinkProcessing(boolean isProcessing) {
        isLinkProcessing = isProcessing;
    }

    /**
     * 获取链接任务的结果.
     *
     * @return url
     */
    public String getHyperlinkUrl() {
        return hyperlinkUrl;
    }

    public ConversationMessage getMessage() {
        return message;
    }

    /**
     * 返回滚动区域.
     *
     * @return 滚动区域
     */
    public MessageScrollView getScrollView() {
        return scrollView;
    }

    /**
     * 设置一键滚顶是否可用.
     *
     * @param isEnabled 是否可用
     */
    public void setScrollTopEnable(boolean isEnabled) {
        if (scrollView != null) {
            scrollView.setScrollTopEnable(isEnabled);
        }
    }

    /**
     * 获取内嵌图片对应的url.
     *
     * @param key 图片名称
     * @return url
     */
    public String getInlineImageUrl(String key) {
        // Returns null for an unknown name, and also for a name mapped to null.
        if (inlineImageMap.containsKey(key)) {
            return inlineImageMap.get(key);
        }
        return null;
    }

    /**
     * 草稿类文件夹中隐藏回复、转发、更多按钮，显示编辑按钮
     *
     * @param middleToolBar 工具栏
     */
    public void setToolBarViewVisibleForPad(View middleToolBar) {
        if (middleToolBar == null) {
            LogUtils.w(LOG_TAG, "setToolBarViewVisibleForPad->view is null");
            return;
        }
        // Only draft folders change the bar. In other folders the buttons keep their current
        // visibility; this method never hides the edit button.
        if (isDraftFolder()) {
            View replyBtn = middleToolBar.findViewById(R.id.toolbar_reply_menu);
            View replyAllBtn = middleToolBar.findViewById(R.id.toolbar_reply_all_menu);
            View forwardBtn = middleToolBar.findViewById(R.id.toolbar_forward_menu);
            View moreBtn = middleToolBar.findViewById(R.id.toolbar_overflow_menu);
            replyBtn.setVisibility(View.GONE);
            replyAllBtn.setVisibility(View.GONE);
            forwardBtn.setVisibility(View.GONE);
            moreBtn.setVisibility(View.GONE);
            middleToolBar.findViewById(R.id.toolbar_edit_menu).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Activity getActivity() {
        // Returns null while the fragment is not attached to an activity.
        return callbacks.getFragment().getActivity();
    }

    public View getWebViewContainer() {
        return rootView;
    }

    @Override
    public ActivityController getActivityController() {
        // The module controller serves as the activity controller; any other fragment type gives
        // null.
        Fragment fragment = callbacks.getFragment();
        if (fragment instanceof SecureConversationViewFragment) {
            return ((SecureConversationViewFragment) fragment).getEmailModuleController();
        }
        return null;
    }

    /**
     * 获取邮件WebView的宽度，单位：Dp
     *
     * @return WebView的宽度，单位：Dp
     */
    public int getWebViewWidthInDp() {
        // Returns 0 once the WebView is gone.
        if (webView == null) {
            LogUtils.w(LOG_TAG, "getWebViewWidthInDpInController->mWebView is null");
            return 0;
        }
        return webView.getContentWidthDp(webViewIndex);
    }

    @Override
    public void onResult(Object[] results, int token) {
        if (headerView == null) {
            LogUtils.w(LOG_TAG, "onOperateVipMemberFinished->MessageHeaderView may be null");
            return;
        }
        switch (token) {
            case 0:
                vipMemberUri = getArrayElement(results, token);
                hasVipMember = vipMemberUri != null;
                callbacks.setVipState(hasVipMember);
                if (!hasVipMember) {
                    callbacks.hideVipView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Casts without a check, so a mismatched element type surfaces as a ClassCastException where
     * the caller assigns the result, here to a Uri.
     */
    private <T> T getArrayElement(Object[] results, int index) {
        Object dest = results[index];
        if (dest == null) {
            return null;
        }
        return (T) dest;
    }

    /**
     * 将webview的高度恢复为wrap_content
     */
    private void resetWebViewHeight() {
        if (webView != null) {
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            webView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 判断当前文件夹是否为星标邮件夹
     *
     * @return 是否为星标邮件夹
     */
    boolean isStarredBox() {
        // False unless the activity is a ControllableActivity whose folder controller has a folder
        // marked starred.
        Activity activity = callbacks.getFragment().getActivity();
        if (!(activity instanceof ControllableActivity)) {
            LogUtils.w(LOG_TAG, "isStarredBox->activity not instanceof ControllableActivity");
            return false;
        }
        final FolderController folderController = ((ControllableActivity) activity).getFolderController();
        if (folderController == null || folderController.getFolder() == null) {
            LogUtils.w(LOG_TAG, "isStarredBox->folderContorller or getFolder is null");
            return false;
        }
        return folderController.getFolder().isStarred();
    }

    /**
     * 是否有非inline附件.
     *
     * @return 有返回true
     */
    public boolean getHasAttWithoutInline() {
        return hasAttWithoutInline;
    }

    /**
     * 是否有未拦截的附件.
     *
     * @return 有返回true
     */
    public boolean getHasUnblockedAttachment() {
        return hasUnblockedAttachment;
    }

    /**
     * Check the attachment is denied by mdmpolicy or not.
     *
     * @return true if denied
     */
    public boolean getHasAttachmentDenyByPolicy() {
        return this.hasAttachmentDenyByPolicy;
    }

    public String getBaseUri() {
        return callbacks.getBaseUri();
    }

    public void runOnUiThreadCheck() {
        // Moves scheduleScrollCheck onto the activity's UI thread; it is skipped when the fragment
        // or the activity is gone.
        if (callbacks != null &&
            callbacks.getFragment() != null &&
            callbacks.getFragment().getActivity() != null) {
            callbacks.getFragment().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scheduleScrollCheck();
                }
            });
        }
    }

    @Override
    public void requestPermissions(final String[] permissions, final int flags) {
        // Delegates to PermissionUtils with the fragment and the unchanged flags value; nothing
        // happens without a fragment.
        LogUtils.i(LOG_TAG, "contacts permission denied " + flags);
        if (callbacks != null && callbacks.getFragment() != null) {
            PermissionUtils.requestPermissions(callbacks.getFragment(), permissions, flags);
        }
    }

    @Override
    public void setHasUnblockedAttachment(boolean hasUnblocked) {
        hasUnblockedAttachment = hasUnblocked;
    }

    @Override
    public void setHasDummyAttachment(boolean dummyAtt) {
        hasDummyAttachment = dummyAtt;
    }

    public void showImgPromptButton() {
        // Posted so that the header is touched on the handler's thread. The prompt appears only
        // when the message does not already always show images, and any throwable is logged.
        callbacks.getHandler().post(new FragmentRunnable("showImgPromptButtonIfNeeded", callbacks.getFragment()) {
            @Override
            public void go() {
                try {
                    if (isViewAlive) {
                        if (!message.alwaysShowImages) {
                            headerView.showImagesPrompt();
                        }
                    } else {
                        LogUtils.d(LOG_TAG, "showImgPromptButtonIfNeeded-> fragment is destroied!");
                    }
                } catch (Throwable tr) {
                    LogUtils.e(LOG_TAG, tr, "Error in Controller.showImgPromptButtonIfNeeded");
                }
            }
        });
    }

    /**
     * Parses the last path segment of the account uri. Example: a uri ending in /7 gives 7. A
     * non-numeric segment, a missing uri or a missing message gives -1, because every exception is
     * caught.
     */
    private long getAccountId() {
        long accountId;
        try {
            accountId = Long.parseLong(message.accountUri.getLastPathSegment());
        } catch (Exception e) {
            accountId = -1;
            LogUtils.d(LOG_TAG, "getAccountId -> parse id error:", e);
        }
        return accountId;
    }

    public float getWebViewScale() {
        // Needs a live WebView; there is no null check here.
        return webView.getDensity();
    }

    /**
     * 保存内嵌图片的url并刷新页面中的内嵌图片.
     *
     * @param cid imageurl.
     * @param url url.
     */
    @Override
    public void putInlineImageUrl(String cid, String url) {
        // A later call for the same cid replaces the url, and every call also tries to refresh the
        // page's inline images.
        inlineImageMap.put(cid, url);
        updateInlineImages();
    }

    /**
     * register the inline image attachment.
     *
     * @param bindAttachment bindAttachment.
     * @param ctx ctx.
     * @param attachHeaderFolderUri attachHeaderFolderUri.
     */
    @Override
    public void registerInlinePicsAttachment(Attachment bindAttachment, Context ctx, Uri attachHeaderFolderUri) {
        try {
            if (bindAttachment != null && bindAttachment.uri != null) {
                // The id is the second path segment. Example: the path /attachment/42 gives 42. A
                // non-numeric segment is logged, and nothing is registered.
                Long attachmentId = Long.parseLong(bindAttachment.uri.getPathSegments().get(1));
                // The attachment map always takes the newest object, but an existing handler for
                // the same id is kept. That handler may therefore still hold the older attachment.
                inlineAttachments.put(attachmentId, bindAttachment);
                AttachmentActionHandler attachChandler = new AttachmentActionHandler(ctx, null, attachHeaderFolderUri);
                attachChandler.setAttachment(bindAttachment);
                if (!attachmentHandlers.containsKey(attachmentId)) {
                    attachmentHandlers.put(attachmentId, attachChandler);
                }
            } else {
                LogUtils.d(LOG_TAG, "registeInlinePicsAttachment->bind attachment is null or has no uri");
            }
        } catch (NumberFormatException ex) {
            LogUtils.w(LOG_TAG, "registeInlinePicsAttachment->ex:" + ex);
        }
    }

    /**
     * 设置是否有非inline附件.
     *
     * @param hasAttachment hasAttachment.
     */
    @Override
    public void setHasAttWithoutInline(boolean hasAttachment) {
        LogUtils.d(LOG_TAG, "setHasAttWithoutInline->hasAttWithoutInline = " + hasAttachment);
        hasAttWithoutInline = hasAttachment;
    }

    /**
     * 设置所有inline图片是否已加载.
     *
     * @param isAllInlineAttLoadedInOff isAllInlineAttLoadedInOff.
     */
    @Override
    public void setIsAllInlineAttLoaded(boolean isAllInlineAttLoadedInOff) {
        LogUtils.d(LOG_TAG, "setIsAllInlineAttLoaded->isAllInlineAttLoaded = " + isAllInlineAttLoadedInOff);
        isAllInlineAttLoaded = isAllInlineAttLoadedInOff;
        headerView.setAllInlineAttLoaded(isAllInlineAttLoadedInOff);
    }

    /**
     * 设置是否有附件被MDM策略拦截.
     *
     * @param isInAppDownloadToggle isInAppDownloadToggle.
     */
    @Override
    public void setHasAttachmentDenyByPolicy(boolean isInAppDownloadToggle) {
        LogUtils.d(LOG_TAG, "setHasAttachmentDenyByPolicy->hasAttachmentDenyByPolicy = " + isInAppDownloadToggle);
        hasAttachmentDenyByPolicy = isInAppDownloadToggle;
    }

    /**
     * 取消对网络图片的拦截并在页面中显示图片.
     *
     * @param messageForHeaderView messageForHeaderView.
     */
    @Override
    public void unblockImages(Message messageForHeaderView) {
        // Network images are unblocked for the whole WebView. The page's unblockImages script then
        // receives the message's DOM id as a one-element array.
        webView.getSettings().setBlockNetworkImage(false);
        webView.loadUrl("javascript:unblockImages(['" + htmlTemplates.getMessageDomId(messageForHeaderView) + "']);");
    }

    /**
     * Checks the attachment whether is allowed to download or not.
     *
     * @param attach attach.
     * @return true if allowed
     */
    private boolean isAttachmentDownloadable(Attachment attach) {
        // Every condition must hold: not null, not downloading, not saved, allowed to download,
        // and not denied by policy.
        return attach != null && !attach.isDownloading() &&
            !attach.isSaved() && attach.canDownload() &&
            !attach.isDeniedByPolicy();
    }

    @Override
    public void onContextAttached(Context ctx) {
        // registerInlinePicsAttachment adds to both maps together, so an empty attachment map
        // means there are no handlers either. Otherwise each handler whose attachment passes
        // isAttachmentDownloadable starts a download with argument 0.
        if (inlineAttachments.isEmpty()) {
            // 不存在inline图片，无需更新
            return;
        }
        for (Map.Entry<Long, AttachmentActionHandler> maptAttachmentHandler : attachmentHandlers.entrySet()) {
            Attachment attach = maptAttachmentHandler.getValue().getAttachment();
            if (isAttachmentDownloadable(attach)) {
                maptAttachmentHandler.getValue().startDownload(0);
            }
        }
    }

    @Override
    public void refreshInlineAttachments(Context ctx) {
        // When the auto-download policy disallows it, no inline download starts.
        if (AttachmentOperationUtils.isAutoDownloadAllowed(ctx)) {
            onContextAttached(ctx);
        }
    }

    @Override
    public long getCurrentAccountId() {
        return getAccountId();
    }

    /**
     * Watches only the exact VIP member uri, because false excludes descendant uris. Nothing is
     * registered when no activity is attached.
     */
    private void registerVipMemberObserver() {
        Context context = callbacks.getFragment().getActivity();
        if (context == null) {
            LogUtils.w(LOG_TAG, "registeVipMemberObserver->activity is null");
            return;
        }
        context.getContentResolver().registerContentObserver(UiVipMember.contentUri,
            false, vipMemberObserver);
    }

    private void destroyLoadMore() {
        // The controller is read into a local before destroy and the field is then cleared, so a
        // second call does nothing.
        AbstractLoadMoreController loadMoreController = this.loadMoreController;
        if (loadMoreController != null) {
            loadMoreController.destroy();
            this.loadMoreController = null;
        }
    }

    /**
     * 将消息体加载到webview并绑定头部、底部视图
     *
     * @param context 上下文
     * @param body 消息体
     * @param messageLoaded 消息是否改变
     */
    final void renderMessageBody(final Context context, final String body, final boolean messageLoaded) {
        // The extension decides first whether the body may be shown normally. When it returns
        // false, neither loading nor progress hiding happens, but the header, footer and load-more
        // steps below still run.
        boolean isNormal =
            extension.renderBody(context, this, message, getAccountId());
        if (messageLoaded && body != null && isNormal) {
            // Starts fetching the rest of the message when its load state needs it. The progress
            // indicator is requested only if a fetch began.
            final boolean isFetching = FetchMessageUtils.fetchMessage(message.loadState, message.accountUri,
                message.id, context);
            if (isFetching) {
                progressController.requestDelayedShow(isFetching);
            }
            // The size is the longer of bodyHtml and bodyText, counting null as 0. Example:
            // bodyHtml of 30000 and bodyText of 10000 give 30000, which is above 25000, so the
            // WebView is hidden while it loads. 20000 and null give 20000, and the WebView stays
            // visible.
            int originalSize = message.bodyHtml != null ? message.bodyHtml.length() : 0;
            originalSize = message.bodyText != null ? (originalSize < message.bodyText.length() ?
                message.bodyText.length() : originalSize) : originalSize;
            if (originalSize > 25000) {
                setWebViewVisible(false);
                LogUtils.d(LOG_TAG, "renderMessage->The message is larger than 200k,we load it in background");
            }
            // Network images are blocked unless the message always shows images. isImageAllowed
            // then lifts the block, so either condition lets images load.
            webView.getSettings().setBlockNetworkImage(!message.alwaysShowImages);
            // Pictures displayed automatically (the general setting) are not held back either.
            if (isImageAllowed) {
                webView.getSettings().setBlockNetworkImage(false);
            }
            LogUtils.d(LOG_TAG, "body lenth=" + body.length());
            // Loaded with the callbacks' base uri, so relative references in the body resolve
            // against it.
            webView.loadDataWithBaseURL(callbacks.getBaseUri(), body,
                "text/html", "utf-8", null);
        } else {
            // An unchanged message skips reloading. Only an empty or null body with normal
            // rendering dismisses the progress here.
            if (TextUtils.isEmpty(body) && isNormal) {
                hideProgress();
            }
        }
        // The header is rebuilt and bound on every render, whether or not the message changed.
        final MessageHeaderItem item = new MessageHeaderItem(dateBuilder, message, true, message.alwaysShowImages);
        headerView.reset();
        headerView.bindItem(item, false);
        // 保证绑定消息后，会话处于最顶部
        if (scrollView.getScrollY() != 0) {
            scrollView.scrollTo(0, 0);
        }
        // Every render restarts the VIP lookup for the subtitle the header now shows.
        startFindVipMember(headerView.getSubtitle());
        // The load-more view takes the footer's place: a new controller is made for each render,
        // and the footer is hidden at the end. Otherwise old attachments are cleared only when the
        // message changed, so an unchanged message keeps its bound list.
        if (isLoadMoreNeeded(context)) {
            LogUtils.d(LOG_TAG, "renderMessage->init loadmore view");
            destroyLoadMore();
            loadMoreController = LoadMoreControllerFactory.create(context, message.getConversation(),
                HnUtils.getAccountProtocolById(context, getAccountId()));
            initLoadMore();
        } else {
            LogUtils.d(LOG_TAG, "renderMessage->destory loadmore view");
            destroyLoadMore();
            if (message.hasAttachments) {
                if (messageLoaded) {
                    footerView.clearAttachments();
                }
                footerView.setVisibility(View.VISIBLE);
                footerView.setAttachmentCallback(this);
                footerView.setControllerCallbacks(callbacks);
                footerView.bind(item, callbacks.getAccountUri(), false);
                // Returns early so that the last line does not hide the visible footer.
                return;
            }
            footerView.clearAttachments();
        }
        footerView.setVisibility(View.GONE);
    }

    /**
     * 判断是否需要显示加载更多
     *
     * @param context ctx
     * @return 部分加载的POP3邮件返回true
     */
    private boolean isLoadMoreNeeded(Context context) {
        // True only when loadState equals 2 and the protocol string is exactly pop3. Example:
        // loadState 2 on an account with any other protocol gives false.
        boolean isPartialDownload = message.loadState == 2;
        String accountProtocol = HnUtils.getAccountProtocolById(context, getAccountId());
        LogUtils.d(LOG_TAG, "isLoadMoreNeeded->isPartialLoaded = " + isPartialDownload);
        return isPartialDownload && "pop3".equals(accountProtocol);
    }

    /**
     * 初始化load more.
     */
    private void initLoadMore() {
        if (loadMoreController != null) {
            // A view rendered again keeps its load-more view; a new view gets one inflated. inflate
            // attaches the new layout to rootView, so rootView must be a ViewGroup.
            loadMoreView = (MessageLoadMoreView) rootView.findViewById(R.id.load_more_view);
            if (loadMoreView == null) {
                inflater.inflate(R.layout.conversation_message_load_more_view, (ViewGroup) rootView);
                loadMoreView = (MessageLoadMoreView) rootView.findViewById(R.id.load_more_view);
            }
            updateLoadMoreMargin();
            loadMoreController.setLoaderManager(callbacks.getFragment().getLoaderManager());
            loadMoreController.bindView(loadMoreView);
            loadMoreController.start();
        } else {
            LogUtils.w(LOG_TAG, "initLoadMore->mLoadMoreController is null, return!!");
        }
    }

    private boolean isMoveToLocked() {
        // Tests whether the callbacks object itself is a SecureConversationViewFragment, rather
        // than using getFragment. Every other case counts as unlocked.
        SecureConversationViewControllerCallbacks callbacks = this.callbacks;
        if (callbacks instanceof SecureConversationViewFragment) {
            EmailModuleController emailModuleController = ((SecureConversationViewFragment) callbacks)
                    .getEmailModuleController();
            if (emailModuleController != null) {
                return emailModuleController.isMoveToLocked();
            }
        }
        return false;
    }

    /**
     * 判断两个消息的正文及图片显示设置是否相同
     *
     * @param message 当前消息体对象
     * @param oldMessage 另一个消息体对象
     * @return boolean 是否相同
     */
    private boolean isSameMessage(Message message, Message oldMessage) {
        // Compares only the HTML, the text and alwaysShowImages, so changes to other fields do not
        // trigger a reload. Null on either side counts as different.
        if (message != null && oldMessage != null) {
            return (isStringEqual(message.bodyHtml, oldMessage.bodyHtml)) &&
                    isStringEqual(message.bodyText, oldMessage.bodyText) &&
                    message.alwaysShowImages == oldMessage.alwaysShowImages &&
                    true;
        } else {
            return false;
        }
    }

    /**
     * 当前文件夹是否为草稿类文件夹
     *
     * @return boolean 是否为草稿类文件夹
     */
    private boolean isDraftFolder() {
        // Returns false without a module controller or a folder.
        EmailModuleController controller = getEmailModuleController();
        if (controller != null && controller.getFolder()!= null) {
            return controller.getFolder().isDraft();
        } else {
            return false;
        }
    }

    /**
     * 初始化设置webview
     */
    private void initWebSettings() {
        // Runs from onActivityCreated after isOverviewMode is set, because overview loading is
        // enabled only in overview mode and only on 5.0 and later.
        WebSettings settings = webView.getSettings();
        setWebViewZoomEnabled(true);
        settings.setLoadWithOverviewMode((isOverviewMode && isLollipopOrLater));

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    }

    /**
     * 获取默认的webViewLoadMode
     *
     * @return boolean overview mode
     */
    public boolean isDefaultHtmlAccount(Account account) {
        // A null account counts as default; otherwise only viewMode 1 does. The result sets
        // isOverviewMode and is also passed to endConversation.
        return account == null || account.settings.viewMode == 1;
    }

    /**
     * 比较两个字符串是否相同
     */
    private boolean isStringEqual(String thisEntry, String ourEntry) {
        // Two nulls are equal; a null and a non-null string are not.
        if (thisEntry != null) {
            return thisEntry.equals(ourEntry);
        } else {
            return ourEntry == null;
        }
    }

    protected boolean isAllowForward() {
        // Without MDM, forwarding is always allowed. With MDM, the sync policy of the account that
        // owns the conversation decides: the current account when the uris match, otherwise the
        // account looked up from the conversation uri. A missing account, conversation or uri, or
        // a failed lookup, allows forwarding.
        if (!MdmPolicyManager.isMdmEnabled()) {
            return true;
        }
        Account account = callbacks.getAccount();
        Conversation conversation = callbacks.getConversation();
        if (account != null && conversation != null) {
            Uri currentAccountUri = account.uri;
            Uri conversationUri = conversation.accountUri;
            if (currentAccountUri != null && conversationUri != null) {
                if (currentAccountUri.equals(conversationUri)) {
                    Activity activity = callbacks.getFragment().getActivity();
                    boolean isEas = HnUtils.isEasAccount(account.accountType);
                    return MdmPolicyManager.getInstance().isSyncAllowed(activity,
                            account.getEmailAddress(), isEas);
                }
                Optional<Account> conversationAccount = MailAppProvider.getAccountFromUri(conversation.accountUri);
                if (conversationAccount.isPresent()) {
                    account = conversationAccount.get();
                    Activity activity = callbacks.getFragment().getActivity();
                    boolean isEas = HnUtils.isEasAccount(account.accountType);
                    return MdmPolicyManager.getInstance().isSyncAllowed(activity,
                            account.getEmailAddress(), isEas);
                } else {
                    LogUtils.w(LOG_TAG, "isAllowForward-->the account is null!");
                    return true;
                }
            } else {
                LogUtils.w(LOG_TAG, "isAllowForward-->currentAccountUri or conversation is null!");
                return true;
            }
        } else {
            LogUtils.w(LOG_TAG, "isAllowForward-->the account or conversation is null!");
            return true;
        }
    }

    public void refreshToolbar() {
        // Recomputes the forward button on both toolbars.
        updateForwardMenu();
        updateBottomMenu();
    }

    public void updateForwardMenu() {
        updateForwardMenuState(toolbarActionView);
    }

    public void updateContactCard() {
        if (contactController != null) {
            contactController.updateVipName();
        }
    }

    /**
     * 判断加载更多按钮是否显示.
     *
     * @return 显示返回true, 否则返回false
     */
    public boolean isLoadMoreVisible() {
        // False before any load-more view exists.
        if (loadMoreView != null &&
            loadMoreView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Required by OnFocusChangeListener; focus changes are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    public void updateExtendIcon() {
        if (contactController == null) {
            LogUtils.w(LOG_TAG, "updateExtendIcon -> mContactViewControllerForPad is null");
            return;
        }
        contactController.refreshNavigationButton(getActivity());
    }

    /**
     * 将页面中的内嵌图片更新为本地图片
     */
    public void updateInlineImages() {
        // Skipped until images are marked pending and while a hyperlink task is processing, so the
        // page is not asked to swap images during link handling.
        if (inlineImagesPending && !isLinkProcessing) {
            webView.loadUrl("javascript:updateInlineImgToLocal()");
        }
    }

    public void setInlineImagesPending(boolean pending) {
        inlineImagesPending = pending;
    }

    private int getWebViewZoom(Context context, Account account) {
        // The base size comes from an integer resource, but any UI other than the expansive tablet
        // UI uses 70. The product with the system font scale is truncated. Example: 70 × 1.15 =
        // 80.5, which gives 80. The base size is also kept in webViewFontSize.
        webViewFontSize = context.getResources().getInteger(R.integer.webview_frontsize);
        if (!Utils.useExpansiveTabletUi(context.getResources())) {
            webViewFontSize = 70;
        }
        float fontScale = context.getResources().getConfiguration().fontScale;
        int webviewZoom = (int) (webViewFontSize * fontScale);
        LogUtils.d(LOG_TAG, "getWebViewZoom->webviewZoom:" + webviewZoom + " ; fontScale:" + fontScale);
        return webviewZoom;
    }

    public void setWebViewZoomEnabled(boolean need) {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            // Zoom support and the built-in controls follow the flag together, while the on-screen
            // zoom buttons are always hidden.
            webSettings.setSupportZoom(need);
            webSettings.setBuiltInZoomControls(need);
            webSettings.setDisplayZoomControls(false);
        }
    }

    public void startHyperlinkTask(String webUrl) {
        // Replaces any running task, which also clears the previous hyperlinkUrl. Links are marked
        // as processing before the task executes, so inline-image refreshes wait.
        cancelHyperlinkTask();
        hyperlinkTask = new HyperlinkAsyncTask(this, webUrl, isOverviewMode);
        setLinkProcessing(true);
        hyperlinkTask.execute();
    }

    @Override
    public void onBodyReady(String addedWebViewBody) {
        // A result that arrives after teardown is dropped. Otherwise it is stored for
        // getHyperlinkUrl, and the page is told through linkBodyFinished.
        if (webView == null) {
            LogUtils.w(LOG_TAG, "onAddHyperlinkFinished->webview is already destroyed");
            return;
        }
        hyperlinkUrl = addedWebViewBody;
        webView.loadUrl("javascript:linkBodyFinished()");
    }

    private void cancelVipMemberTask() {
        // The field is cleared even when the task had already been cancelled.
        if (vipMemberTask != null && !vipMemberTask.isCancelled()) {
            vipMemberTask.cancel(true);
        }
        vipMemberTask = null;
    }

    private boolean canMoveConversation() {
        // Move is offered only when there is a module controller, read from the callbacks object,
        // and a folder, outside mirror mode, and when the folder reports capability 16384.
        if (!(callbacks.getFragment() instanceof SecureConversationViewFragment)) {
            return false;
        }
        EmailModuleController emailModuleController = ((SecureConversationViewFragment) callbacks)
                .getEmailModuleController();
        if (null == emailModuleController) {
            return false;
        }
        Folder folder = emailModuleController.getFolder();
        if (null == folder) {
            return false;
        }
        if (emailModuleController.getViewMode().isMirrorMode()) {
            return false;
        }
        return folder.supportsCapability(16384);
    }

    private boolean isCreateEventVisible() {
        return Utils.canInsertCalendarEvent(callbacks.getFragment().getActivity());
    }

    private void setEditMenuEnabled(boolean enable) {
        // Only draft folders have their edit buttons toggled; each toolbar that exists is updated.
        if (!isDraftFolder()) {
            return;
        }
        if (toolbarActionView != null) {
            toolbarActionView.findViewById(R.id.toolbar_edit_menu).setEnabled(enable);
        }
        if (bottomToolbarView != null) {
            bottomToolbarView.findViewById(R.id.toolbar_edit_menu).setEnabled(enable);
        }
    }

    /**
     * 设置顶部空白的高度，eml详情中隐藏顶部空白
     */
    private void setMessageTopBlank() {
        LogUtils.d(LOG_TAG, "setMessageTopBlank");
        View topBlankView = rootView.findViewById(R.id.conversation_container_top_blank);
        // In the EML viewer a blank that is still visible is hidden. In every other case,
        // including an EML blank that is already gone, its height is set to the action bar height.
        // The layout params must be LinearLayout params.
        if (callbacks.getFragment().getActivity() instanceof EmlViewerActivity
                && topBlankView.getVisibility() != View.GONE) {
            topBlankView.setVisibility(View.GONE);
        } else {
            int topBlankHeight = rootView.getResources().getDimensionPixelSize(R.dimen.actionbar_height);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topBlankView.getLayoutParams();
            layoutParams.height = topBlankHeight;
            topBlankView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 更新标记未读菜单状态.
     *
     * @param menu menu
     */
    private void updateMarkUnreadMenu(Menu menu) {
        ActivityController activityController = getActivityController();
        if (!(activityController instanceof EmailModuleController)) {
            return;
        }
        // Even after updateMenuItems shows the unread item, the module controller can hide it
        // again for the current conversation.
        boolean shouldHideMark = ((EmailModuleController) activityController).isMarkUnreadHidden(getConversation());
        Utils.setMenuItemVisible(menu, R.id.inside_conversation_unread, !shouldHideMark);
    }

    final void startFindVipMember(String senderAddress) {
        // Always cancels the previous lookup first, so only the latest one stays active. With no
        // activity or an empty address, no new lookup runs. Tasks run on the serial executor, one
        // after another, and report through onResult with token 0.
        cancelVipMemberTask();
        Context context = callbacks.getFragment().getActivity();
        if (context == null || TextUtils.isEmpty(senderAddress)) {
            LogUtils.w(LOG_TAG, "startFindVipMemberTask->context or address is null");
            return;
        }
        // vipMemberTask is always null here after cancelVipMemberTask, so each call creates a
        // fresh task; an AsyncTask can be executed only once.
        if (vipMemberTask == null) {
            vipMemberTask = new UiVipMemberAsyncTask(context.getApplicationContext(), this,
                0, senderAddress, "");
        }
        vipMemberTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * 设置webview的基础属性
     */
    private void initWebViewSettings() {
        // 设置webview支持JS
        WebSettings settings = webView.getSettings();
        // JavaScript is needed for the page scripts this class calls, such as unblockImages and
        // linkBodyFinished, and for the mail bridge.
        settings.setJavaScriptEnabled(true);
        // Cached resources are used even when stale; the network is used only when nothing is
        // cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSavePassword(false);
        // Removes three named JavaScript interfaces, so page scripts cannot reach them through
        // this WebView.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
    }

    /**
     * 设置webview的长按和触摸监听
     */
    private void initWebViewListener() {
        messageWebViewListener = new MessageWebViewListener(rootView.getContext(),
            new SecureConversationWebViewCallback(this));
        webView.setOnLongClickListener(messageWebViewListener);
        webView.setOnTouchListener(messageWebViewListener);
    }

    void updateMenuItems(Menu menu, boolean showChangeLabels) {
        // In draft folders only the edit item changes, following the sending state, and the method
        // returns. Elsewhere the reply-with-attachment items follow non-inline attachments. Move
        // follows canMoveConversation, except when moving is locked, in which case the item is
        // left untouched. The read and unread items are shown opposite each other, and both are
        // hidden while labels are being changed.
        if (isDraftFolder()) {
            MenuItem itemRef = menu.findItem(R.id.edit);
            if (itemRef == null || message == null) {
                return;
            }
            LogUtils.i(LOG_TAG, "updateMenuItem isSending %b", message.isSending);
            itemRef.setEnabled(!message.isSending);
            return;
        }
        MenuItem replywithAtt = menu.findItem(R.id.reply_with_attachment);
        MenuItem replyAllwithAtt = menu.findItem(R.id.reply_all_with_attachment);
        if (replywithAtt != null) {
            replywithAtt.setVisible(getHasAttWithoutInline());
        }
        if (replyAllwithAtt != null) {
            replyAllwithAtt.setVisible(getHasAttWithoutInline());
        }
        MenuItem moveToItem = menu.findItem(R.id.move_to);
        MenuItem menuItemCalendar = menu.findItem(R.id.create_event);
        boolean moveToLocked = isMoveToLocked();
        if (moveToItem != null && !moveToLocked) {
            moveToItem.setVisible(canMoveConversation() && !showChangeLabels);
        }
        if (menuItemCalendar != null) {
            menuItemCalendar.setVisible(isCreateEventVisible());
        }
        final MenuItem markReadItem = menu.findItem(R.id.inside_conversation_read);
        boolean isConversationRead = isConversationRead();
        if (markReadItem != null) {
            markReadItem.setVisible(!isConversationRead && !showChangeLabels);
        }
        final MenuItem markUnreadItem = menu.findItem(R.id.inside_conversation_unread);
        if (markUnreadItem != null) {
            markUnreadItem.setVisible(isConversationRead && !showChangeLabels);
            if (markUnreadItem.isVisible()) {
                updateMarkUnreadMenu(menu);
            }
        }
        extension.updateCertMenuItem(menu);
    }

    private Conversation getConversation() {
        return callbacks.getConversation();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // Second setup stage; it needs the views from onCreateView. allowHtml is settled before
        // the message loader starts, and htmlTemplates and dateBuilder exist before any body or
        // header is built. isOverviewMode is set before initWebSettings reads it.
        LogUtils.i(LOG_TAG, "onActivityCreated-->begin");
        final Fragment fragment = this.callbacks.getFragment();
        initIsAllowHtml();
        htmlTemplates = new HtmlConversationTemplates(fragment.getActivity());
        dateBuilder = new FormattedDateBuilder(fragment.getActivity());
        headerView.setAccountAndAddressCache(callbacks.getAccountController(), callbacks.getAddressCache());
        callbacks.setupConversationHeaderView(callbacks.getConversationHeaderView());
        headerView.setCallbacks(this);
        headerView.setContactInfoSource(callbacks.getContactInfoSource());
        this.callbacks.setupMessageHeaderVipView(headerView);
        footerView.initialize(fragment.getLoaderManager(), fragment.getFragmentManager());
        callbacks.startMessageLoader();
        progressController.requestDelayedShow(callbacks.isViewVisible());
        registerVipMemberObserver();
        isOverviewMode = isDefaultHtmlAccount(callbacks.getAccount());
        initWebSettings();
        EmailModuleController controller = getEmailModuleController();
        if (controller != null) {
            contactController.setController(controller);
            scrollView.setController(controller);
            contactController.initSecureContactView();
        }
        checkMdmHtmlProhibit();
        HwScrollbarHelper.bindScrollView(scrollView, scrollbarView, false);
        LogUtils.i(LOG_TAG, "onActivityCreated-->end");
    }

    /**
     * MDM禁止显示HTML邮件时，在会话模式下给出提示
     */
    protected void checkMdmHtmlProhibit() {
        // The toast appears only when HTML is prohibited, the module controller is in conversation
        // mode and the view is visible.
        if (allowHtml) {
            return;
        }
        ActivityController controller = getActivityController();
        if (!(controller instanceof EmailModuleController)) {
            return;
        }
        ViewMode mode = ((EmailModuleController) controller).getViewMode();
        if (mode != null && mode.isConversationMode() && callbacks.isViewVisible()) {
            HnUtils.showShortToastFromRes(callbacks.getFragment().getActivity(), R.string.mdm_prohibit_html_message);
        }
    }

    private void initIsAllowHtml() {
        // Without an account, allowHtml keeps its previous value, which is true by default.
        Account account = callbacks.getAccount();
        if (account != null) {
            allowHtml = isAllowHtmlDisplay(account);
        } else {
            LogUtils.w(LOG_TAG, "initIsAllowHtml-->the account is null!");
        }
    }

    /**
     * MDM管控：是否允许HTML邮件显示
     *
     * @param account 当前账户
     * @return 允许返回true
     */
    private boolean isAllowHtmlDisplay(Account account) {
        // Resolves the account the same way isAllowForward does, but asks isAccountPolicyEnabled.
        // A failed lookup or a missing uri or conversation allows HTML.
        if (!MdmPolicyManager.isMdmEnabled()) {
            return true;
        }
        Uri currentAccountUri = account.uri;
        Conversation conversation = callbacks.getConversation();
        if (currentAccountUri != null && conversation != null) {
            if (!currentAccountUri.equals(conversation.accountUri)) {
                Optional<Account> conversationAccount = MailAppProvider.getAccountFromUri(conversation.accountUri);
                if (conversationAccount.isPresent()) {
                    account = conversationAccount.get();
                } else {
                    return true;
                }
            }
            Activity activity = callbacks.getFragment().getActivity();
            boolean isEas = HnUtils.isEasAccount(account.accountType);
            return MdmPolicyManager.getInstance().isAccountPolicyEnabled(activity,
                account.getEmailAddress(), isEas);
        } else {
            LogUtils.w(LOG_TAG, "isAllowHtmlDisplay-->currentAccountUri or conversation is null!");
            return true;
        }
    }

    /**
     * 根据消息生成html内容
     *
     * @param message 消息
     * @param allowNetworkImages 是否允许网络图片
     * @return html内容
     */
    protected String buildMessageHtml(ConversationMessage message, boolean allowNetworkImages) {
        // Builds one message into a fresh template: starts with the WebView viewport, appends the
        // message, and ends with the base uris, width and display flags. It is called on the main
        // thread and from the background render task. The conversation's own base uri is
        // preferred, with the callbacks' base uri as the fallback.
        htmlTemplates.startConversation(webView.getViewportPx(), 0, 0);
        long time = System.currentTimeMillis();
        final boolean hasRootHeader = true;
        final boolean isHnConversationMode = true;
        htmlTemplates.appendMessageHtml(message, hasRootHeader, isHnConversationMode, 0, 0);
        LogUtils.i(LOG_TAG, "appendMessageHtml consume: " + (System.currentTimeMillis() - time));
        final boolean isRTL = callbacks.isRtl();
        final Conversation conv = message.getConversation();
        return htmlTemplates.endConversation(0, callbacks.getBaseUri(),
            conv != null && conv.getBaseUri() != null ? conv.getBaseUri().toString() : callbacks.getBaseUri(),
            webView.getViewportPx(), webView.getContentWidthDp(webViewIndex),
            allowNetworkImages, isDefaultHtmlAccount(callbacks.getAccount()),
            isRTL, isRTL, true, Utils.useExpansiveTabletUi(callbacks.getFragment().getActivity().getResources()));
    }

    private void updateReplyForwardButtons(ConversationMessage msg) {
        // Reply and forward are enabled when encryptType is 0 or the message is decrypted. Forward
        // also needs isAllowForward.
        boolean enableReplyFwdBtn = (msg.encryptType == 0 || msg.isDecrypted());
        updateReplyButtons(toolbarActionView, enableReplyFwdBtn);
        updateReplyButtons(bottomToolbarView, enableReplyFwdBtn);
    }

    private void updateReplyButtons(View middleToolBar, boolean enableReplyFwdBtn) {
        if (middleToolBar != null) {
            View replyBtn = middleToolBar.findViewById(R.id.toolbar_reply_menu);
            View replyAllBtn = middleToolBar.findViewById(R.id.toolbar_reply_all_menu);
            View forwardBtn = middleToolBar.findViewById(R.id.toolbar_forward_menu);
            setViewEnabled(replyBtn, enableReplyFwdBtn);
            setViewEnabled(replyAllBtn, enableReplyFwdBtn);
            setViewEnabled(forwardBtn, enableReplyFwdBtn && isAllowForward());
        }
    }

    private void setViewEnabled(View btn, boolean enable) {
        if (btn != null) {
            btn.setEnabled(enable);
        }
    }

    private void updateForwardMenuState(View view) {
        // Forward is disabled when the message has a positive encryptType and is not decrypted;
        // otherwise isAllowForward decides. Without a message, only the policy counts.
        if (view != null) {
            View forwardBtn = view.findViewById(R.id.toolbar_forward_menu);
            boolean allowForward = isAllowForward();
            ConversationMessage currentMessage = this.message;
            setViewEnabled(forwardBtn, currentMessage != null && currentMessage.encryptType > 0
                    && !currentMessage.isDecrypted() ? false : allowForward);
        }
    }

    /**
     * 给按钮设置悬停监听.
     *
     * @param zoomPanelMotionListener 悬停监听
     */
    private void setHoverListener(View btn, View.OnHoverListener zoomPanelMotionListener) {
        // Hover listeners are attached only outside the expansive tablet UI.
        boolean mode = Utils.useExpansiveTabletUi(callbacks.getFragment().getContext().getResources());
        if (btn != null && !mode) {
            btn.setOnHoverListener(zoomPanelMotionListener);
        }
    }

    /**
     * 初始化工具栏按钮
     *
     * @param view 工具栏
     */
    private void initToolbar(View view) {
        // Attaches the shared click listener to each button that exists and adds hover handling.
        // It then applies the draft-folder rules and the layout-based visibility.
        if (view == null) {
            LogUtils.d(LOG_TAG, "mBottomToolBarForPad is null");
            return;
        }
        View line = view.findViewById(R.id.toolbar_line_nova);
        if (line != null) {
            line.setBackgroundColor(callbacks.getFragment().getActivity().getColor(R.color.toolbar_line_nova));
        }
        View btnReply = view.findViewById(R.id.toolbar_reply_menu);
        if (btnReply != null) {
            btnReply.setOnClickListener(clickListener);
        }
        View btnReplyAll = view.findViewById(R.id.toolbar_reply_all_menu);
        if (btnReplyAll != null) {
            btnReplyAll.setOnClickListener(clickListener);
        }
        View btnForward = view.findViewById(R.id.toolbar_forward_menu);
        if (btnForward != null) {
            btnForward.setOnClickListener(clickListener);
        }
        View btnDelete = view.findViewById(R.id.toolbar_delete_menu);
        if (btnDelete != null) {
            btnDelete.setOnClickListener(clickListener);
        }
        View btnEdit = view.findViewById(R.id.toolbar_edit_menu);
        if (btnEdit != null) {
            btnEdit.setOnClickListener(clickListener);
        }
        View btnMore = view.findViewById(R.id.toolbar_overflow_menu);
        if (btnMore != null) {
            btnMore.setOnClickListener(clickListener);
        }
        setHoverListener(btnReply, hoverListener);
        setHoverListener(btnReplyAll, hoverListener);
        setHoverListener(btnForward, hoverListener);
        setHoverListener(btnDelete, hoverListener);
        setHoverListener(btnMore, hoverListener);
        setToolBarViewVisibleForPad(view);
        updateToolBarVisibility();
    }

    /**
     * 悬停进入按钮时禁用webview的触摸
     */
    private View.OnHoverListener hoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View view, MotionEvent motionEvent) {
            // Only hover-enter acts, and it turns off WebView touch. Returning false leaves the
            // event to other handlers.
            if (motionEvent.getAction() != MotionEvent.ACTION_HOVER_ENTER) {
                LogUtils.i(LOG_TAG, "onHover default, do nothing.");
            } else {
                if (webView != null) {
                    webView.setTouchEnabled(false);
                }
            }
            return false;
        }
    };

    /**
     * 初始化底部工具栏
     *
     * @param inflate 根视图
     */
    private void initBottomToolbar(View inflate) {
        bottomToolbarView = inflate.findViewById(R.id.conversation_view_toolbar);
        initToolbar(bottomToolbarView);
    }

    /**
     * 根据布局状态显示或隐藏工具栏
     */
    protected void updateToolBarVisibility() {
        // Both toolbars share one decision. Tablets hide them in two-pane mode with expanded
        // content under the expansive tablet UI. Phones hide them in landscape unless multi-window
        // layout is on. Nothing changes when the fragment type or the module controller is
        // missing.
        final Fragment fragment = callbacks.getFragment();
        if (!(fragment instanceof SecureConversationViewFragment)) {
            return;
        }
        SecureConversationViewFragment volumeKeyFragment = (SecureConversationViewFragment) fragment;
        EmailModuleController emailModuleController = volumeKeyFragment.getEmailModuleController();
        if (null == emailModuleController) {
            LogUtils.w(LOG_TAG, "updateToolBarVisibility emailModuleController is null!");
            return;
        }
        boolean hideToolBar = false;
        if (isTabletLayout) {
            hideToolBar = emailModuleController.isTwoPaneMode()
                && emailModuleController.isContentExpanded() && Utils.useExpansiveTabletUi(getActivity().getResources());
        } else {
            hideToolBar = HnUtils.isOrientationLandscape(getActivity().getResources())
                && !Utils.isMultiWindowLayoutEnabled();
        }
        if (toolbarActionView != null) {
            toolbarActionView.setVisibility(hideToolBar ? View.GONE : View.VISIBLE);
        }
        if (bottomToolbarView != null) {
            bottomToolbarView.setVisibility(hideToolBar ? View.GONE : View.VISIBLE);
        }
    }

    public void updateBottomMenu() {
        // Bottom-toolbar counterpart of updateForwardMenu.
        updateForwardMenuState(bottomToolbarView);
    }

    public void onLayoutChanged() {
        // Reapplies layout-dependent spacing and the contact card after a layout change.
        updateLoadMoreMargin();
        setMessageTopBlank();
        if (contactController != null) {
            contactController.refreshOnConfigChange();
        }
    }

    /**
     * load more按钮位置修改.
     */
    private void updateLoadMoreMargin() {
        if (loadMoreView != null) {
            // The bottom margin is the pad toolbar height plus the split load-more margin; the
            // other margins stay as they are. Requires RelativeLayout params.
            int toolBarHeight = rootView.getResources().getDimensionPixelSize(R.dimen.pane_toolbar_height_for_pad);
            int loadMoreMarginBottom = rootView.getResources().getDimensionPixelSize(R.dimen.split_load_more_margin_bottom);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadMoreView.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, toolBarHeight + loadMoreMarginBottom);
            loadMoreView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 给webview预留底部空间
     */
    private void adjustWebViewBottomMargin(Context context) {
        // Only the non-expansive tablet UI with LinearLayout params gives the WebView the
        // multi-window bottom margin. In every case where a WebView exists, the params are set
        // back, which requests a new layout.
        if(context == null || Utils.useExpansiveTabletUi(context.getResources())) {
            return;
        }
        View view = webView;
        if (view != null) {
            ViewGroup.LayoutParams lps = view.getLayoutParams();
            if (lps instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLP = (LinearLayout.LayoutParams) lps;
                linearLP.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.actionbar_bottom_height_in_mult_window);
            }
            webView.setLayoutParams(lps);
        }
    }

    private void initWebChromeClient() {
        MessageWebView.JsResultWebChromeClient chromeClient = new MessageWebView.JsResultWebChromeClient();
        // Gives the WebView a chrome client for script dialogs and results; it is set before the
        // WebView settings.
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * 取消链接异步任务
     */
    private void cancelHyperlinkTask() {
        // Also clears hyperlinkUrl, so a cancelled task leaves no result for getHyperlinkUrl.
        if (hyperlinkTask != null && !hyperlinkTask.isCancelled()) {
            hyperlinkTask.cancel(true);
        }
        hyperlinkTask = null;
        hyperlinkUrl = null;
    }

    private void initToolbarAction(View rootView) {
        toolbarActionView = rootView.findViewById(R.id.conversation_view_toolbar_action);
        // Adapts the top toolbar to a notch screen before its buttons are wired.
        NotchAdapterUtils.adaptNotchScreen(callbacks.getFragment().getActivity(), toolbarActionView);
        initToolbar(toolbarActionView);
    }

    private void unregisterVipMemberObserver() {
        // Skipped when no activity is attached, because there is then no content resolver to ask.
        Context context = callbacks.getFragment().getActivity();
        if (context == null) {
            LogUtils.w(LOG_TAG, "unRegisteVipMemberObserver->activity is null");
            return;
        }
        context.getContentResolver().unregisterContentObserver(vipMemberObserver);
    }
}

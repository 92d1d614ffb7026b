/*
 * Pull-to-refresh container that wraps the conversation list. A pull runs canRefresh, then
 * startSyncIfAllowed and triggerSync. showSyncStatus marks the refresh as running, and
 * updateStatus ends it once the cursor is no longer loading. The header labels show the folder's
 * last sync time, which is fetched in a background task. Drops onto the list open the compose
 * screen. setEmailModule and setListContext must be called before refresh, drop or sync code runs,
 * because those paths dereference both fields without a null check.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.android.baseutils.LogUtils;
import com.android.email.ui.HnConversationListViewEx;
import com.android.mail.ConversationListContext;
import com.android.mail.browse.ConversationCursor;
import com.android.mail.compose.ComposeActivity;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.preferences.MailPrefs;
import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.android.mail.providers.UIProvider$CursorStatus;
import com.android.mail.utils.SortCursorManager;
import com.android.mail.utils.Utils;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.sort.SortTypeChooseDialog;
import com.hihonor.uikit.hnswipelayout.widget.SimpleCursorSwipeAdapter;
import com.hihonor.uikit.phone.hwswiperefreshlayout.widget.HwSwipeRefreshLayout;
import com.hihonor.work.email.EmailModule;
import com.hihonor.work.email.EmailModuleController;

import java.util.Locale;

public class ConversationListView extends HwSwipeRefreshLayout {
    private final static String TAG = "ConversationListView";
    private AnimatedAdapter adapter;
    private ConversationListContext listContext;
    private AccountPreferences accountPreferences;
    /**
     * Package-private so the refresh callback and the background task can reach it directly.
     */
    EmailModule emailModule;
    boolean isRefreshing = false;// 下拉刷新的状态，默认为false
    private final MailPrefs prefs;
    /**
     * -1 means the time has not been loaded yet, which makes updateHeader fetch it. 0 comes from a
     * failed or empty lookup. Only a positive value produces label text.
     */
    long folderSyncTime = -1;
    /**
     * Holds the collected parts of a multi-part windowscast drop until its end or cancel part
     * arrives.
     */
    private ClipData pendingClipData;
    private HnCustConversationListView custView = (HnCustConversationListView) HnCustUtils
            .createObj(HnCustConversationListView.class);
    private HnConversationListViewEx listViewEx = HnConversationListViewEx.getInstance();
    /**
     * True only while the superclass is intercepting an ACTION_DOWN. During that window
     * startNestedScroll refuses to start.
     */
    private boolean touchStarted = false;

    public ConversationListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConversationListView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        this.prefs = MailPrefs.getInstance(context);
        LogUtils.d(TAG, "ConversationListView construction set Text");
        // 设置下拉刷新文案(释放立即刷新此时在执行刷新操作之后会变更)
        setPullDownText(this.getResources().getString(R.string.pull_to_refresh));
        // 设置下拉刷新文案-设置手指离开时显示文案
        setCanRefreshText(this.getResources().getString(R.string.release_to_refresh));
        // 是否允许显示说明文字
        setIsShowText(true);
        // Clears the horizontal padding and keeps the vertical padding from the layout.
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        // 支持嵌套滑动
        setNestedScrollingEnabled(true);
    }

    /**
     * 刷新显示文案
     *
     * @return String
     */
    final String getLastRefreshText() {
        String lastRefreshText = "";
        Context context = getContext();
        // Any non-positive time returns the empty string. Callers treat that as "leave the labels
        // unchanged".
        if (folderSyncTime > 0) {
            String currentTime = Utils.formatTimeShort(context, folderSyncTime,
                    R.string.time_drawn, R.string.time_night);
            // mark the time as left-to-right text
            if (HnUtils.isIndiaUrduLocale()) {
                currentTime = "\u200E" + currentTime;
            }
            lastRefreshText = context.getResources().
                    getString(R.string.last_refresh_time, currentTime);
            // The customization object gets the final say and may replace the formatted text.
            lastRefreshText = custView.getCustDateFormat(folderSyncTime, context, lastRefreshText);
        }
        return lastRefreshText;
    }

    /**
     * Opens the compose screen with the dropped content; windowscast drops are collected
     * until their end or cancel part arrives.
     *
     * @param event DragEvent
     */
    final void handleDrop(DragEvent event) {
        ClipData data = event.getClipData();
        if (data == null) {
            return;
        }
        if (listContext == null) {
            return;
        }
        // emailModule must already be set here. A drop with no ClipData or no list context has
        // returned above.
        Activity parent = emailModule.getActivity();
        Account account = listContext.account;
        ClipDescription description = data.getDescription();
        // A drop whose label lacks "windowscast " opens compose straight away. A virtual account
        // is passed as null so compose does not use it as the sender.
        if (description == null || description.getLabel() == null
                || !description.getLabel().toString().contains("windowscast ")) {
            ComposeActivity.launchFromDrop(parent, account.isVirtualAccount() ? null : account, data);
        } else {
            String label = description.getLabel().toString();
            // The first part becomes the pending clip and later parts have their items appended.
            // For example, drops labelled "windowscast …", "windowscast …" and then "windowscast
            // end …" open one compose screen with every item.
            if (pendingClipData == null) {
                pendingClipData = data;
            } else {
                int count = data.getItemCount();
                for (int i = 0; i < count; i++) {
                    ClipData.Item item = data.getItemAt(i);
                    pendingClipData.addItem(item);
                }
            }
            if (label.contains("windowscast end ")
                    || label.contains("windowscast cancel ")) {
                ComposeActivity.launchFromDrop(parent,
                        account.isVirtualAccount() ? null : account, pendingClipData);
                // Cleared so that the next windowscast sequence starts from empty.
                pendingClipData = null;
            }
        }
    }

    /**
     * 判断获取账号同步状态
     */
    private boolean needsSync(Account account) {
        boolean needDoSync;
        // A virtual account needs a sync if any real account needs one for this folder id.
        if (account.isVirtualAccount()) {
            Account[] accounts = emailModule.getAccountController().getAllAccounts();
            needDoSync = false;
            for (Account acc : accounts) {
                if (listViewEx.needDoSync(getContext(), acc.getEmailAddress(), listContext.folder.id)) {
                    needDoSync = true;
                }
            }
        } else {
            needDoSync = listViewEx.needDoSync(getContext(), account.getEmailAddress(), listContext.folder.id);
        }
        return needDoSync;
    }

    /**
     * 记录同步关闭提示的关闭次数
     */
    private void dismissSyncTip() {
        // The tip mode selects which dismiss counter to bump. Mode 2 uses the per-account
        // preferences and mode 1 the global MailPrefs. A counter is incremented only when it is
        // between 1 and 5, so 0 stays 0, 3 becomes 4, and counting stops at 6.
        int syncTipMode = ConversationSyncDisabledTipView.getTipMode(getContext(), prefs, listContext.account, accountPreferences);
        switch (syncTipMode) {
            case 2:
                int dismissCountAccount = accountPreferences.getNumOfDismissesAccountSyncOff();
                if (dismissCountAccount > 0 && dismissCountAccount <= 5) {
                    accountPreferences.incrementNumOfDismissesAccountSyncOff();
                }
                break;

            case 1:
                int dismissCountDevice = prefs.getNumOfDismissesAutoSyncOff();
                if (dismissCountDevice > 0 && dismissCountDevice <= 5) {
                    prefs.incrementNumOfDismissesAutoSyncOff();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 同步状态下隐藏Header View
     */
    private void finishRefreshing() {
        // Guarded so that repeated non-loading cursor updates end a refresh cycle only once.
        if (isRefreshing) {
            // 更新下拉刷新状态
            LogUtils.i(TAG, "startFinishRefreshingAnim");
            isRefreshing = false;
            startFinishRefreshingAnim();
            // 通知邮箱刷新同步结束
            emailModule.getEmailController().setRefreshFinished(true);
        }
    }

    /**
     * 是否可以刷新
     *
     * @return 是否允许下拉刷新
     */
    final boolean canRefresh() {

        // Each check below can veto the pull. The first failing check returns false.
        EmailModuleController controller = emailModule.getEmailController();

        if (controller == null) {
            return false;
        }

        final ViewMode viewMode = controller.getViewMode();

        if (viewMode.isSearchMode() || viewMode.isWaitingForSync()) {
            return false;
        }
        if (controller.isDrawerOpen()) {
            return false;
        }

        final Folder folder = controller.getFolder();
        if (folder == null) {
            LogUtils.w(TAG, "ignoring swipe to refresh on null folder");
            return false;
        }

        // Draft folders refresh only when draft sync is enabled.
        if (folder.isDraft() && !HnUtility.isSyncDraftEnabled()) {
            LogUtils.d(TAG, "ignoring swipe to refresh on DRAFT folder");
            return false;
        }
        // Folders carrying type flag 4096 can refresh only while the current account is virtual
        // and the folder is visible.
        if (folder.isType(4096)) {
            LogUtils.d(TAG, "ignoring swipe to refresh on virtual folder");
            // Virtual folders may only be refreshed under the virtual account
            if (emailModule.getAccountController().getAccount().isVirtualAccount() && Utils
                    .isFolderVisible(folder)) {
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * 手动触发同步
     */
    final void triggerSync() {
        LogUtils.i(TAG, "triggerSync->-mailboxsync-;-syncstatus- start.-spot-");
        // 触发邮箱同步
        emailModule.getEmailController().requestFolderRefresh(true);
    }

    /**
     * 开始刷新同步逻辑
     *
     * @return boolean
     */
    final boolean startSyncIfAllowed() {
        // Sync needs an EmailModuleController as the folder controller. Without one the pull is
        // refused.
        if (emailModule == null || !(emailModule.getFolderController() instanceof EmailModuleController)) {
            return false;
        }

        // With draft sync enabled, a list whose account has nothing to sync shows a toast and
        // refuses. With no list context this check is skipped.
        if (HnUtility.isSyncDraftEnabled() && null != listContext && !needsSync(listContext.account)) {
            Toast.makeText(getContext(), R.string.sync_draft_not_support, Toast.LENGTH_LONG).show();
            return false;
        }

        if (emailModule.getFolderController() instanceof EmailModuleController) {
            return ((EmailModuleController) emailModule.getFolderController()).isRefreshAllowed();
        }
        return false;
    }

    /**
     * 关闭所有打开的侧滑item
     */
    final void closeSwipeItems() {
        ((SimpleCursorSwipeAdapter) this.adapter).closeAllItems();
    }

    /**
     * Asks the folder's content provider for "get_sync_time", passing the mailbox id parsed from
     * the URI's last path segment. Any failure, such as a non-numeric segment or a null result
     * bundle, is logged and yields 0. It is called from the background task.
     */
    final long getSyncTime() {
        long syncTime = 0;
        if (listContext != null) {
            try {
                final Uri folderUri = listContext.folder.folderUri.uri;
                final String mailboxId = folderUri.getLastPathSegment();
                final Bundle params = new Bundle();
                params.putLong("mailbox_id", Long.parseLong(mailboxId));
                final Bundle result = getContext().getContentResolver().call(folderUri, "get_sync_time",
                        folderUri.toString(), params);
                syncTime = result.getLong("sync_time", 0);
            } catch (Exception e) {
                LogUtils.w(TAG, "getSyncTime->", e);
            }
        }
        return syncTime;
    }

    /**
     * 下拉刷新完成
     */
    public void onRefreshFinished() {
        finishRefreshing();
    }

    /**
     * 设置列表适配器
     */
    public void setAdapter(final AnimatedAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 设置附加文件夹属性
     */
    public void setListContext(final ConversationListContext listContext) {
        // listContext must be non-null. The account preferences are cached here for
        // dismissSyncTip, keyed by the account's email address.
        this.listContext = listContext;
        // 缓存账号预存储
        accountPreferences = AccountPreferences.getInstance(getContext(),
                listContext.account.getEmailAddress());
    }

    /**
     * 拖拽附件监听
     */
    public void enableDragDrop() {
        // The listener only forwards drops to handleDrop.
        setOnDragListener(new ConversationListView$DropListener(this));
    }

    /**
     * 附加信息
     *
     * @param emailModule 邮箱模块
     */
    public void setEmailModule(EmailModule emailModule) {
        this.emailModule = emailModule;
    }

    /**
     * 设置下拉刷新的状态回调
     */
    public void setRefreshCallback() {
        LogUtils.d(TAG, "setRefreshLayoutCallback");
        // Replaces any earlier callback with one bound to this view.
        setCallback(new ConversationListView$RefreshCallback(this));
    }

    /**
     * 显示同步状态tip
     */
    public void showSyncStatus() {
        LogUtils.i(TAG, "showSyncStatusBar->-syncstatus-->ConversationListView show sync status bar.");
        // Only the first call in a refresh cycle counts a sync-tip dismissal. Later calls, until
        // finishRefreshing, do nothing.
        if (!isRefreshing) {
            isRefreshing = true;
            dismissSyncTip();
        }
    }

    /**
     * 更新顶部显示的文件夹参数
     */
    public void updateHeader(int folderStatus, Folder folder) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        String sortTypeHead = "";
        if (folder != null) {
            int sortType = SortCursorManager.getSortType(context, folder.id, folder.folderUri.uri);
            sortTypeHead = context.getResources().getString(
                    SortTypeChooseDialog.getSortLabelResId(sortType)).toUpperCase(Locale.ENGLISH);
        }
        LogUtils.d(TAG, "updateHeader mFolderSyncTime =" + folderSyncTime);
        // folderSyncTime通过ContentProvider获取，放到后台任务中执行以免ANR
        if ((folderStatus != 0 && !UIProvider$CursorStatus.isLoading(folderStatus))
                || folderSyncTime < 0) {
            new ConversationListView$GetSyncTimeAsyncTask(this, sortTypeHead).execute();
        }
        // Shows the current, possibly stale, time right away. The background task updates the
        // labels again once the fresh value arrives.
        String text = this.getLastRefreshText();
        if (text == null || text.isEmpty()) {
            return;
        }
        setPullDownText(text);
        setCanRefreshText(text);
        setRefreshPushText(text);
    }

    /**
     * 根据cursor 返回状态，更新当前的网络状态为正在同步 or 同步完成
     */
    public void updateStatus(ConversationCursor cursor) {
        if (cursor == null) {
            LogUtils.w(TAG, "updateStatus->cursor == null");
            return;
        }
        Bundle extras = cursor.getExtras();
        // The cursor's extras must be non-null and carry "cursor_status". A loading status leaves
        // the refresh running.
        int cursorStatus = extras.getInt("cursor_status");
        boolean isSyncing = UIProvider$CursorStatus.isLoading(cursorStatus);
        LogUtils.d(TAG, "updateStatus->isRefreshing:" + isSyncing + ";-syncstatus-");
        if (!isSyncing) {
            finishRefreshing();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is raised only for the duration of the superclass call, so a nested scroll
        // started from inside it is rejected.
        touchStarted = ev.getAction() == MotionEvent.ACTION_DOWN;
        boolean result = super.onInterceptTouchEvent(ev);
        touchStarted = false;
        return result;
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        // The flag is reset so only that single nested-scroll start is refused.
        if (touchStarted) {
            touchStarted = false;
            return false;
        } else {
            return super.startNestedScroll(axes, type);
        }
    }
}

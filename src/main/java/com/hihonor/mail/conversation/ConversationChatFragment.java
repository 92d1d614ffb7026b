package com.hihonor.mail.conversation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.baseutils.LogUtils;
import com.android.email.activity.EventViewer;
import com.android.emailcommon.mail.Address;
import com.android.mail.browse.ConversationCursor;
import com.android.mail.browse.ToggleableItem;
import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.ui.ConversationSelectionSet;
import com.android.mail.ui.ConversationSetObserver;
import com.android.mail.ui.ViewMode;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.PermissionUtils;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.ChatUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.conversation.composepanel.ChatListComposePanel;
import com.hihonor.mail.conversation.composepanel.ChatListTouchListener;
import com.hihonor.mail.conversation.hilink.HiCallChooserDialog;
import com.hihonor.mail.conversation.hilink.HiCallMemberInfos;
import com.hihonor.mail.conversation.hilink.HiCallMemberRequest;
import com.hihonor.mail.conversation.hilink.HiCallUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.work.activity.AllInOneActivity;
import com.hihonor.work.email.EmailModuleController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Shows every message of one chat as a bottom-anchored list, with a compose panel below it and a
 * toolbar for multi-select. It listens to the chat cursor, the selection set, the view mode and
 * the compose panel. Most fields are filled in onActivityCreated, onCreateView and the loader
 * callback, so the methods below assume those have run.
 */
public class ConversationChatFragment extends Fragment implements ChatListAdapter.OnItemClickListener, ChatListAdapter.OnItemLongClickListener, ConversationCursor.ConversationListener, HiCallMemberRequest.Callback, ChatListComposePanel.Callback, ViewMode.ModeChangeListener {
    private static final String TAG = "ConversationChatFragment";
    ChatListAdapter chatListAdapter;
    private HwImageView backButton;
    HwRecyclerView chatList;
    private LinearLayout chatBottomGroup;
    AllInOneActivity hostActivity;
    EmailModuleController moduleController;
    LinearLayoutManager layoutManager;
    ChatController chatController;
    ConversationCursor chatCursor;
    private ChatPopupMenu popupMenu;
    Account account;
    Conversation latestConversation;
    private Conversation latestReceiveConversation;
    private View rootView;
    private View contentView;
    private View composeLayout;
    private HwTextView mask;
    HwTextView unreadPrompt;
    private View toolbar;
    private HwTextView titleView;
    private String oldTitleText;
    ChatListComposePanel composePanel;
    /**
     * Loader id 1 is shared by loadChatCursor and onDestroy; change both together.
     */
    private final ConversationChatFragment$ConversationChatCursorLoaderCallbacks cursorLoaderCallbacks = new ConversationChatFragment$ConversationChatCursorLoaderCallbacks(this);
    Folder folder = null;
    private Handler handler = null;
    ConversationCursor pendingCursor;
    float touchRawX;
    float touchRawY;
    int unreadCount = 0;
    /**
     * Cursor position captured when the first unread received message was found. The unread prompt
     * scrolls here.
     */
    int unreadPosition;
    /**
     * Grows with every sender, To and Cc address seen in updateLatestConversations and is never
     * cleared. It feeds the HiCall member lookup.
     */
    private HashSet<String> addressSet = new HashSet<>();
    private final ConversationSetObserver setObserver = new ConversationChatFragment$ConversationChatSetObserver(this);
    boolean selectionActive = false;
    /**
     * While true, selection-count updates are held back until the selection size matches the
     * adapter's item count.
     */
    boolean selectAllPending = false;
    int selectedCount = 0;
    ChatReadController controller;
    private ConversationChatFragment$ChatReadListener headerEventListener = new ConversationChatFragment$ChatReadListener(this);
    int keyBoardHeight = 0;
    boolean draftSaved = false;
    private HiCallMemberRequest hiCallRequest = null;
    // Set when the list jumps to the first unread item, so that scroll is not treated as reading
    boolean ignoreNextScroll;
    /**
     * Keeps at most one delayed mark-read queued at a time.
     */
    boolean pendingMarkRead = false;
    /**
     * Last known row count. It is seeded from messageCount of the argument conversation and
     * updated after each load and count change. Growth past it triggers a mark-read in
     * onCountChanged.
     */
    int latestConversationPosition = 0;
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.toolbar_delete_menu:
                    ConversationChatFragment.this.moduleController.performAction(128, ConversationChatFragment.this.chatController.getSelectionSet().values());
                    return;
                case R.id.toolbar_mark_read_menu:
                    ConversationChatFragment.this.chatController.markConversations(true);
                    return;
                case R.id.toolbar_mark_unread_menu:
                    ConversationChatFragment.this.chatController.markConversations(false);
                    return;
                case R.id.toolbar_move_to_menu:
                    ConversationChatFragment.this.chatController.moveSelectedToFolder();
                    return;
                case R.id.toolbar_select_all_menu:
                    ConversationChatFragment.this.chatController.toggleSelectAll((HwTextView) view);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Despite its name, keyBoardHeight stores the bottom of the visible window frame. That edge
     * moves when the soft keyboard opens or closes. The panel is notified only when it actually
     * changes, so repeated layouts with the same frame do nothing.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
        public void onGlobalLayout() {
            Rect rect = new Rect();
            ConversationChatFragment.this.getView().getRootView().getWindowVisibleDisplayFrame(rect);
            if (ConversationChatFragment.this.keyBoardHeight != rect.bottom) {
                ConversationChatFragment.this.keyBoardHeight = rect.bottom;
                ConversationChatFragment.this.composePanel.onKeyboardVisibilityChanged();
            }
        }
    };
    /**
     * A tap on the list closes the compose input if it is open.
     */
    private ChatListTouchListener touchListener = new ChatListTouchListener() {
        @Override
        protected void onListTouched() {
            if (ConversationChatFragment.this.composePanel.isPanelShowing()) {
                ConversationChatFragment.this.composePanel.hideAttachmentPanel();
            }
        }

        @Override // android.view.View.OnTouchListener
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return super.onTouch(view, motionEvent);
        }
    };

    /**
     * The adapter takes chatController, controller and account, so those must exist first.
     * chatCursor may still be null here; the loader swaps it in later.
     */
    private void initChatList() {
        this.chatListAdapter = new ChatListAdapter(getContext(), this.chatCursor, this.account, this.moduleController, this.chatController);
        this.chatListAdapter.setLoaderManager(getLoaderManager());
        this.chatListAdapter.setFragment(this);
        this.chatListAdapter.setReadController(this.controller);
        this.chatList.setAdapter(this.chatListAdapter);
        // With no item animator, the frequent notifyDataSetChanged calls rebind rows without
        // change animations.
        this.chatList.setItemAnimator(null);
        this.chatListAdapter.setOnItemClickListener(this);
        this.chatListAdapter.setOnItemLongClickListener(this);
        this.layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps a short chat pinned to the bottom, like a messenger.
        // resetStackFromEnd turns this off again after scrolling.
        this.layoutManager.setStackFromEnd(true);
        this.chatList.setLayoutManager(this.layoutManager);
        this.chatList.addOnScrollListener(new ConversationChatFragment$ChatListOnScrollListener(this));
        this.chatList.setOnTouchListener(this.touchListener);
        this.chatList.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override // androidx.recyclerview.widget.RecyclerView.SimpleOnItemTouchListener
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
                // Remember where a press started, used to place the long-press popup menu
                if (motionEvent.getAction() == 0) {
                    ConversationChatFragment.this.touchRawX = motionEvent.getRawX();
                    ConversationChatFragment.this.touchRawY = motionEvent.getRawY();
                }
                return super.onInterceptTouchEvent(recyclerView, motionEvent);
            }
        });
    }

    /**
     * Walks every row, so the cursor is left at the end. The last row becomes latestConversation.
     * latestReceiveConversation is the newest row with chatType 0 by dateMs; it is only replaced
     * by a newer one and never cleared here. An empty cursor changes nothing and the module
     * controller is not told.
     */
    final void updateLatestConversations() {
        if (this.chatCursor != null && this.chatCursor.moveToFirst()) {
            do {
                Conversation conversation = this.chatCursor.getConversation();
                if (conversation.chatType == 0 && (this.latestReceiveConversation == null || conversation.dateMs > this.latestReceiveConversation.dateMs)) {
                    this.latestReceiveConversation = conversation;
                }
                this.latestConversation = conversation;
                collectAddresses(conversation);
            } while (this.chatCursor.moveToNext());
            this.moduleController.setLatestChatConversation(this.latestConversation);
        }
    }

    private boolean isCursorClosed() {
        return this.chatCursor == null || this.chatCursor.isClosed();
    }

    final void markRead(boolean z) {
        doMarkRead(z, false);
    }

    /**
     * Does nothing before the read controller exists, in aggregated list mode, or while a
     * selection is active. When z is true, a performed mark-read also clears ignoreNextScroll.
     */
    final void doMarkRead(boolean z, boolean z2) {
        if (this.controller != null && !this.moduleController.isAggregatedListMode() && !this.chatController.getSelectionSet().isCabMode()) {
            this.controller.refreshRange(true, z2);
            if (z) {
                this.ignoreNextScroll = false;
            }
        }
    }

    final void markReadDelayed(boolean z) {
        scheduleMarkRead(z, false);
    }

    /**
     * Runs doMarkRead 200 ms later on the calling thread's looper. A call while one is pending, or
     * before any cursor is loaded, is dropped rather than queued.
     */
    private void scheduleMarkRead(final boolean z, final boolean z2) {
        if (this.pendingMarkRead || this.chatCursor == null) {
            return;
        }
        this.pendingMarkRead = true;
        new Handler().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ConversationChatFragment.this.doMarkRead(z, z2);
                ConversationChatFragment.this.pendingMarkRead = false;
            }
        }, 200L);
    }

    /**
     * Safe to call with no mask present; it only logs.
     */
    private void removeMask(FrameLayout frameLayout) {
        if (frameLayout == null || this.mask == null) {
            LogUtils.w(TAG, "removeMask-> frameLayout or mTextView is null!");
            return;
        }
        frameLayout.removeView(this.mask);
        this.mask = null;
    }

    private void removeLayoutListener() {
        getView().getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
    }

    /**
     * RecyclerView throws IllegalStateException when notified during a layout or scroll pass. That
     * case is logged and the refresh is skipped.
     */
    final void notifyAdapterChanged() {
        ChatListAdapter chatListAdapter = this.chatListAdapter;
        if (chatListAdapter != null) {
            try {
                chatListAdapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
                LogUtils.w(TAG, "IllegalStateException when mListAdapter.notifyDataSetChanged()", e.toString());
            }
        }
    }

    /**
     * Only touches rows currently attached to the layout manager. Off-screen rows get their state
     * when they are rebound.
     */
    final void resetAllItemCheckBox() {
        if (this.layoutManager == null) {
            return;
        }
        int childCount = this.layoutManager.getChildCount();
        LogUtils.d(TAG, "resetAllItemCheckBox->childCount =" + childCount);
        for (int i = 0; i < childCount; i++) {
            View childAt = this.layoutManager.getChildAt(i);
            if (childAt instanceof ChatItemView) {
                ((ChatItemView) childAt).setCheckedState(false);
            }
        }
    }

    /**
     * Posts to the handler created in onCreateView, so it must not be called before the view
     * exists.
     */
    final void scrollToBottomDelayed(final boolean z) {
        this.handler.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ConversationChatFragment.this.resetStackFromEnd(z);
            }
        }, 200L);
    }

    /**
     * Stacks from the end now. 200 ms later resetStackFromEnd switches that off and scrolls to the
     * last row.
     */
    private void scrollToBottom(final boolean z) {
        if (this.chatList != null && this.layoutManager != null && !isCursorClosed()) {
            this.layoutManager.setStackFromEnd(true);
            scrollToBottomDelayed(z);
        } else {
            LogUtils.w(TAG, "cannot scroll to bottom");
        }
    }

    /**
     * The title is redrawn only when the count really changes.
     */
    final void updateSelectedCount(final int i) {
        if (i == this.selectedCount) {
            return;
        }
        this.selectedCount = i;
        updateTitleBar();
    }

    /**
     * Shown only in selection mode and when z is true; otherwise hidden. Action buttons are
     * enabled only for a non-empty selection. Read and move buttons also need an editable
     * selection.
     */
    final void updateToolbar(boolean z) {
        if (this.toolbar == null) {
            return;
        }
        boolean z2 = this.chatController.getSelectionSet().isCabMode() && z;
        if (!z2) {
            this.toolbar.setVisibility(8);
            return;
        }
        this.toolbar.setVisibility(0);
        boolean z3 = !this.chatController.getSelectionSet().isEmpty();
        View findViewById = this.toolbar.findViewById(R.id.toolbar_line_nova);
        if (findViewById != null) {
            findViewById.setBackgroundColor(getActivity().getColor(R.color.toolbar_line_nova));
        }
        HwTextView hwTextView = (HwTextView) this.toolbar.findViewById(R.id.toolbar_select_all_menu);
        updateSelectAllMenu(hwTextView);
        boolean f = this.chatController.hasNonChatSelected();
        View findViewById3 = this.toolbar.findViewById(R.id.toolbar_mark_read_menu);
        View findViewById4 = this.toolbar.findViewById(R.id.toolbar_mark_unread_menu);
        updateReadMenus(findViewById3, findViewById4, z3 && f);
        View findViewById2 = this.toolbar.findViewById(R.id.toolbar_discard_drafts_menu);
        View findViewById5 = this.toolbar.findViewById(R.id.toolbar_delete_menu);
        updateDeleteMenu(findViewById5, findViewById2, z3);
        updateMoveMenu(this.toolbar.findViewById(R.id.toolbar_move_to_menu), z3 && f);
        LinearLayout linearLayout = (LinearLayout) this.toolbar.findViewById(R.id.toolbar_multi_select_menu);
        int childCount = linearLayout.getChildCount();
        int i = 0;
        for (int i2 = 0; i2 < childCount; i2++) {
            if (linearLayout.getChildAt(i2).getVisibility() == 0) {
                i++;
            }
        }
        // With exactly two visible buttons the row's weight sum is set to 3.
        if (i == 2) {
            linearLayout.setWeightSum(3.0f);
        }
        // In PC cast mode the multi-select row is forced visible whatever the count.
        if (HwPCUtilsEx.isPcCastMode()) {
            linearLayout.setVisibility(0);
        }
    }

    /**
     * Exactly one of the two is visible. In a draft folder, discard-drafts replaces delete.
     */
    private void updateDeleteMenu(View view, View view2, boolean z) {
        if (this.folder != null && this.folder.isDraftFolder()) {
            view.setVisibility(8);
            view2.setVisibility(0);
            view2.setEnabled(z);
            return;
        }
        view2.setVisibility(8);
        view.setVisibility(0);
        view.setEnabled(z);
    }

    /**
     * Requires folder to be non-null. Hidden in search mode and in folders that do not support
     * moving.
     */
    private void updateMoveMenu(View view, boolean z) {
        view.setVisibility((this.folder.supportsMove() && !ViewMode.isSearchMode(this.moduleController.getViewMode().getMode())) ? 0 : 8);
        view.setEnabled(z);
    }

    /**
     * Both buttons are hidden unless in search mode, or the folder supports mark-read, or it is a
     * draft folder. Otherwise exactly one shows. For example, two sent messages plus one read
     * received message show "mark unread", because sent messages never count.
     */
    private void updateReadMenus(View view, View view2, boolean z) {
        if (!(ViewMode.isSearchMode(this.moduleController.getViewMode().getMode()) || this.folder.supportsMarkRead() || this.folder.isDraftFolder())) {
            view.setVisibility(8);
            view2.setVisibility(8);
            return;
        }
        // "Mark read" is offered as soon as one selected received message is still unread
        Iterator<Conversation> it = this.chatController.getSelectionSet().values().iterator();
        boolean z2 = false;
        while (true) {
            if (it.hasNext()) {
                Conversation next = it.next();
                if (!ChatUtils.isSentType(next.chatType) && !next.isRead()) {
                    z2 = true;
                    break;
                }
            } else {
                break;
            }
        }
        if (z2) {
            view.setEnabled(z);
            view.setVisibility(0);
            view2.setVisibility(8);
            return;
        }
        view2.setEnabled(z);
        view2.setVisibility(0);
        view.setVisibility(8);
    }

    /**
     * Also stores select-all state 1 or 0 in chatController, which decides what the next tap on
     * this button does.
     */
    private void updateSelectAllMenu(HwTextView hwTextView) {
        Drawable drawable;
        int i;
        if (isAllSelected()) {
            drawable = getContext().getDrawable(R.drawable.ic_menu_selectall_checked);
            i = R.string.action_mode_deselect_all;
            hwTextView.setTextColor(getContext().getColor(R.color.magic_functional_blue));
            this.chatController.setSelectionMode(1);
        } else {
            Drawable drawable2 = getContext().getDrawable(R.drawable.ic_menu_selectall);
            i = R.string.action_mode_select_all;
            hwTextView.setTextColor(getContext().getColor(R.color.toolbar_text_color));
            this.chatController.setSelectionMode(0);
            drawable = drawable2;
        }
        hwTextView.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, drawable, (Drawable) null, (Drawable) null);
        hwTextView.setText(i);
    }

    /**
     * With no cursor, nothing counts as all selected. A zero-row cursor with an empty selection
     * does count as all selected.
     */
    private boolean isAllSelected() {
        return this.chatCursor != null && this.chatController.getSelectionSet().size() == this.chatCursor.getCount();
    }

    private void adjustSoftInput() {
        // 18 is SOFT_INPUT_ADJUST_RESIZE | SOFT_INPUT_STATE_HIDDEN. The window resizes for the
        // keyboard, which layoutListener relies on, and the keyboard starts hidden.
        getActivity().getWindow().setSoftInputMode(18);
    }

    /**
     * Requires latestConversation to be non-null. With no received message it falls back to
     * latestConversation. A chat grouped by contact is titled with the first reply recipient other
     * than the own address, or empty if there is none. Otherwise it uses the display subject, or a
     * placeholder for an empty subject. The local variable first holds the account address, then
     * the title.
     */
    final void updateTitle() {
        String lastPathSegment;
        String str;
        if (this.latestReceiveConversation == null) {
            LogUtils.i(TAG, "replyMessage direct return lastestReceiveChatConversation");
            this.latestReceiveConversation = this.latestConversation;
        }
        if (this.latestConversation.isAggregatedByContact()) {
            Account account = this.account;
            if (account == null) {
                lastPathSegment = "";
            } else {
                lastPathSegment = account.getEmailAddress();
            }
            List<String> e = RecipientAddressUtils.getRecipientNames(RecipientAddressUtils.getRecipientAddresses(this.latestReceiveConversation, lastPathSegment), this.latestReceiveConversation, lastPathSegment);
            if (e.size() <= 0) {
                str = "";
            } else {
                str = e.get(0);
            }
            lastPathSegment = TextUtils.isEmpty(str) ? "" : str;
        } else {
            lastPathSegment = HnUtils.getDisplaySubject(this.latestReceiveConversation.subject);
            if (TextUtils.isEmpty(lastPathSegment)) {
                lastPathSegment = this.hostActivity.getResources().getString(R.string.conversation_subject_is_empty);
            }
        }
        // Saved even in selection mode, so restoreTitle can show it when selection ends.
        this.oldTitleText = lastPathSegment;
        if (isInSelectionMode()) {
            LogUtils.i(TAG, "don't set title is in cabMode");
            return;
        }
        this.titleView.setText(lastPathSegment);
    }

    /**
     * Switches the back button from the cancel icon back to the back icon.
     */
    private void restoreTitle() {
        this.backButton.setImageDrawable(getContext().getDrawable(R.drawable.ic_back));
        String str = this.oldTitleText;
        if (str != null) {
            this.titleView.setText(str);
        } else {
            LogUtils.e(TAG, "the mOldTitleText is null");
        }
    }

    /**
     * Covers the list container with a full-size (MATCH_PARENT) overlay. Its click listener
     * consumes taps, so the list underneath cannot be used during selection. Any earlier mask is
     * removed first so overlays never stack.
     */
    private void addMask(FrameLayout frameLayout) {
        if (this.mask != null) {
            frameLayout.removeView(this.mask);
        }
        this.mask = new HwTextView(this.hostActivity);
        this.mask.setGravity(17);
        this.mask.setText("");
        this.mask.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.mask.setBackgroundColor(this.hostActivity.getColor(R.color.anim_transparent_cover_color));
        this.mask.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                LogUtils.w(ConversationChatFragment.TAG, "mask onClick!");
            }
        });
        frameLayout.addView(this.mask);
        this.hostActivity.selectRightContainer();
        LogUtils.i(TAG, "addEmailListMask set select right container!");
    }

    /**
     * Plural title with the selected count. The back button becomes a cancel icon, which clears
     * the selection.
     */
    private void showSelectionTitle() {
        String quantityString = getResources().getQuantityString(R.plurals.conversation_selected_title, this.chatController.getSelectionSet().getSelectedCount(), Integer.valueOf(this.chatController.getSelectionSet().getSelectedCount()));
        this.titleView.setText(quantityString);
        this.backButton.setImageDrawable(getContext().getDrawable(R.drawable.ic_action_cancel));
    }

    /**
     * Only one request runs at a time. hiCallRequest is cleared only in onMemberInfosLoaded. The
     * own address is removed first so the user is not offered as a callee.
     */
    private void startLoadHiCall() {
        if (this.hiCallRequest != null) {
            return;
        }
        LogUtils.i(TAG, "startLoadHiCall");
        this.composePanel.setHiCallLoading(true);
        this.addressSet.remove(this.account.getEmailAddress());
        this.hiCallRequest = new HiCallMemberRequest(this.hostActivity, this.addressSet, this);
        this.hiCallRequest.execute(new Void[0]);
    }

    private void addLayoutListener() {
        getView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    final void pauseReadController() {
        if (this.controller != null) {
            this.controller.stopTimer();
        }
    }

    /**
     * Layout is suppressed around the switch, so turning stackFromEnd off and jumping to the last
     * row give one layout, not a visible jump. With 12 rows it scrolls to position 11. Read
     * marking follows only when z is true and the chat list is showing.
     */
    final void resetStackFromEnd(boolean z) {
        if (this.chatList == null || this.layoutManager == null || isCursorClosed()) {
            LogUtils.w(TAG, "cannot reset Stack");
            return;
        }
        this.chatList.suppressLayout(true);
        this.layoutManager.setStackFromEnd(false);
        this.layoutManager.scrollToPosition(this.chatCursor.getCount() - 1);
        this.chatList.suppressLayout(false);
        if (z && this.moduleController.getViewMode().isChatListMode()) {
            markRead(true);
        }
    }

    /**
     * Converts the message id to a cursor position and posts it as message 100. The check runs on
     * the handler's looper after the current work finishes.
     */
    final void sendCheckUnreadIndexMessage(final long j) {
        int position = this.chatCursor.getPositionById(j);
        Message message = Message.obtain();
        message.what = 100;
        message.arg1 = position;
        this.handler.sendMessage(message);
    }

    /**
     * The caller's bundle is nested under "conversation-context". onCreate reads account, folder
     * and aggregation_conversation from it.
     */
    public static ConversationChatFragment newInstance(Bundle bundle) {
        ConversationChatFragment conversationChatFragment = new ConversationChatFragment();
        Bundle bundle2 = new Bundle(1);
        bundle2.putBundle("conversation-context", bundle);
        conversationChatFragment.setArguments(bundle2);
        return conversationChatFragment;
    }

    /**
     * Only a combined account is replaced: by the account whose URI ends in the same segment as
     * the latest message's account URI. With no match, it stays combined.
     */
    final void updateAccount() {
        // A combined account is replaced by the real account the chat belongs to
        if (this.account.isCombinedAccount() && this.latestConversation != null) {
            Account[] accounts = this.moduleController.getAllAccounts();
            String lastPathSegment = this.latestConversation.accountUri.getLastPathSegment();
            for (Account tmp : accounts) {
                if (TextUtils.equals(tmp.uri.getLastPathSegment(), lastPathSegment)) {
                    this.account = tmp;
                    return;
                }
            }
        }
    }

    /**
     * Request code 208 opens the adapter's pending event and 212 starts the HiCall lookup. Any
     * other code is ignored.
     */
    private void onPermissionsGranted(int i) {
        LogUtils.i(TAG, "onRequestPermissionsGranted " + i);
        if (i != 208) {
            if (i != 212) {
                return;
            }
            startLoadHiCall();
        } else if (this.chatListAdapter != null) {
            EventViewer.viewEvent(getContext(), this.chatListAdapter.getPendingPermissionId());
        }
    }

    /**
     * Marks read only when the row count grew, e.g. 5 to 7, and the chat list is showing. A drop
     * from 7 to 6 is only recorded. The new count is stored either way.
     */
    private void onCountChanged() {
        if (this.chatCursor == null || this.chatCursor.isClosed()) {
            return;
        }
        int count = this.chatCursor.getCount();
        if (count > this.latestConversationPosition && this.moduleController.getViewMode().isChatListMode() && this.chatListAdapter != null && this.controller != null) {
            this.controller.refreshRange(false, false);
        }
        this.latestConversationPosition = count;
    }

    private void clearCurrentFocus() {
        if (this.rootView != null) {
            View focused = this.rootView.findFocus();
            if (focused != null) {
                LogUtils.i(TAG, "clear current focus");
                focused.clearFocus();
            }
        }
    }

    final void updateTitleBar() {
        boolean isCabMode = this.chatController.getSelectionSet().isCabMode();
        if (isCabMode) {
            showSelectionTitle();
        } else {
            restoreTitle();
        }
        updateBackButton(isCabMode);
    }

    /**
     * The reference is dropped only when the menu was showing.
     */
    final void dismissPopupMenu() {
        if (this.popupMenu != null && this.popupMenu.isShowing()) {
            this.popupMenu.dismiss();
            this.popupMenu = null;
        }
    }

    /**
     * In split mode the back button is hidden, except during selection, where it serves as cancel.
     */
    private void updateBackButton(boolean z) {
        if (this.moduleController.isSplitMode() && !z) {
            this.backButton.setVisibility(8);
        } else {
            this.backButton.setVisibility(0);
        }
    }

    /**
     * Recounts before checking the prompt view, so unreadCount stays current even without it. A
     * count of zero hides the prompt.
     */
    final void updateUnreadBar(final boolean z) {
        updateUnreadNumber(z);
        LogUtils.i(TAG, "updateUnreadBar-->begin to update updateUnreadBar");
        if (this.unreadPrompt == null) {
            return;
        }
        if (this.unreadCount <= 0) {
            this.unreadPrompt.setVisibility(8);
            return;
        }
        int i = this.unreadCount;
        String quantityString = this.hostActivity.getResources().getQuantityString(R.plurals.easymail_conversation_unread_toast1, i, Integer.valueOf(i));
        this.unreadPrompt.setVisibility(0);
        this.unreadPrompt.setText(quantityString);
        LogUtils.i(TAG, "updateUnreadBar-->unread set successfully unreadNumber " + this.unreadCount);
    }

    /**
     * Counts unread received messages; sent ones are ignored. When z is true (first load), every
     * unread one is cached in the read controller. Otherwise only those newer than
     * latestConversation are cached. The read controller must exist if any are unread.
     */
    private void updateUnreadNumber(boolean z) {
        if (this.chatListAdapter == null) {
            LogUtils.i(TAG, "updateUnreadNumber-->mChatListAdapter is null");
            return;
        }
        int itemCount = this.chatListAdapter.getItemCount();
        this.unreadCount = 0;
        boolean z2 = true;
        for (int i = 0; i < itemCount; i++) {
            Conversation s = this.chatListAdapter.conversationAt(i);
            if (s != null && !s.read && !ChatUtils.isSentType(s.chatType)) {
                if (z2 && this.chatCursor != null) {
                    this.unreadPosition = this.chatCursor.getPosition();
                    z2 = false;
                }
                this.unreadCount++;
                if (z || (this.latestConversation != null && s.dateMs > this.latestConversation.dateMs)) {
                    this.controller.recordReadConversation(s);
                } else {
                    LogUtils.d(TAG, "the unread conversation does not need to cached");
                }
            }
        }
    }

    /**
     * Refuses a message from a chat other than the one selected in the email list. The cursor
     * position is stored on the message before it is shown, and the keyboard is hidden.
     */
    private void viewConversation(int i) {
        LogUtils.i(TAG, "viewConversation(%d)", Integer.valueOf(i));
        if (this.chatCursor == null || this.chatCursor.isClosed()) {
            LogUtils.e(TAG, "viewConversation()-->mConversationChatCursor is null or closed!");
            return;
        }
        Conversation s = this.chatListAdapter.conversationAt(i);
        if (s == null) {
            LogUtils.e(TAG, "viewConversation()-->conv is null!");
        } else if (isDifferentChat(s)) {
            LogUtils.w(TAG, "conv chatId different from the conversation selected in the email list");
        } else {
            s.position = this.chatCursor.getPosition();
            this.moduleController.selectConversation(s);
            HnUtils.hideSoftInput(getContext(), this.hostActivity.getWindow().getDecorView());
        }
    }

    /**
     * With no current conversation, nothing counts as a different chat.
     */
    private boolean isDifferentChat(Conversation conversation) {
        return (this.moduleController.getCurrentConversation(false) == null || TextUtils.equals(this.moduleController.getCurrentConversation(false).getChatId(), conversation.getChatId())) ? false : true;
    }

    private FrameLayout getListContainer() {
        return (FrameLayout) this.hostActivity.findViewById(R.id.conv_list_container);
    }

    public boolean isInSelectionMode() {
        return this.chatController.getSelectionSet().isCabMode();
    }

    private void collectAddresses(Conversation conversation) {
        Address address = new Address(conversation.getSenderAddress(), conversation.getSenderName());
        this.addressSet.add(address.getAddress());
        for (Address address2 : Address.parse(conversation.toAddresses)) {
            this.addressSet.add(address2.getAddress());
        }
        for (Address address3 : Address.parse(conversation.ccAddresses)) {
            this.addressSet.add(address3.getAddress());
        }
    }

    /**
     * Hides the whole chat view only when the main list is empty too. The module controller is
     * notified in every case.
     */
    final void handleEmptyChatList() {
        LogUtils.i(TAG, "handleEmptyChatList");
        ConversationCursor listCursor = this.moduleController.getConversationListCursor();
        if (listCursor != null && listCursor.getCount() <= 0 && this.rootView != null) {
            this.rootView.setVisibility(8);
        }
        this.moduleController.onChatListEmpty();
    }

    /**
     * Each button is optional in the layout; missing ones are skipped.
     */
    private void initToolbarListeners() {
        View findViewById = this.toolbar.findViewById(R.id.toolbar_discard_drafts_menu);
        if (findViewById != null) {
            findViewById.setOnClickListener(this.toolbarClickListener);
        }
        View findViewById2 = this.toolbar.findViewById(R.id.toolbar_mark_read_menu);
        if (findViewById2 != null) {
            findViewById2.setOnClickListener(this.toolbarClickListener);
        }
        View findViewById3 = this.toolbar.findViewById(R.id.toolbar_mark_unread_menu);
        if (findViewById3 != null) {
            findViewById3.setOnClickListener(this.toolbarClickListener);
        }
        View findViewById4 = this.toolbar.findViewById(R.id.toolbar_move_to_menu);
        if (findViewById4 != null) {
            findViewById4.setOnClickListener(this.toolbarClickListener);
        }
        View findViewById5 = this.toolbar.findViewById(R.id.toolbar_delete_menu);
        if (findViewById5 != null) {
            findViewById5.setOnClickListener(this.toolbarClickListener);
        }
        View findViewById6 = this.toolbar.findViewById(R.id.toolbar_select_all_menu);
        if (findViewById6 != null) {
            findViewById6.setOnClickListener(this.toolbarClickListener);
        }
    }

    /**
     * A null or closed cursor is not empty. Only a loaded cursor with zero rows is.
     */
    public boolean isChatListEmpty() {
        return (this.chatCursor == null || this.chatCursor.isClosed() || this.chatCursor.getCount() != 0) ? false : true;
    }

    public void activateComposePanel() {
        if (this.composePanel != null) {
            this.composePanel.setPanelActive(true);
        }
    }

    /**
     * Clearing the selection ends selection mode through onSetEmpty. If no row remains and the
     * chat list is showing, it returns to the list.
     */
    public void onDestructiveActionEnd() {
        if (this.chatController == null || this.chatListAdapter == null) {
            LogUtils.w(TAG, "onDestructiveActionEnd -> mChatController or mChatListAdapter is null");
            return;
        }
        this.chatController.getSelectionSet().clear();
        if (this.chatListAdapter.getItemCount() == 0 && this.moduleController.getViewMode().isChatListMode()) {
            dismissPopupMenu();
            this.moduleController.backToList();
        }
    }

    @Override
    public boolean isChatListMode() {
        return this.moduleController != null && this.moduleController.getViewMode() != null && this.moduleController.getViewMode().isChatListMode();
    }

    @Override
    public View getContentView() {
        return this.contentView;
    }

    @Override
    public long getComposeId() {
        return this.composePanel.getComposeId();
    }

    /**
     * Any mode other than 10 pauses read tracking. Mode 10 reached from a chat mode schedules a
     * delayed mark-read.
     */
    @Override
    public void onViewModeChanged(int i) {
        if (i != 10) {
            pauseReadController();
            return;
        }
        EmailModuleController emailModuleController = this.moduleController;
        if (emailModuleController != null) {
            ViewMode viewMode = emailModuleController.getViewMode();
            if (viewMode != null && ViewMode.isChatMode(viewMode.getPreviousMode())) {
                markReadDelayed(false);
            }
        }
    }

    @Override
    public Conversation getLatestConversation() {
        return this.latestConversation;
    }

    @Override
    public Account getAccount() {
        return this.account;
    }

    /**
     * Served by getChatCursor only until the loader delivers. onLoadFinished clears it.
     */
    public void setPendingCursor(ConversationCursor conversationCursor) {
        this.pendingCursor = conversationCursor;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onHiCallClick() {
        startLoadHiCall();
    }

    /**
     * During selection, a long press toggles the row. Otherwise it opens a popup at the press
     * point recorded by the touch interceptor (8388611 is Gravity.START). Rows without a text area
     * return false and get no menu. Any open popup is dismissed first so only one exists.
     */
    @Override
    public boolean onItemLongClick(HwRecyclerView hwRecyclerView, View view, int i, long j) {
        LogUtils.i(TAG, "onItemLongClick");
        if (this.hostActivity != null && !this.hostActivity.isFinishing() && !this.hostActivity.isDestroyed()) {
            if (!this.chatController.getSelectionSet().isCabMode()) {
                if (((ChatItemView) view).getTextArea() == null) {
                    LogUtils.i(TAG, "onItemLongClick-->attachemnt");
                    return false;
                } else if (this.chatCursor == null || this.chatCursor.isClosed() || this.chatListAdapter == null) {
                    LogUtils.e(TAG, "onItemLongClick -> mConversationChatCursor or mChatListAdapter is null or closed");
                    return false;
                } else {
                    this.composePanel.hideAttachmentPanel();
                    Conversation s = this.chatListAdapter.conversationAt(i);
                    if (s == null) {
                        LogUtils.e(TAG, "onItemLongClick -> conversation is null\uff01");
                        return false;
                    }
                    s.position = this.chatCursor.getPosition();
                    dismissPopupMenu();
                    this.popupMenu = new ChatPopupMenu(getActivity(), view, this.moduleController, s, this.controller);
                    this.popupMenu.showAtPointWithHeight(this.touchRawX, this.touchRawY, view.getMeasuredHeight());
                    return true;
                }
            } else {
                return ((ToggleableItem) view).toggleSelectedState();
            }
        } else {
            LogUtils.w(TAG, "onItemLongClick -> mActivity is not exist.");
            return false;
        }
    }

    /**
     * Ignored while the module is animating. During selection it toggles the row; otherwise it
     * opens the message. A null view mode is let through.
     */
    @Override
    public void onItemClick(HwRecyclerView hwRecyclerView, View view, int i, long j) {
        LogUtils.d(TAG, "onItemClick");
        if (this.hostActivity != null && !this.hostActivity.isFinishing() && !this.hostActivity.isDestroyed()) {
            if (this.chatListAdapter == null) {
                LogUtils.w(TAG, "onItemClick -> mChatListAdapter is null.");
                return;
            }
            ViewMode viewMode = this.moduleController.getViewMode();
            if (viewMode == null || viewMode.isChatListMode() || viewMode.isChatConversationMode()) {
                if (this.moduleController.isAnimating()) {
                    LogUtils.i(TAG, "please try again after animation end");
                } else if (isInSelectionMode()) {
                    Conversation s = this.chatListAdapter.conversationAt(i);
                    if (s == null) {
                        LogUtils.w(TAG, "onListItemClick-->conv is null!");
                    } else if (!(view instanceof ToggleableItem)) {
                    } else {
                        ((ToggleableItem) view).toggleSelectedState();
                    }
                } else {
                    HnUtils.sendTalkBackEvent(getActivity(), getActivity().getResources().getString(R.string.view_conversation));
                    viewConversation(i);
                    EmailBigDataReport.reportEventCode(1161);
                }
            } else {
                LogUtils.w(TAG, "current view mode is not chat list");
            }
        } else {
            LogUtils.w(TAG, "onItemClick -> mActivity is not exist.");
        }
    }

    @Override
    public long getAttachmentsSize() {
        return this.composePanel.getTotalAttachmentSize();
    }

    /** Keyboard changes are handled only while this screen is in front. */
    @Override
    public boolean canHandleKeyboard() {
        return isResumed();
    }

    /** Opening the keyboard or the attachment panel keeps the newest message in view. */
    @Override
    public void onPanelStateChanged() {
        scrollToBottom(false);
    }

    @Override
    public void onDraftSaved(ChatListComposePanel panel) {
        setDraftSaved(true);
    }

    @Override
    public void setDraftSaved(boolean saved) {
        this.draftSaved = saved;
    }

    /** No location picker exists in this app, so the choice only is logged. */
    @Override
    public void onLocationSelected() {
        LogUtils.i(TAG, "onLocationSelected: sharing a location is not supported");
    }

    @Override
    public void requestScrollToBottom() {
        scrollToBottom(true);
    }

    /**
     * The mask is added only in selection mode on a split layout. Outside selection it is always
     * removed.
     */
    public void addOrRemoveConversationMaskIfNeeded() {
        FrameLayout frameLayout = getListContainer();
        if (frameLayout == null) {
            LogUtils.w(TAG, "addOrRemoveConversationMaskIfNeeded-> frameLayout is null!");
            return;
        }
        if (this.chatController.getSelectionSet().isCabMode()) {
            if (!this.moduleController.isSplitMode()) {
                return;
            }
            addMask(frameLayout);
        } else {
            removeMask(frameLayout);
        }
    }

    /**
     * In aggregated mode, the collection becomes every row of this chat if it held the current
     * chat, or an empty set if not. The controller is called even with that empty set. This moves
     * the cursor position and needs getLatestConversation() to be non-null.
     */
    public void updateReadState(Collection<Conversation> collection) {
        if (this.controller != null && collection != null) {
            // In aggregated list mode a change to the current chat applies to all of its messages
            if (this.moduleController.isAggregatedListMode()) {
                String chatId = getLatestConversation().getChatId();
                boolean containsCurrentChat = false;
                for (Conversation conversation : collection) {
                    if (conversation.getChatId().equals(chatId)) {
                        containsCurrentChat = true;
                        break;
                    }
                }
                collection = new HashSet<>();
                if (containsCurrentChat && this.chatCursor != null && this.chatCursor.moveToFirst()) {
                    do {
                        collection.add(this.chatCursor.getConversation());
                    } while (this.chatCursor.moveToNext());
                }
            }
            this.controller.addTargets(collection);
        }
    }

    /**
     * An empty main list or empty chat goes to empty handling and nothing else runs.
     */
    @Override
    public void onDataSetChanged() {
        ConversationCursor listCursor;
        if (this.hostActivity == null || this.hostActivity.isFinishing() || this.hostActivity.isDestroyed()) {
            LogUtils.w(TAG, "onDataSetChanged -> mActivity is not exist.");
            return;
        }
        LogUtils.i(TAG, "onDataSetChanged");
        if ((listCursor = this.moduleController.getConversationListCursor()) != null && listCursor.getCount() == 0) {
            handleEmptyChatList();
        } else if (this.chatCursor != null && this.chatCursor.getCount() == 0) {
            handleEmptyChatList();
        } else {
            updateUnreadBar(false);
            // While sending, the latest messages are not recomputed, so title and reply state keep
            // their pre-send values.
            if (!this.composePanel.isSending(false)) {
                updateLatestConversations();
            }
            if (this.chatListAdapter != null) {
                try {
                    // Taken before the refresh: only a list already at the bottom follows new rows
                    // down. Passing false here scrolls without marking read.
                    boolean z = !this.chatList.canScrollVertically(1);
                    this.chatListAdapter.notifyDataSetChanged();
                    if (z) {
                        LogUtils.i(TAG, "before mChatListAdapter.notifyDataSetChanged() is already at bottom");
                        scrollToBottom(false);
                    }
                } catch (IllegalStateException e) {
                    LogUtils.w(TAG, "IllegalStateException when mChatListAdapter.notifyDataSetChanged()", e.toString());
                }
                updateTitle();
                this.composePanel.updateRecipients(false);
                this.moduleController.onChatDataChanged();
            }
            // Runs last, so the count is compared with the value from the previous change.
            onCountChanged();
        }
    }

    /**
     * Skipped while a refresh is already running.
     */
    @Override
    public void onRefreshReady() {
        if (this.chatCursor != null && !this.chatCursor.isRefreshing()) {
            LogUtils.i(TAG, "onRefreshReady");
            this.chatCursor.applyRefresh();
        }
    }

    /**
     * Requests a refresh only when the cursor needs one and none is running.
     */
    @Override
    public void onRefreshRequired() {
        if (this.chatCursor != null && this.chatCursor.isRefreshRequired() && !this.chatCursor.isRefreshing()) {
            LogUtils.i(TAG, "onRefreshRequired");
            this.chatCursor.requestRefresh();
        }
    }

    /**
     * Nothing is set up unless the host is AllInOneActivity. Order matters: controllers before
     * updateAccount and initChatList, which use them; the adapter before loadChatCursor, whose
     * result is swapped into it. The current mode is applied once before the listener is
     * registered.
     */
    @Override // android.app.Fragment
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        Activity activity = getActivity();
        if (!(activity instanceof AllInOneActivity)) {
            LogUtils.w(TAG, "onActivityCreated->activity is not AllInOneActivity, finish and return");
            return;
        }
        this.hostActivity = (AllInOneActivity) activity;
        this.moduleController = this.hostActivity.getEmailModule().getEmailController();
        this.controller = new ChatReadController(this.moduleController);
        this.chatController = new ChatController(this.hostActivity, this.moduleController);
        updateAccount();
        updateBackButton(this.chatController.getSelectionSet().isCabMode());
        if (this.latestConversation == null) {
            // Without an argument conversation there is nothing to reply to, so the bottom group
            // is hidden.
            this.chatBottomGroup.setVisibility(8);
        } else {
            this.chatBottomGroup.setVisibility(0);
        }
        initChatList();
        loadChatCursor();
        ViewMode viewMode = this.moduleController.getViewMode();
        onViewModeChanged(viewMode.getMode());
        viewMode.addListener(this);
        this.controller.setReadChangeListener(this.headerEventListener);
        addLayoutListener();
        NotchAdapterUtils.adaptNotchScreen(this.hostActivity, this.composeLayout);
        adjustSoftInput();
    }

    @Override // android.app.Fragment
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        this.composePanel.handleActivityResult(i, i2, intent);
        // Request code 9 also rebinds the list after the compose panel has handled the result.
        if (i == 9) {
            this.chatListAdapter.notifyDataSetChanged();
        }
    }

    @Override // android.app.Fragment
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateBackButton(this.chatController.getSelectionSet().isCabMode());
    }

    /**
     * With no arguments every field stays null. messageCount is read before latestConversation is
     * replaced by the result of copy(true).
     */
    @Override // android.app.Fragment
    public void onCreate(@Nullable Bundle bundle) {
        LogUtils.i(TAG, "onCreate");
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments == null) {
            LogUtils.i(TAG, "onCreate empty arguments");
            return;
        }
        Bundle bundle2 = arguments.getBundle("conversation-context");
        if (bundle2 != null) {
            this.account = (Account) bundle2.getParcelable("account");
            this.folder = (Folder) bundle2.getParcelable("folder");
            this.latestConversation = (Conversation) bundle2.getParcelable("aggregation_conversation");
        }
        Conversation conversation = this.latestConversation;
        if (conversation != null) {
            this.latestConversationPosition = conversation.messageCount;
            this.latestConversation = this.latestConversation.copy(true);
        }
    }

    /**
     * Only enter transitions with a loadable resource get this animator. At its end the fragment's
     * view is made visible, and the listener removes itself so a reused animator does not repeat
     * it.
     */
    @Override // android.app.Fragment
    public Animator onCreateAnimator(int i, boolean z, int i2) {
        Activity activity = getActivity();
        if (activity == null || !z || i2 == 0) {
            return super.onCreateAnimator(i, z, i2);
        }
        Animator loadAnimator = AnimatorInflater.loadAnimator(activity, i2);
        if (loadAnimator == null) {
            return super.onCreateAnimator(i, z, i2);
        }
        loadAnimator.addListener(new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter
            public void onAnimationEnd(Animator animator) {
                if (ConversationChatFragment.this.getView() != null) {
                    ConversationChatFragment.this.getView().setVisibility(0);
                }
                animator.removeListener(this);
            }
        });
        return loadAnimator;
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        LogUtils.i(TAG, "onCreateView");
        // Inflated without a parent; the fragment framework attaches the returned view.
        View inflate = layoutInflater.inflate(R.layout.conversation_chat, (ViewGroup) null);
        this.rootView = inflate;
        this.titleView = (HwTextView) inflate.findViewById(R.id.title_content);
        this.backButton = (HwImageView) inflate.findViewById(R.id.back_to_list);
        this.chatBottomGroup = (LinearLayout) inflate.findViewById(R.id.chat_bottom_group);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (ConversationChatFragment.this.chatController == null) {
                    return;
                }
                if (!ConversationChatFragment.this.chatController.getSelectionSet().isCabMode()) {
                    ConversationChatFragment.this.dismissPopupMenu();
                    HnUtils.hideSoftInput(ConversationChatFragment.this.hostActivity, ConversationChatFragment.this.hostActivity.getWindow().getDecorView());
                    ConversationChatFragment.this.moduleController.backToList();
                    return;
                }
                ConversationChatFragment.this.chatController.getSelectionSet().clear();
            }
        });
        this.contentView = inflate.findViewById(R.id.chat_content_view);
        this.chatList = (HwRecyclerView) inflate.findViewById(R.id.chat_list);
        this.unreadPrompt = (HwTextView) inflate.findViewById(R.id.unread_prompt);
        // Keeps the unread prompt drawn above the list.
        this.unreadPrompt.bringToFront();
        this.toolbar = inflate.findViewById(R.id.chat_toolbar);
        initToolbarListeners();
        this.composePanel = (ChatListComposePanel) inflate.findViewById(R.id.compose_panel);
        this.composeLayout = inflate.findViewById(R.id.compose_layout);
        this.composePanel.setCallback(this);
        // Created here on the main thread. scrollToBottomDelayed and sendCheckUnreadIndexMessage
        // rely on it, so neither may run before onCreateView.
        this.handler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // 100: check the unread item at the position given in arg1
                if (message.what == 100) {
                    ConversationChatFragment.this.controller.markConversationRead(message.arg1);
                }
            }
        };
        if (getActivity() instanceof AllInOneActivity) {
            AllInOneActivity activity = (AllInOneActivity) getActivity();
            // The last argument tells the host whether the chat holds more than one message.
            activity.playConversationEnterAnimation(inflate, this.latestConversation, this.latestConversation != null && this.latestConversation.messageCount > 1);
        }
        return inflate;
    }

    /**
     * Expects hostActivity and controller to be set. The cursor listener is removed before loader
     * 1 is destroyed, so the closing cursor cannot call back into this fragment.
     */
    @Override // android.app.Fragment
    public void onDestroy() {
        LogUtils.i(TAG, "onDestroy");
        clearCurrentFocus();
        if (this.chatCursor != null) {
            this.chatCursor.removeListener(this);
        }
        removeMask(getListContainer());
        dismissPopupMenu();
        HnUtils.hideSoftInput(getContext(), this.hostActivity.getWindow().getDecorView());
        this.controller.detachListener();
        getLoaderManager().destroyLoader(1);
        super.onDestroy();
    }

    @Override // android.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        if (this.chatListAdapter != null) {
            this.chatListAdapter.detachFragment();
        }
        // Must run while getView() is still non-null, since the listener sits on the root view's
        // observer.
        removeLayoutListener();
    }

    @Override // android.app.Fragment
    public void onMultiWindowModeChanged(boolean z, Configuration configuration) {
        super.onMultiWindowModeChanged(z, configuration);
        if (this.composePanel != null) {
            this.composePanel.onConfigurationUpdated(configuration.orientation, true);
        }
    }

    @Override // android.app.Fragment
    public void onPause() {
        super.onPause();
        if (this.chatController != null) {
            // Selection callbacks are only received while resumed; onResume registers them again.
            this.chatController.getSelectionSet().removeObserver(this.setObserver);
        }
        pauseReadController();
    }

    @Override // android.app.Fragment
    public void onRequestPermissionsResult(int i, @NonNull String[] strArr, @NonNull int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (PermissionUtils.isAllGranted(strArr, getActivity())) {
            onPermissionsGranted(i);
        }
    }

    @Override // android.app.Fragment
    public void onResume() {
        LogUtils.d(TAG, "ListSaveRestore->onResume");
        super.onResume();
        if (this.chatController != null) {
            this.chatController.getSelectionSet().addObserver(this.setObserver);
        }
        this.composePanel.setPanelActive(true);
        this.composePanel.setPreviewEnabled(true);
        if (this.moduleController != null && this.moduleController.getViewMode().isChatListMode()) {
            // The second argument true is passed to the read controller's markRead.
            scheduleMarkRead(false, true);
        }
    }

    @Override // android.app.Fragment
    public void onStop() {
        super.onStop();
        if (this.composePanel != null) {
            this.composePanel.setPanelActive(false);
        }
    }

    public void onDestructiveActionEndRefresh() {
        HnUtils.hideSoftInput(this.hostActivity, this.hostActivity.getWindow().getDecorView());
        pauseReadController();
    }

    public void requestMarkRead() {
        markRead(false);
    }

    public ChatController getChatController() {
        return this.chatController;
    }

    /**
     * Prefers the loaded cursor. The pending one is returned only while nothing is loaded and it
     * is still open.
     */
    public ConversationCursor getChatCursor() {
        if (this.chatCursor != null || this.pendingCursor == null || this.pendingCursor.isClosed()) {
            return this.chatCursor;
        }
        return this.pendingCursor;
    }

    public ConversationSelectionSet getSelectionSet() {
        return this.chatController.getSelectionSet();
    }

    /** Removed conversations leave the chat list's selection. */
    public void removeConversations(Collection<Conversation> conversations) {
        conversations.forEach(getSelectionSet()::remove);
    }

    /** Clears the chat list's selection when the chat view is cleaned up. */
    public void clearChatState() {
        getSelectionSet().clear();
    }

    /**
     * Restarting reloads with the current latestConversation instead of reusing an old result.
     */
    public void loadChatCursor() {
        LoaderManager loaderManager = getLoaderManager();
        if (loaderManager.getLoader(1) == null) {
            loaderManager.initLoader(1, null, this.cursorLoaderCallbacks);
        } else {
            loaderManager.restartLoader(1, null, this.cursorLoaderCallbacks);
        }
    }

    /**
     * No callable contact shows a toast. One contact is called directly; several open a chooser.
     * hiCallRequest is cleared on every path so another lookup can start.
     */
    @Override
    public void onMemberInfosLoaded(HiCallMemberInfos hiCallMemberInfos) {
        if (hiCallMemberInfos == null || hiCallMemberInfos.getContacts().size() == 0) {
            this.hiCallRequest = null;
            HnUtils.showShortToastFromRes(this.hostActivity, R.string.easymail_find_none_callable_contacts);
            return;
        }
        ArrayList<HiCallMemberInfos.Contact> b = hiCallMemberInfos.getContacts();
        if (b.size() == 1) {
            HiCallUtils.callNumber(getActivity(), b.get(0).getNumber());
        } else {
            HiCallChooserDialog.getInstance(b).show(this.hostActivity.getFragmentManager(), "HI_CALL_DIALOG");
        }
        this.hiCallRequest = null;
    }
}

/*
 * A conversation list row that slides aside to show up to three menu icons: mark read or unread,
 * move and trash. bind() must run after inflation and before any swipe. It takes the controller
 * and adapter and picks the drag edge from the layout direction. It reads the current folder's
 * type to decide which icons show, then passes their colors to the menu wrapper. Opening a swipe
 * refreshes the icons from the conversation's read state. A click routes to delete, toggle-read or
 * move on the controller, then reports the action type. Selection and checked toggles are passed
 * through to the wrapped ConversationItemView.
 */
package com.android.mail.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.ConversationItemView;
import com.android.mail.browse.ToggleableItem;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.CommonHelper;
import com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout;
import com.hihonor.uikit.hnswipelayout.widget.SimpleSwipeListener;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.work.email.EmailModule;
import com.hihonor.work.email.EmailModuleController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Optional;

/**
 * Swipe layout of a conversation list item with mark read, move and trash menu items.
 **/
public class EmailSwipeLayout extends HnSwipeLayout
        implements View.OnClickListener, ToggleableItem {
    private static final String TAG = "EmailSwipeLayout";
    /**
     * Keys of each map in menuViewColors: the menu view's id and its resolved background color.
     */
    private static final String VIEW_ID = "VIEW_ID";
    private static final String VIEW_COLOR = "VIEW_COLOR";

    private boolean rtl;
    /**
     * True when the conversation is already read, so the button offers "mark unread".
     */
    private boolean markUnread;
    private int folderFlags;
    /**
     * Last value computed in onUpdate(); resetSwipeStatus() uses it to spot a row left half open.
     */
    private float swipeFraction = 0F;
    /**
     * Null until initMenu() creates it; it holds one entry per visible menu item, in the order
     * initMenu() shows them.
     */
    private ArrayList<HashMap<String, Integer>> menuViewColors = null;
    private HwImageView markReadView;
    private HwImageView moveToView;
    private HwImageView trashView;
    SwipeLinearLayout bottomWrapper;
    private ConversationItemView conversationItemView;
    private Folder folder;
    EmailModuleController emailModuleController;
    AnimatedAdapter adapter;

    public EmailSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmailSwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called each time a swipe starts opening and from refreshMenu(), so the icon and its spoken
     * label follow the current read state.
     */
    final void updateMenuItems() {
        Conversation conversation = getCurrentConversation();
        // Without a controller, markUnread keeps its previous value and only the icons are reset.
        if (isControllerValid()) {
            markUnread = conversation.isRead(emailModuleController.isEasyMailMode());
        }

        int markUnreadIconId =
                 markUnread ? R.drawable.option_menu_mark_unread_bg
                        : R.drawable.option_menu_mark_read_bg;

        markReadView.setImageResource(markUnreadIconId);

        int trashIconId = R.drawable.option_menu_trash_bg;
        trashView.setImageResource(trashIconId);

        int moveToIconId = R.drawable.option_menu_move_to_bg;
        moveToView.setImageResource(moveToIconId);

        int contentId = markUnread
                ? R.string.mark_unread
                : R.string.mark_read;
        markReadView.setContentDescription(getResources().getString(contentId));

        markReadView.setOnClickListener(this);
        trashView.setOnClickListener(this);
        moveToView.setOnClickListener(this);
    }

    private void deleteConversation() {
        if (!isControllerValid()) {
            return;
        }
        // Passes 5 when the current folder is trash and 1 otherwise; a null folder counts as not
        // trash.
        int action = folder != null && folder.isTrash() ? 5 : 1;
        emailModuleController.deleteConversations(action, getCurrentConversationSet());
    }

    private void moveConversation() {
        if (!isControllerValid()) {
            return;
        }
        Conversation conversation = getCurrentConversation();
        // In easy mail mode, a conversation that cannot be marked or moved only gets a toast, and
        // no move screen opens.
        if (emailModuleController.isEasyMailMode() && !conversation.canMarkOrMove()) {
            HnUtils.showToast(getContext(),
                    getResources().getString(R.string.easymail_sent_or_outbox_mark_move_tips),
                    false);
        } else {
            emailModuleController.moveConversations(getCurrentConversationSet(), true, true);
            // 发送大数据上报埋点
            EmailBigDataReport.reportFormatted(1013,
                    "{MENU_TITLE:%d}",
                    4);
        }
    }

    private void toggleReadUnread() {
        // Taken before the checks; it is empty when the row has no conversation.
        final Collection<Conversation> collection = getCurrentConversationSet();
        final Conversation conversation = getCurrentConversation();
        if (!isControllerValid() || conversation == null) {
            LogUtils.w(TAG, "onReadUnreadViewClicked->aac is invalidate or current conversation is null");
            return;
        }

        if (emailModuleController.isEasyMailMode() && !conversation.canMarkOrMove()) {
            HnUtils.showToast(getContext(),
                    getResources().getString(R.string.easymail_sent_or_outbox_mark_move_tips),
                    false);
            return;
        }
        // Flipped before marking so onClick() reports the new state: a read conversation sets
        // markUnread true, the click makes it false, and the reported type is 2. When the method
        // returns early, the flag is unchanged.
        markUnread = !markUnread;

        final Runnable markRunnable = new Runnable() {
            @Override
            public void run() {
                // The second argument is the inverse of the current read state, so a read
                // conversation is marked unread and an unread one read.
                emailModuleController.markConversationsRead(collection,
                        !conversation.isRead(emailModuleController.isEasyMailMode()), false);
            }
        };
        // Every open row is closed before the read state changes.
        adapter.closeAllSwipeItems();
        markRunnable.run();
    }

    private boolean isNotTrashId(int viewId) {
        return viewId != R.id.trash;
    }

    private boolean canMoveTo() {
        // Reads folder, so it needs the folder set in bind().
        return folder.supportsCapability(16384);
    }

    private boolean canMarkRead() {
        // The type must equal one of five values exactly; both groups feed a single OR, so a type
        // of 3 gives false.
        boolean canMarkAsPreviouslyRead = folderFlags == 2
                || folderFlags == 65536;
        boolean canNotMarkRead = folderFlags == 8192
                || folderFlags == 2048
                || folderFlags == 1;
        return canMarkAsPreviouslyRead || canNotMarkRead;
    }

    private boolean canTrash() {
        // Any non-zero folder type shows the trash icon.
        return folderFlags != 0;
    }

    /**
     * id is a color resource. Only visible items are added to menuViewColors, so the list never
     * has entries for hidden icons.
     */
    private void setMenuItemVisible(boolean visible, View itemView, int id) {
        if (visible) {
            HashMap<String, Integer> viewColor = new HashMap<>();
            itemView.setVisibility(VISIBLE);

            viewColor.put(VIEW_ID, itemView.getId());
            viewColor.put(VIEW_COLOR, getContext().getColor(id));

            if (menuViewColors != null) {
                menuViewColors.add(viewColor);
            }
        } else {
            itemView.setVisibility(GONE);
        }
    }

    private Conversation getCurrentConversation() {
        return conversationItemView.getConversation();
    }

    /**
     * A set of at most one element, built new on each call, so callers may hold on to it.
     */
    private Collection<Conversation> getCurrentConversationSet() {
        Conversation conversation = getCurrentConversation();
        final Collection<Conversation> conversations = new HashSet<>();
        if (conversation == null) {
            LogUtils.w(TAG, "getCurrentConversationSet->current conversation is null");
            return conversations;
        }
        conversations.add(conversation);
        return conversations;
    }

    private SimpleSwipeListener createSwipeListener() {
        SimpleSwipeListener simpleSwipeListener;
        simpleSwipeListener = new SimpleSwipeListener() {
            @Override
            public void onStartOpen(HnSwipeLayout layout) {
                updateMenuItems();
                // Both the start of opening and the start of closing mark the controller as
                // swiping.
                emailModuleController.setSwiping(true);
            }

            @Override
            public void onStartClose(HnSwipeLayout layout) {
                emailModuleController.setSwiping(true);
            }

            @Override
            public void onClose(HnSwipeLayout layout) {
                bottomWrapper.clearChoker();
                // A list refresh held back while this row was open is applied now that it has
                // closed; other open rows are closed first.
                if (adapter != null && adapter.isRefreshDelayed()) {
                    if (adapter.isOptionsViewShowing()) {
                        adapter.closeAllSwipeItems();
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onOpen(HnSwipeLayout layout) {
                // 发送大数据上报埋点
                EmailBigDataReport.reportSwipeOpen(getContext());
            }

            @Override
            public void onUpdate(HnSwipeLayout layout, int leftOffset, int topOffset) {
                // The share of the menu width that the row is swiped open: 0 closed, 1 fully open.
                swipeFraction = Math.abs(leftOffset) / (float) bottomWrapper.getWidth();
            }
        };
        return simpleSwipeListener;
    }

    public boolean isControllerValid() {
        if (emailModuleController == null) {
            LogUtils.e(TAG, "isActivityControllerValidate->aac is null");
            return false;
        }
        return true;
    }

    public void refreshMenu() {
        bottomWrapper.clearChoker();
        updateMenuItems();
    }

    public void resetSwipeStatus() {
        // Acts only on a row stuck part way: 0.4 is closed without animation and reset to 0, while
        // 0 and 1 are left alone.
        if (swipeFraction > 0F && swipeFraction < 1F) {
            LogUtils.i(TAG, "resetSwipeStatus fraction: " + swipeFraction);
            close(false);
            invalidate();
            swipeFraction = 0F;
        }
    }

    public void initMenu() {
        // A new list on each call, so calling initMenu() again does not add a second set of
        // entries.
        menuViewColors = new ArrayList<>();
        bottomWrapper.setVisibility(VISIBLE);
        setMenuItemVisible(
                canMoveTo(), moveToView, R.color.swipe_move_to_bg_color);
        setMenuItemVisible(
                canMarkRead(), markReadView, R.color.swipe_read_bg_color);
        setMenuItemVisible(
                canTrash(), trashView, R.color.swipe_trash_bg_color);
    }

    @Override
    public boolean toggleSelectedState() {
        return conversationItemView.toggleSelectedState();
    }

    @Override
    public boolean toggleCheckedState() {
        return conversationItemView.toggleCheckedState();
    }

    @Override
    public void onClick(final View view) {
        // Stays 0 when the clicked view is none of the three icons.
        int type = 0;
        int currentId = view.getId();
        // Every click except trash closes the row first, with the default close().
        if (isNotTrashId(currentId)) {
            close();
        }

        if (currentId == R.id.trash) {
            deleteConversation();
            type = 3;
        } else if (currentId == R.id.mark_read) {
            toggleReadUnread();
            // Read after toggleReadUnread(), so it reflects the flipped flag, or the old one if
            // the toggle was refused.
            type = markUnread ? 1 : 2;
        } else if (currentId == R.id.move_to) {
            moveConversation();
            type = 4;
        }
        // 发送大数据上报埋点
        EmailBigDataReport.reportSwipeAction(getContext(), type);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        markReadView = findViewById(R.id.mark_read);
        moveToView = findViewById(R.id.move_to);
        trashView = findViewById(R.id.trash);
        bottomWrapper = findViewById(R.id.bottom_wrapper);
        conversationItemView = findViewById(R.id.swipe_item);
    }

    public ConversationItemView getConversationItemView() {
        return conversationItemView;
    }

    public Optional<SwipeableListView> getSwipeableListView() {
        // Empty when the row is not directly inside a SwipeableListView.
        if (getParent() instanceof SwipeableListView) {
            return Optional.ofNullable((SwipeableListView) getParent());
        }
        return Optional.empty();
    }

    public void bind(EmailModule emailModule, AnimatedAdapter animatedAdapter) {
        // A null module leaves the row unbound. If the account controller is not an
        // EmailModuleController, the earlier controller stays in place.
        if (emailModule == null) {
            return;
        }
        final AccountController accountController = emailModule.getAccountController();
        if (accountController instanceof EmailModuleController) {
            this.emailModuleController = (EmailModuleController) accountController;
        }
        adapter = animatedAdapter;
        setShowMode(ShowMode.PullOut);
        rtl = CommonHelper.isDeviceUsingRtlLanguage(getContext());
        // The menu pulls out from the left edge in right-to-left layouts and from the right edge
        // otherwise.
        addDrag(rtl ? DragEdge.Left : DragEdge.Right, findViewById(R.id.bottom_wrapper));
        folder = emailModuleController.getCurrentFolder();
        // The folder and its type must be set before initMenu(), because its visibility tests read
        // them.
        folderFlags = folder.getType();

        initMenu();
        addSwipeListener(createSwipeListener());

        // Runs after initMenu() so the wrapper receives the list of colors for the visible items
        // only.
        bottomWrapper.setRowData(menuViewColors);
        bottomWrapper.setSwipeEnabled(rtl);

        addSwipeDenier(new SwipeDenier() {
            @Override
            public boolean shouldDenySwipe(MotionEvent ev) {
                // New swipes are refused while the adapter is holding back a refresh; onClose()
                // applies that refresh.
                return adapter.isRefreshDelayed();
            }
        });
    }

    public void updateItemHeight(int itemHeightMode) {
        if (!isControllerValid()) {
            return;
        }
        Resources res = getResources();
        // A two-pane tablet always uses the two-row height: mode 1 there becomes 0, while mode 1
        // on a phone gives list_item_height.
        if (Utils.isTabletUiSupported(res) && emailModuleController.isTwoPane()) {
            // mode 0 uses the two-row height
            itemHeightMode = 0;
        }
        int height;
        // Easy mail mode uses its chat two-row size whatever the mode.
        if (emailModuleController.isEasyMailMode()) {
            height = res.getDimensionPixelSize(R.dimen.preference_item_chat_two_row_size);
        } else {
            if (itemHeightMode == 0) {
                height = res.getDimensionPixelSize(R.dimen.preference_item_two_row_size);
            } else  {
                height = res.getDimensionPixelSize(R.dimen.list_item_height);
            }
        }
        // Only a minimum is set, so the row can still grow past it.
        setMinimumHeight(height);
    }

}

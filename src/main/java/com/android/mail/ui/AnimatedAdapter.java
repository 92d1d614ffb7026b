/*
 * Presents the conversation cursor as one flat list laid out as shown special items, then cursor
 * rows, then an optional footer. Every method that takes a position maps it through getHeaderCount
 * and getCursorCount to find which band it falls in. Each row is bound against the current folder
 * and account, and its swipe setup is redone only when the folder changes. Refreshes are deferred
 * while a swipe row is open. setFolder and swapCursor rebind the special items, and destroy
 * detaches them and drops the cursor.
 */
package com.android.mail.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.baseutils.LogUtils;
import com.android.email.Preferences;
import com.android.mail.browse.ConversationCursor;
import com.android.mail.browse.ConversationItemView;
import com.android.mail.browse.ConversationListFooterView;
import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.hihonor.email.R;
import com.hihonor.uikit.hnswipelayout.widget.SimpleCursorSwipeAdapter;
import com.hihonor.work.email.EmailModule;
import com.hihonor.work.email.EmailModuleController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Adapter of the conversation list: the special items (tips) that want to be shown come first,
 * then one swipeable row per conversation of the cursor, then the footer when it is shown. While a
 * row is swiped open, refreshes are held back (see {@link #isRefreshDelayed()}) and applied when
 * it closes.
 */
public class AnimatedAdapter extends SimpleCursorSwipeAdapter {
    private static final String TAG = "AnimatedAdapter";

    /** Told of row events the list fragment reacts to. */
    public interface ConversationListListener {
        void onItemSwipeStarted();

        void onResetCheckBox();

        void onSwipeEnabledChanged(boolean isEnabled);
    }

    private final Context context;
    private final ConversationSelectionSet selectionSet;
    private final EmailModule emailModule;
    private SwipeableListView listView;
    private final List<ConversationSpecialItemView> specialItems;
    private final List<ConversationSpecialItemView> shownSpecialItems = new ArrayList<>();
    /**
     * Keys are weak, so discarded rows do not stay reachable through this map. Each value is the
     * folder that row's swipe menu was last set up for.
     */
    private final Map<EmailSwipeLayout, Folder> boundRows = new WeakHashMap<>();
    private ConversationListFooterView footerView;
    private boolean showFooter;
    /**
     * Set when notifyDataSetChanged was skipped for an open row. It is cleared by the next refresh
     * that goes through, or through setRefreshDelayed.
     */
    private boolean refreshDelayed;
    private int scrollState;
    private Folder folder;

    public AnimatedAdapter(Context context, ConversationCursor cursor, ConversationSelectionSet selectionSet,
            EmailModule emailModule, SwipeableListView listView, List<ConversationSpecialItemView> specialItems) {
        // The from and to arrays are empty: no column mapping is used, because bindView fills each
        // row itself.
        super(context, R.layout.conversation_list_item, cursor, new String[0], new int[0], 0);
        this.context = context;
        this.selectionSet = selectionSet;
        this.emailModule = emailModule;
        this.listView = listView;
        // A null list becomes an empty one, so the loops over specialItems need no null checks.
        this.specialItems = specialItems == null ? new ArrayList<>() : specialItems;
        for (ConversationSpecialItemView item : this.specialItems) {
            item.setAdapter(this);
        }
        updateShownSpecialItems();
    }

    private EmailModuleController getController() {
        return emailModule == null ? null : emailModule.getEmailController();
    }

    private void updateShownSpecialItems() {
        shownSpecialItems.clear();
        for (ConversationSpecialItemView item : specialItems) {
            // Each item is passed the number of items already shown ahead of it. The order of
            // specialItems sets the order on screen.
            if (item.shouldDisplayInList(shownSpecialItems.size())) {
                shownSpecialItems.add(item);
            }
        }
    }

    /** The number of special rows above the conversations. */
    public int getHeaderCount() {
        return shownSpecialItems.size();
    }

    public int getCursorCount() {
        Cursor cursor = getCursor();
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    /** Whether a loaded cursor is in place. */
    public boolean isListReady() {
        Cursor cursor = getCursor();
        return cursor != null && !cursor.isClosed();
    }

    /** The cursor position of the list position, or -1 for a special or footer row. */
    public int getPositionOffset(int position) {
        // Example: with 2 special items and 10 conversations, position 2 maps to cursor row 0 and
        // position 11 to row 9; positions 0, 1 and 12 give -1.
        int offset = position - getHeaderCount();
        return offset >= 0 && offset < getCursorCount() ? offset : -1;
    }

    private boolean isFooterPosition(int position) {
        // The footer sits right after the last cursor row, for example at position 12 with 2 items
        // and 10 rows.
        return showFooter && footerView != null && position == getHeaderCount() + getCursorCount();
    }

    @Override
    public int getCount() {
        return getHeaderCount() + getCursorCount() + (showFooter && footerView != null ? 1 : 0);
    }

    @Override
    public boolean isEmpty() {
        // Only cursor rows count, so a list that shows just special items or the footer still
        // reports empty.
        return getCursorCount() == 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Special and footer rows return IGNORE_ITEM_VIEW_TYPE, so the list never recycles them as
        // conversation rows; getView returns the same item views every time.
        return getPositionOffset(position) < 0 ? IGNORE_ITEM_VIEW_TYPE : 0;
    }

    @Override
    public Object getItem(int position) {
        if (position < getHeaderCount()) {
            return shownSpecialItems.get(position);
        }
        if (isFooterPosition(position)) {
            return footerView;
        }
        // Cursor rows are read at the position minus the header count. The footer check comes
        // first because the footer's position lies past the cursor's end.
        return super.getItem(position - getHeaderCount());
    }

    @Override
    public long getItemId(int position) {
        int offset = getPositionOffset(position);
        // Rows outside the cursor get ids of -1 - position, so position 0 gives -1 and position 12
        // gives -13, and no two such rows share an id.
        return offset < 0 ? -1 - position : super.getItemId(offset);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < getHeaderCount()) {
            return (View) shownSpecialItems.get(position);
        }
        if (isFooterPosition(position)) {
            return footerView;
        }
        return super.getView(position - getHeaderCount(), convertView, parent);
    }

    @Override
    public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(ctx).inflate(R.layout.conversation_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context ctx, Cursor cursor) {
        if (!(view instanceof EmailSwipeLayout) || !(cursor instanceof ConversationCursor)) {
            LogUtils.w(TAG, "bindView->unexpected row %s", view);
            return;
        }
        EmailSwipeLayout swipeLayout = (EmailSwipeLayout) view;
        // A row sets up its swipe menu for a folder once; it is set up again only when the folder
        // changed since.
        if (!boundRows.containsKey(swipeLayout) || boundRows.get(swipeLayout) != folder) {
            swipeLayout.bind(emailModule, this);
            boundRows.put(swipeLayout, folder);
        }
        ConversationItemView itemView = swipeLayout.getConversationItemView();
        // A swipe layout without a conversation item view keeps only its swipe setup.
        if (itemView == null) {
            return;
        }
        Conversation conversation = ((ConversationCursor) cursor).getConversation();
        // With no module or no account controller, the row is initialised with a null account
        // address.
        Account account = emailModule == null || emailModule.getAccountController() == null
                ? null : emailModule.getAccountController().getAccount();
        itemView.initialize(emailModule, folder, this, account == null ? null : account.getEmailAddress());
        // The snippet line count is read from preferences on every bind, so a changed setting
        // shows on the next rebind.
        itemView.bind(conversation, selectionSet, Preferences.getInstance(ctx).getSnippetLines());
    }

    /** Held back while a row is swiped open; the row applies it when it closes. */
    @Override
    public void notifyDataSetChanged() {
        if (hasOpenedItem()) {
            refreshDelayed = true;
            return;
        }
        // A refresh that goes through clears the delayed flag and re-evaluates the special items
        // before the list redraws.
        refreshDelayed = false;
        updateShownSpecialItems();
        super.notifyDataSetChanged();
    }

    public boolean isRefreshDelayed() {
        return refreshDelayed;
    }

    public void setRefreshDelayed(boolean refreshDelayed) {
        this.refreshDelayed = refreshDelayed;
    }

    public boolean isOptionsViewShowing() {
        return hasOpenedItem();
    }

    public boolean isSwiping() {
        return hasOpenedItem();
    }

    public void closeAllSwipeItems() {
        closeAllItems();
    }

    /** Rows may be swiped while nothing is selected, outside the search modes. */
    public boolean isSwipeEnabled() {
        int mode = getViewModeValue();
        return (selectionSet == null || selectionSet.isEmpty()) && !ViewMode.isSearchMode(mode)
                && !ViewMode.isSearchResultMode(mode);
    }

    /** The offline banner is offered only for a folder's own list, not for search. */
    public boolean isDrawerEnabled() {
        int mode = getViewModeValue();
        return !ViewMode.isSearchMode(mode) && !ViewMode.isSearchResultMode(mode);
    }

    public int getViewModeValue() {
        EmailModuleController controller = getController();
        // Falls back to ViewMode.UNKNOWN when there is no controller or no view mode; the swipe
        // and drawer checks then follow what the search-mode tests return for UNKNOWN.
        return controller == null || controller.getViewMode() == null ? ViewMode.UNKNOWN
                : controller.getViewMode().getMode();
    }

    public SwipeableListView getListView() {
        return listView;
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
        Cursor cursor = getCursor();
        // Special items are bound to the new folder with the current cursor, or with null when
        // that cursor is not a ConversationCursor.
        for (ConversationSpecialItemView item : specialItems) {
            item.bindFolder(folder, cursor instanceof ConversationCursor ? (ConversationCursor) cursor : null);
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = super.swapCursor(newCursor);
        // Special items are rebound only after a folder has been set. Before that, the new cursor
        // reaches them at the next setFolder call.
        if (folder != null) {
            for (ConversationSpecialItemView item : specialItems) {
                item.bindFolder(folder, newCursor instanceof ConversationCursor ? (ConversationCursor) newCursor : null);
            }
        }
        return old;
    }

    public void setFooterView(ConversationListFooterView footerView) {
        this.footerView = footerView;
    }

    public void setShowFooter(boolean showFooter) {
        // Only a real change triggers a refresh, and that refresh may itself be held back while a
        // row is open.
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    /** A drag past the list's end: asks for the folder's older mail; a footer shown shows its state again. */
    public void refreshFooter() {
        EmailModuleController controller = getController();
        if (controller != null) {
            controller.requestFolderLoadMore();
        }
        if (showFooter && footerView != null) {
            footerView.refresh();
        }
    }

    /** Refreshes the special items and rebinds every row. */
    public void refreshItems() {
        for (ConversationSpecialItemView item : specialItems) {
            item.refresh();
        }
        // Like any other refresh, this one is held back while a row is swiped open.
        notifyDataSetChanged();
    }

    /** Rows are laid out again for the new configuration; open rows are closed first. */
    public void onConfigurationChanged() {
        closeAllItems();
    }

    public void destroy() {
        for (ConversationSpecialItemView item : specialItems) {
            // Items are detached first so they no longer reach this adapter. The base swapCursor
            // drops the cursor without rebinding the special items, and the old cursor is not
            // closed here.
            item.setAdapter(null);
        }
        listView = null;
        super.swapCursor(null);
    }
}

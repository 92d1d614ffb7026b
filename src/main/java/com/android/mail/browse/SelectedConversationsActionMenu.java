/*
 * Decides which actions the selection menu shows and carries them out through the module
 * controller. prepareMenu keeps the menu for the tablet toolbar and sets each item's visibility
 * from the selection and the folder. Bottom toolbar buttons map onto the same menu ids, so both
 * paths end in onActionItemClicked, which works on a copy of the selected conversations.
 */
package com.android.mail.browse;

import android.view.Menu;
import android.view.MenuItem;

import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.ui.ConversationSelectionSet;
import com.hihonor.email.R;
import com.hihonor.work.email.EmailModuleController;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The actions on the conversations selected in the list (read, unread, delete, discard drafts,
 * move, select all), from the options menu or from the bottom toolbar.
 */
public class SelectedConversationsActionMenu {
    private final ConversationSelectionSet selectionSet;
    private final EmailModuleController controller;
    /**
     * May be null; then the folder counts as neither drafts nor trash, and moving is hidden.
     */
    private final Folder folder;
    private Menu menu;

    public SelectedConversationsActionMenu(ConversationSelectionSet selectionSet,
            EmailModuleController controller, Folder folder) {
        this.selectionSet = selectionSet;
        this.controller = controller;
        this.folder = folder;
    }

    /** The menu last prepared, whose actions the tablet toolbar performs. */
    public Menu getOptionMenuForPad() {
        return menu;
    }

    /** Shows the actions that fit the selection: "read" when some is unread, and so on. */
    public void prepareMenu(Menu menu) {
        this.menu = menu;
        boolean hasUnread = false;
        // Stops at the first unread conversation, since one is enough.
        for (Conversation conversation : selectionSet.values()) {
            if (!conversation.isRead()) {
                hasUnread = true;
                break;
            }
        }
        boolean empty = selectionSet.isEmpty();
        boolean isDraft = folder != null && folder.isDraft();
        // Read and unread never show together. For example, with two conversations selected and
        // one unread, "read" shows and "unread" hides; with both read it is the other way round. A
        // drafts folder hides both.
        setVisible(menu, R.id.read, !empty && hasUnread && !isDraft);
        setVisible(menu, R.id.unread, !empty && !hasUnread && !isDraft);
        setVisible(menu, R.id.delete, !empty && !isDraft);
        setVisible(menu, R.id.discard_drafts, !empty && isDraft);
        // Moving also needs the folder to report capability 8.
        setVisible(menu, R.id.move_to, !empty && !isDraft && folder != null && folder.supportsCapability(8));
        // "Select all" shows even when nothing is selected, so selection can always be widened.
        setVisible(menu, R.id.select_all, true);
    }

    /**
     * Ids missing from the menu are skipped instead of failing.
     */
    private static void setVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /** Performs the action of a bottom toolbar button. */
    public void onToolbarItemClicked(int viewId) {
        // View ids not listed here do nothing.
        if (viewId == R.id.toolbar_mark_read_menu) {
            onActionItemClicked(R.id.read);
        } else if (viewId == R.id.toolbar_mark_unread_menu) {
            onActionItemClicked(R.id.unread);
        } else if (viewId == R.id.toolbar_delete_menu) {
            onActionItemClicked(R.id.delete);
        } else if (viewId == R.id.toolbar_move_to_menu) {
            onActionItemClicked(R.id.move_to);
        } else if (viewId == R.id.toolbar_discard_drafts_menu) {
            onActionItemClicked(R.id.discard_drafts);
        } else if (viewId == R.id.toolbar_select_all_menu) {
            onActionItemClicked(R.id.select_all);
        }
    }

    /** Performs the menu action with the id; false for ids this menu does not own. */
    public boolean onActionItemClicked(int itemId) {
        // A copy is taken, so the collection handed to the controller does not change if the
        // selection changes while the action runs.
        Collection<Conversation> selected = new ArrayList<>(selectionSet.values());
        if (itemId == R.id.read || itemId == R.id.unread) {
            controller.markConversationsRead(selected, itemId == R.id.read, false);
            // Only marking read or unread leaves selection mode here.
            controller.exitSelectionMode();
        } else if (itemId == R.id.delete) {
            // Passes 5 when the folder is trash and 1 otherwise; discarding drafts always passes
            // 5.
            controller.deleteConversations(folder != null && folder.isTrash() ? 5 : 1, selected);
        } else if (itemId == R.id.discard_drafts) {
            controller.deleteConversations(5, selected);
        } else if (itemId == R.id.move_to) {
            controller.moveConversations(selected, true, true);
        } else if (itemId == R.id.select_all) {
            ConversationCursor cursor = controller.getConversationListCursor();
            // Toggles: when every row of the list cursor is selected, all are deselected, for
            // example 10 of 10; otherwise, and also when there is no cursor, everything is
            // selected.
            if (cursor != null && selectionSet.size() == cursor.getCount()) {
                selectionSet.deselectAll();
            } else {
                selectionSet.selectAll();
            }
        } else {
            // False lets the caller handle ids this menu does not own.
            return false;
        }
        return true;
    }
}

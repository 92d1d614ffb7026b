/*
 * Keeps the fragment's list UI in line with the conversation selection set. Selection changes
 * drive the bottom toolbar, the selected-count title, sub-tab clickability and a one-time refresh
 * during swipes. Population and emptying switch item swiping off and on outside search modes.
 * onSelectAll fills the selection from the cursor and sets isPendingAction, and onSetChanged then
 * holds back title updates until the set size reaches the adapter's conversation count.
 */
package com.hihonor.work.email;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.ConversationCursor;
import com.android.mail.ui.ConversationSelectionSet;
import com.android.mail.ui.ConversationSetObserver;
import com.android.mail.ui.ViewMode;

class EmailConversationListFragment$ListConversationSetObserver implements ConversationSetObserver {

    final EmailConversationListFragment Context;

    EmailConversationListFragment$ListConversationSetObserver(
            EmailConversationListFragment emailConversationListFragment) {
        this.Context = emailConversationListFragment;
    }

    @Override // com.android.mail.ui.ConversationSetObserver
    public void onSetChanged(ConversationSelectionSet set) {
        if (set == null) {
            LogUtils.w("EmailConversationListFragment", "onSetChanged-> selection set is null");
        }
        // linkageInitialized limits this to one refresh per swiping selection; onSetEmpty clears
        // it, so the next selection refreshes again.
        if (this.Context.isAdapterSwiping() && this.Context.selectionSet.size() > 0 && !this.Context.linkageInitialized) {
            this.Context.linkageInitialized = true;
            this.Context.requestListRefresh();
        }
        this.Context.updateBottomToolbar();
        // A null set was only logged above and counts as 0 here.
        int count = set != null ? set.size() : 0;
        if (!this.Context.isPendingAction) {
            this.Context.updateSelectedCountTitle(this.Context.selectionSet.getConversations());
        } else if (this.Context.listAdapter != null && count == this.Context.listAdapter.getConversationCount()) {
            this.Context.isPendingAction = false;
        } else {
            LogUtils.w("EmailConversationListFragment", "onSetChanged-> do nothing");
        }
        // The sub-tabs are touched only while VISIBLE, and are clickable only when nothing is
        // selected.
        if (this.Context.subTabWidget != null && this.Context.subTabWidget.getVisibility() == 0) {
            this.Context.subTabWidget.setClickable(!this.Context.selectionSet.hasSelection());
        }
    }

    @Override // com.android.mail.ui.ConversationSetObserver
    public void onSetPopulated(ConversationSelectionSet valuesSet) {
        this.Context.closeAllSwipeItems();
        ViewMode viewMode = this.Context.emailModule.getController().getViewMode();
        // Swiping is switched off only outside search and search-result modes; in those modes it
        // is left as it is.
        if (!viewMode.isSearchMode() && !viewMode.isSearchResultMode()) {
            this.Context.setAllItemSwipeEnabled(false);
        }
    }

    @Override // com.android.mail.ui.ConversationSetObserver
    public void onSetEmpty() {
        if (this.Context.isAdapterSwiping()) {
            this.Context.linkageInitialized = false;
            this.Context.requestListRefresh();
        }
        // The pending flag, the count and the checkboxes are reset on every empty, whether or not
        // a swipe was active.
        EmailConversationListFragment emailConversationListFragment = this.Context;
        emailConversationListFragment.isPendingAction = false;
        emailConversationListFragment.lastSelectedCount = 0;
        emailConversationListFragment.resetAllItemCheckBox();
        ViewMode viewMode = this.Context.emailModule.getController().getViewMode();
        if (!viewMode.isSearchMode() && !viewMode.isSearchResultMode()) {
            this.Context.setAllItemSwipeEnabled(true);
        }
    }

    @Override // com.android.mail.ui.ConversationSetObserver
    public void onSetRefreshed(ConversationSelectionSet set) {
        if (this.Context.listAdapter != null) {
            this.Context.listAdapter.notifyDataSetChanged();
        }
    }

    @Override // com.android.mail.ui.ConversationSetObserver
    public void onSelectAll(ConversationSelectionSet set) {
        // The pending flag is set only when both the list view and the adapter exist.
        if (this.Context.listView != null && this.Context.listAdapter != null) {
            this.Context.isPendingAction = true;
        }
        if (this.Context.listAdapter != null) {
            ConversationCursor cursor = this.Context.listAdapter.getConversationCursor();
            ConversationSelectionSet selectionSet = new ConversationSelectionSet();
            // Collect every conversation currently in the cursor.
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                do {
                    selectionSet.add(cursor.getConversation());
                } while (cursor.moveToNext());
            }
            // The cursor's conversations are merged into the fragment's existing set rather than
            // replacing it.
            this.Context.selectionSet.addAll(selectionSet);
            this.Context.listAdapter.notifyDataSetChanged();
        }
        if (this.Context.isPendingAction) {
            this.Context.updateSelectedCountTitle(this.Context.selectionSet.getConversations());
        }
    }
}

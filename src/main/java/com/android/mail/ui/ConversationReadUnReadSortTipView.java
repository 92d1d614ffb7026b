/*
 * Tip row in the conversation list that invites the user to change the sort order. It shows only
 * in the inbox when the folder's sort type is 6, the list is loaded and non-empty, and the tip has
 * been dismissed fewer than 3 times. Tapping its content opens the sort-type dialog.
 */
package com.android.mail.ui;

import android.content.Context;
import android.view.View;

import com.android.mail.utils.SortCursorManager;
import com.hihonor.work.email.EmailModule;

public class ConversationReadUnReadSortTipView extends ConversationTipsView {

    private EmailModule emailModule;

    /**
     * {@link ConversationReadUnReadSortTipView}
     * @param context {@link Context}
     */
    public ConversationReadUnReadSortTipView(final Context context) {
        super(context);
    }

    @Override
    protected void onContentClick() {
        // Without a module set, a tap does nothing.
        if (emailModule != null) {
            emailModule.getEmailController().showSortTypeDialog();
        }
    }

    /**
     * 设置EmailModule
     * {@link EmailModule}
     */
    public void setEmailModule(EmailModule emailModule) {
        this.emailModule = emailModule;
    }

    private void dismissTip() {
        // The dismiss count rises only while the tip is showing. The flag is then cleared so a
        // repeated dismiss does not count twice.
        if (hidden) {
            mailPrefs.incrementNumOfDismissesReadUnreadTip();
            hidden = false;
        }
    }

    @Override
    public boolean isVisibleItem() {
        return false;
    }

    @Override
    public boolean shouldDisplayInList(int position) {
        // Position is recorded on every call, even when the tip stays hidden.
        this.position = position;
        // With no folder the previous display decision is returned unchanged.
        if (this.folder != null) {
            int sortType = SortCursorManager.getSortType(getContext().getApplicationContext(),
                    folder.id, folder.folderUri.uri);
            boolean hasList = adapter != null && !adapter.isEmpty() && adapter.isListReady();
            // A dismiss count of 2 still shows the tip. The dismissal that raises it to 3 hides it
            // from then on.
            hidden = sortType == 6
                    && folder.isInbox() && hasList && mailPrefs.getNumOfDismissesReadUnreadTip() < 3;
        }
        if (hidden) {
            ensureInflated();
            // The dismiss button is hidden every time the tip is shown.
            findViewById(com.hihonor.email.R.id.dismiss_button).setVisibility(View.GONE);
        }
        return hidden;
    }

    @Override
    public void onDismiss() {
        dismissTip();
        animateCollapse();
    }

    @Override
    protected int getTextResId() {
        return com.hihonor.email.R.string.conversation_read_unread_sort_tip_text;
    }
}

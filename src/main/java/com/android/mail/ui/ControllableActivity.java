/*
 * Combines HelpCallback, RestrictedActivity, FolderItemView$DropHandler, AnimatedAdapter$Listener,
 * the footer click listener and ToTopOperations.ToTopListener into one activity contract, and adds
 * only a getter for the folder controller.
 */
package com.android.mail.ui;

import com.android.mail.browse.ConversationListFooterView;
import com.hihonor.mail.ui.ToTopOperations;

public interface ControllableActivity
        extends HelpCallback,
        RestrictedActivity,
        FolderItemView$DropHandler,
        AnimatedAdapter$Listener,
        ConversationListFooterView.FooterViewClickListener,
        ToTopOperations.ToTopListener {
    /**
     * Get the folder controller for this activity.
     */
    FolderController getFolderController();
}

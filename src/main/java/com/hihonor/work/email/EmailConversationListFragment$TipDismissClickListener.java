package com.hihonor.work.email;

import android.view.View;

/**
 * Dismisses the tip popup and clears the field, so later code finds no popup.
 */
class EmailConversationListFragment$TipDismissClickListener implements View.OnClickListener {

    final EmailConversationListFragment Context;

    @Override
    public void onClick(View v) {
        this.Context.tipPopupWindow.dismiss();
        this.Context.tipPopupWindow = null;
    }

    EmailConversationListFragment$TipDismissClickListener(EmailConversationListFragment emailConversationListFragment) {
        this.Context = emailConversationListFragment;
    }
}

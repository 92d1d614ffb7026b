package com.hihonor.work.email;

import android.view.View;

/**
 * Dismisses the tip popup and clears the field, so later code finds no popup.
 */
class EmailConversationListFragment$7 implements View.OnClickListener {

    final EmailConversationListFragment Context;

    @Override
    public void onClick(View v) {
        this.Context.tipPopupWindow.dismiss();
        this.Context.tipPopupWindow = null;
    }

    EmailConversationListFragment$7(EmailConversationListFragment emailConversationListFragment) {
        this.Context = emailConversationListFragment;
    }
}

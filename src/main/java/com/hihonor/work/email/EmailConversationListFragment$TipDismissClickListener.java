/*
 * Closes the fragment's tip popup when tapped and clears tipPopupWindow, so later code sees that
 * no tip is showing.
 */
package com.hihonor.work.email;

import android.view.View;

class EmailConversationListFragment$TipDismissClickListener implements View.OnClickListener {

    final EmailConversationListFragment fragment;

    @Override
    public void onClick(View v) {
        this.fragment.tipPopupWindow.dismiss();
        // Dropping the reference also lets the dismissed window be garbage-collected.
        this.fragment.tipPopupWindow = null;
    }

    EmailConversationListFragment$TipDismissClickListener(EmailConversationListFragment emailConversationListFragment) {
        this.fragment = emailConversationListFragment;
    }
}

/*
 * Wraps the search-move animation. At start, search input is disabled and the fragment is
 * notified. Search is enabled again on cancel and on end, and onSearchMoveAnimationEnd runs only
 * from the end callback.
 */
package com.hihonor.work.email;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class EmailConversationListFragment$SearchMoveAnimationListener extends AnimatorListenerAdapter {

    final EmailConversationListFragment fragment;

    @Override 
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        // Android calls onAnimationEnd after a cancel too, so a cancelled move still reaches
        // onSearchMoveAnimationEnd.
        fragment.searchTypeView.setSearchEnabled(true);
    }

    @Override 
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        fragment.onSearchMoveAnimationEnd();
        fragment.searchTypeView.setSearchEnabled(true);
    }

    @Override 
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        fragment.searchTypeView.setSearchEnabled(false);
        fragment.onSearchMoveAnimationStart();
    }

    EmailConversationListFragment$SearchMoveAnimationListener(EmailConversationListFragment emailConversationListFragment) {
        this.fragment = emailConversationListFragment;
    }
}

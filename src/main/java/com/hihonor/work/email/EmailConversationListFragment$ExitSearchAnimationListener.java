/*
 * Guards the exit-search animation. Touches on search and on the cover are turned off while it
 * runs and are restored if it is cancelled. When it finishes, the fragment completes the exit with
 * the stored searchView and visibility.
 */
package com.hihonor.work.email;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.hihonor.android.widget.SearchView;

/**
 * Blocks search touches during the exit-search animation. searchView and visibility are passed unchanged
 * to onExitSearchAnimationEnd.
 */
class EmailConversationListFragment$ExitSearchAnimationListener extends AnimatorListenerAdapter {

    final EmailConversationListFragment fragment;

    final int visibility;

    final SearchView searchView;

    @Override 
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        // Search is re-enabled at once. Android also calls onAnimationEnd after a cancel, so
        // onExitSearchAnimationEnd still runs for a cancelled animation.
        fragment.searchTypeView.setSearchEnabled(true);
        // The cover becomes clickable again only while it is VISIBLE (0); a hidden or absent cover
        // is left as it is.
        if (fragment.animCover != null
                && fragment.animCover.getVisibility() == 0) {
            fragment.setAnimCoverClickable(true);
        }
    }

    @Override 
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        fragment
                .onExitSearchAnimationEnd(searchView, visibility);
    }

    @Override 
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        fragment.searchTypeView.setSearchEnabled(false);
        fragment.setAnimCoverClickable(false);
    }

    EmailConversationListFragment$ExitSearchAnimationListener(EmailConversationListFragment emailConversationListFragment,
            SearchView searchView, int visibility) {
        this.fragment = emailConversationListFragment;
        this.searchView = searchView;
        this.visibility = visibility;
    }
}

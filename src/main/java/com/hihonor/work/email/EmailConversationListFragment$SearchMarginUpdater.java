/*
 * Applies each Integer frame of a ValueAnimator as the start margin of the fragment's
 * searchTypeView through setViewMarginStart, so the search box moves as the animation runs.
 */
package com.hihonor.work.email;

import android.animation.ValueAnimator;

import com.android.baseutils.LogUtils;

class EmailConversationListFragment$SearchMarginUpdater implements ValueAnimator.AnimatorUpdateListener {

    final EmailConversationListFragment fragment;

    EmailConversationListFragment$SearchMarginUpdater(EmailConversationListFragment emailConversationListFragment) {
        this.fragment = emailConversationListFragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // A missing view, a null animator or a non-Integer value skips the frame with a warning;
        // for example, a Float animator would never move the view.
        if (fragment.searchTypeView != null && animation != null && (animation.getAnimatedValue() instanceof Integer)) {
            Object value = animation.getAnimatedValue();
            int currentMargin = ((Integer) value).intValue();
            this.fragment.setViewMarginStart(this.fragment.searchTypeView, currentMargin);
        } else {
            LogUtils.w("EmailConversationListFragment", "setSearchMarginAnimation -> onAnimationUpdate start status error.");
        }
    }
}

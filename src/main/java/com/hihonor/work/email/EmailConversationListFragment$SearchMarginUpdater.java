package com.hihonor.work.email;

import android.animation.ValueAnimator;

import com.android.baseutils.LogUtils;

/**
 * Applies each animated Integer as the search view margin through setSearchMargin.
 */
class EmailConversationListFragment$SearchMarginUpdater implements ValueAnimator.AnimatorUpdateListener {

    final EmailConversationListFragment Context;

    EmailConversationListFragment$SearchMarginUpdater(EmailConversationListFragment emailConversationListFragment) {
        this.Context = emailConversationListFragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // All three checks must pass. A missing searchTypeView, a null animator or a non-Integer
        // value only logs a warning.
        if (Context.searchTypeView != null && animation != null && (animation.getAnimatedValue() instanceof Integer)) {
            Object value = animation.getAnimatedValue();
            int currentMargin = ((Integer) value).intValue();
            this.Context.setViewMarginStart(this.Context.searchTypeView, currentMargin);
        } else {
            LogUtils.w("EmailConversationListFragment", "setSearchMarginAnimation -> onAnimationUpdate start status error.");
        }
    }
}

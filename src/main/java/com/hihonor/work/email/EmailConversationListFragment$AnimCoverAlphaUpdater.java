/*
 * Copies each animated Float frame onto the fragment's animCover view as its alpha, so the cover
 * fades in step with a ValueAnimator.
 */
package com.hihonor.work.email;

import android.animation.ValueAnimator;

import com.android.baseutils.LogUtils;

class EmailConversationListFragment$AnimCoverAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {

    final EmailConversationListFragment fragment;

    EmailConversationListFragment$AnimCoverAlphaUpdater(EmailConversationListFragment emailConversationListFragment) {
        this.fragment = emailConversationListFragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // A null animator or a non-Float value, such as an Integer, is logged and the frame is
        // skipped before any cast is tried.
        if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
            LogUtils.w("EmailConversationListFragment",
                    "setAnimCoverSearchAnimationAlpha -> animation is null or value abnormal.");
            return;
        }
        Object value = animation.getAnimatedValue();
        float alpha = ((Float) value).floatValue();
        // When the cover does not exist, the frame is only logged and the animation keeps running.
        if (this.fragment.animCover == null) {
            LogUtils.w("EmailConversationListFragment", "setAnimCoverSearchAnimationAlpha -> mAnimCover is null.");
        } else {
            this.fragment.animCover.setAlpha(alpha);
        }
    }
}

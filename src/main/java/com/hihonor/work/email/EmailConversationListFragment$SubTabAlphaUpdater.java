/*
 * Sets the fragment's subTabWidget alpha from each Float frame of a ValueAnimator, so the sub-tab
 * bar fades in step with the search animation.
 */
package com.hihonor.work.email;

import android.animation.ValueAnimator;

import com.android.baseutils.LogUtils;

class EmailConversationListFragment$SubTabAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {

    final EmailConversationListFragment fragment;

    EmailConversationListFragment$SubTabAlphaUpdater(EmailConversationListFragment emailConversationListFragment) {
        this.fragment = emailConversationListFragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // A null animator or a non-Float value is logged and the frame is skipped before any cast.
        if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
            LogUtils.w("EmailConversationListFragment", "setSubTabWidgetSearchAnimationAlpha -> animation is null or value abnormal.");
            return;
        }
        Object value = animation.getAnimatedValue();
        float alpha = ((Float) value).floatValue();
        // A missing widget is only logged; the animation itself keeps running.
        if (this.fragment.subTabWidget == null) {
            LogUtils.w("EmailConversationListFragment", "setSubTabWidgetSearchAnimationAlpha -> mSubTabWidget is null.");
        } else {
            this.fragment.subTabWidget.setAlpha(alpha);
        }
    }
}

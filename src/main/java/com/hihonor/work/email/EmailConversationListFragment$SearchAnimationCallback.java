/*
 * Lets the search animation turn the search view's extend feature on or off by forwarding each
 * setSearchViewExtendEnable call to the fragment's searchTypeView.
 */
package com.hihonor.work.email;

import com.hihonor.uikit.hwsearchanimation.anim.HwSearchAnimation;

class EmailConversationListFragment$SearchAnimationCallback implements HwSearchAnimation.AnimationCallBack {

    final EmailConversationListFragment fragment;

    EmailConversationListFragment$SearchAnimationCallback(EmailConversationListFragment emailConversationListFragment) {
        this.fragment = emailConversationListFragment;
    }

    @Override // com.hihonor.uikit.hwsearchanimation.anim.HwSearchAnimation$AnimationCallBack
    public void setSearchViewExtendEnable(boolean enable) {
        // Calls that arrive while searchTypeView is null are dropped without logging.
        if (this.fragment.searchTypeView != null) {
            this.fragment.searchTypeView.setSearchViewExtendEnable(enable);
        }
    }
}

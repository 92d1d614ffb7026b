package com.hihonor.work.email;

import android.animation.ValueAnimator;

import com.android.baseutils.LogUtils;
import com.hihonor.android.widget.SearchView;
import com.hihonor.email.R;

/**
 * Animates the search field's start padding. padding is the fixed padding passed in, and the
 * animated Integer is subtracted from it.
 */
class EmailConversationListFragment$SearchPaddingUpdater implements ValueAnimator.AnimatorUpdateListener {

    final EmailConversationListFragment fragment;

    final int padding;

    EmailConversationListFragment$SearchPaddingUpdater(EmailConversationListFragment emailConversationListFragment, int padding) {
        this.fragment = emailConversationListFragment;
        this.padding = padding;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (fragment.searchTypeView != null && animation != null && (animation.getAnimatedValue() instanceof Integer)) {
            Object value = animation.getAnimatedValue();
            int currentPd = ((Integer) value).intValue();
            SearchView alpha_view = (SearchView) this.fragment.searchTypeView.findViewById(R.id.search_layout);
            // End padding stays at padding while start padding shrinks as currentPd grows, e.g.
            // padding 48 and currentPd 16 give start 32 and end 48.
            alpha_view.setPaddingRelative(this.padding - currentPd, 0, this.padding, 0);
        } else {
            LogUtils.w("EmailConversationListFragment", "setSearchPaddingAnimation -> onAnimationUpdate start status error.");
        }
    }
}

/*
 * Bottom-button listener installed by startMultiMode; a click leaves multi-select through the same
 * path as the back key.
 */
package com.hihonor.email.activity.vip;

import android.view.View;

class VipListFragment$StartClickListener implements View.OnClickListener {
    final VipListFragment fragment;

    VipListFragment$StartClickListener(VipListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.handleBackInMultiMode();
    }
}

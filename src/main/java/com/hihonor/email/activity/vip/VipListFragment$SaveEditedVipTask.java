/*
 * Runnable the fragment hands to EmailAsyncTask.runAsync after an edit: it saves the member unless
 * its address already exists, then saves the address with a looked-up contact name.
 */
package com.hihonor.email.activity.vip;

import com.hihonor.emailcommon.provider.VipMember;

class VipListFragment$SaveEditedVipTask implements Runnable {
    final VipListFragment fragment;
    final VipMember member;

    VipListFragment$SaveEditedVipTask(VipListFragment fragment, VipMember vipMember) {
        this.fragment = fragment;
        this.member = vipMember;
    }

    @Override
    public void run() {
        this.fragment.addVipIfNotDuplicate(this.fragment.getActivity(), this.member);
        this.fragment.saveAddressAsVip(this.fragment.getActivity(), this.member.emailAddress);
    }
}

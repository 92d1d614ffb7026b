/*
 * Runnable started from onResume that saves the fragment's pending address as a VIP; that save
 * also clears the pending address.
 */
package com.hihonor.email.activity.vip;

class VipListFragment$SavePendingAddressTask implements Runnable {
    final VipListFragment fragment;

    VipListFragment$SavePendingAddressTask(VipListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.saveAddressAsVip(this.fragment.activity, this.fragment.pendingAddress);
    }
}

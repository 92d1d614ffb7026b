/*
 * Runnable posted to the UI thread after an address is added, scrolling the list to that address's
 * row.
 */
package com.hihonor.email.activity.vip;

import com.android.baseutils.LogUtils;

class VipListFragment$ScrollToAddressTask implements Runnable {
    final VipListFragment fragment;

    VipListFragment$ScrollToAddressTask(VipListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        int position = this.fragment.adapter.findPositionByEmail(this.fragment.scrollAddress);
        // If the row isn't in the adapter yet, scrollAddress is kept so the next loader result can
        // scroll to it.
        if (position != -1) {
            LogUtils.d("VipListFragment", "saveAddressAsVips-> scroll to the new add address, position = " + position);
            this.fragment.listView.setSelection(position);
            this.fragment.scrollAddress = null;
        }
    }
}

/*
 * Deletes a set of VIP members by id in the background, one provider delete per id, and does
 * nothing after it finishes; the fragment starts it once the user confirms removal.
 */
package com.hihonor.email.activity.vip;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.hihonor.emailcommon.provider.VipMember;

import java.util.HashSet;

class VipListFragment$RemoveVipTask extends EmailAsyncTask<Void, Void, Void> {
    private final Context context;
    private final HashSet<Long> vipIds;

    VipListFragment$RemoveVipTask(Context context, HashSet<Long> hashSet) {
        // Registers with the fragment's static tracker, so every removal task shares one tracker.
        super(VipListFragment.asyncTracker);
        this.context = context;
        this.vipIds = hashSet;
    }

    @Override
    protected Void doInBackground(Void... params) {
        LogUtils.d("RemoveVipTask", "RemoveVipTask-> doInBackground begin");
        // An empty set performs no deletes, and ids come in HashSet order, so the order of
        // deletion is unspecified.
        for (Long vipId : this.vipIds) {
            LogUtils.d("RemoveVipTask", "doInBackground->vipmember delete vipId:" + vipId);
            EmailContent.delete(this.context, VipMember.CONTENT_URI, vipId);
        }
        LogUtils.d("RemoveVipTask", "RemoveVipTask-> doInBackground end");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }
}

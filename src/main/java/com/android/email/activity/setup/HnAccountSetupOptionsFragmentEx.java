/*
 * Base hooks for a sync-tasks checkbox in account setup options. getInstance falls back to this
 * class when the loader gives null. Here no view is bound, false is reported and setSyncTask is
 * ignored.
 */
package com.android.email.activity.setup;

import android.view.View;

import com.hihonor.extemsion.HnExtensionUtils;

public class HnAccountSetupOptionsFragmentEx {
    public static HnAccountSetupOptionsFragmentEx getInstance() {
        HnAccountSetupOptionsFragmentEx ext = (HnAccountSetupOptionsFragmentEx)
                HnExtensionUtils.createObj(HnAccountSetupOptionsFragmentEx.class);
        return ext != null ? ext : new HnAccountSetupOptionsFragmentEx();
    }

    public void createSyncTaskView(View view) {
    }

    public boolean getSyncTasksValue() {
        return false;
    }

    public void setSyncTask(boolean support) {
    }
}

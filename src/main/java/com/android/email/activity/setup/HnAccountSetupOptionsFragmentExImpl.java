/*
 * Binds the sync-tasks checkbox and exposes its state. createSyncTaskView must run first; before
 * that, or when the view lacks the id, getSyncTasksValue returns the base value false and
 * setSyncTask does nothing.
 */
package com.android.email.activity.setup;

import android.view.View;

import com.android.email.activity.UiUtilities;
import com.hihonor.email.R;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;

public class HnAccountSetupOptionsFragmentExImpl extends HnAccountSetupOptionsFragmentEx {
    private static final String TAG = "HnAccountSetupOptionsFragmentExImpl";
    private HwCheckBox mSyncTasksView;

    @Override
    public void createSyncTaskView(View view) {
        mSyncTasksView = (HwCheckBox) UiUtilities.findChildView(view, R.id.account_sync_tasks);
    }

    @Override
    public boolean getSyncTasksValue() {
        return mSyncTasksView != null ? mSyncTasksView.isChecked() : super.getSyncTasksValue();
    }

    @Override
    public void setSyncTask(boolean support) {
        // Only true has an effect; it shows and checks the box, while false leaves the box as it
        // was.
        if (support && mSyncTasksView != null) {
            mSyncTasksView.setVisibility(View.VISIBLE);
            mSyncTasksView.setChecked(true);
        }
    }
}

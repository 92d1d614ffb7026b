/*
 * Reacts to window inset changes on the folder list's root view. On notch-adapting devices in
 * landscape, a change in display rotation since the last one seen redraws the folder rows and
 * closes the drawer. The last rotation is kept in fragment.rotation, so repeated inset passes at
 * the same rotation do nothing. The insets are returned unchanged.
 */
package com.android.mail.ui;

import android.view.Display;
import android.view.View;
import android.view.WindowInsets;

import com.android.mail.utils.NotchAdapterUtils;
import com.hihonor.emailcommon.utility.HnUtils;

class FolderListFragment$NotchRotationInsetsListener implements View.OnApplyWindowInsetsListener {
    final FolderListFragment fragment;

    FolderListFragment$NotchRotationInsetsListener(FolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        int currentDisplayRotation;
        if (NotchAdapterUtils.shouldAdaptNotch() && this.fragment.folderAdapter != null
                && HnUtils.isOrientationLandscape(this.fragment.getResources())) {
            Display display = this.fragment.getActivity().getWindowManager().getDefaultDisplay();
            currentDisplayRotation = display.getRotation();
            if (this.fragment.rotation != currentDisplayRotation) {
                this.fragment.rotation = currentDisplayRotation;
                this.fragment.folderAdapter.notifyDataSetChanged();
                this.fragment.accountController.closeDrawer(false, null, null);
            }
        }

        return insets;
    }
}

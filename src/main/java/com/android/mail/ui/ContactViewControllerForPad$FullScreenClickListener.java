/*
 * Click handler for the full-screen toggle in the pad header. Clicks are dropped once the fragment
 * is gone or detached. In a two-pane layout that supports mode switching and is in split or
 * expanded mode, the click switches the view mode. Otherwise it enters full screen and refreshes
 * the button and the layout.
 */
package com.android.mail.ui;

import android.view.View;

import com.android.baseutils.LogUtils;

class ContactViewControllerForPad$FullScreenClickListener implements View.OnClickListener {
    final ContactViewControllerForPad viewController;

    ContactViewControllerForPad$FullScreenClickListener(ContactViewControllerForPad viewController) {
        this.viewController = viewController;
    }

    @Override
    public void onClick(View view) {
        if ((this.viewController.callbacks.getFragment() == null)
                || (!this.viewController.callbacks.getFragment().isAdded())) {
            LogUtils.e("ContactViewControllerForPad", "fragment is destroyed, ignore click event.");
            return;
        }
        int viewMode = this.viewController.controller.getViewMode().getMode();
        if ((this.viewController.controller.isTwoPane()) && (this.viewController.controller.isSwitchModeSupported())) {
            if ((ViewMode.isSplitMode(viewMode)) || (ViewMode.isExpandedMode(viewMode))) {
                this.viewController.controller.switchViewMode();
                return;
            }
        }
        this.viewController.controller.enterFullScreen();
        // Runs after enterFullScreen so that the icon and description read the updated full-screen
        // state.
        this.viewController.showFullScreenButton();

        this.viewController.controller.adjustLayout();
        this.viewController.controller.refreshLayout();
    }
}

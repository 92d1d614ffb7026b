/*
 * Routes taps on the navigation control to the module controller's onNavigationClick; if the
 * controller is null, the tap is ignored.
 */
package com.hihonor.work.email;

import android.view.View;

class EmailConversationListFragment$NavigationClickListener implements View.OnClickListener {

    final EmailConversationListFragment fragment;

    @Override
    public void onClick(View v) {
        // The controller is fetched again on each tap instead of being held by the listener.
        EmailModuleController controller = fragment.emailModule.getController();
        if (controller != null) {
            controller.onNavigationClick();
        }
    }

    EmailConversationListFragment$NavigationClickListener(EmailConversationListFragment emailConversationListFragment) {
        this.fragment = emailConversationListFragment;
    }
}

/*
 * Turns taps on the pad selection toolbar into actions on the controller's pad option menu. Each
 * recognised toolbar button id is mapped to a menu item id. The menu then performs that item as if
 * it had been chosen, so toolbar taps and menu picks share one handling path.
 */
package com.hihonor.work.email;

import android.view.Menu;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;

class EmailConversationListFragment$PadToolbarClickListener implements View.OnClickListener {

    final EmailConversationListFragment fragment;

    @Override
    public void onClick(View v) {
        int actionId;
        EmailModuleController mailController = this.fragment.emailModule.getController();

        // Every link from the controller to the option menu must exist; if any is null, the tap is
        // only logged at debug level.
        if (mailController != null && mailController.getCabActionMenuForPad() != null
                && mailController.getCabActionMenuForPad().getOptionMenuForPad() != null) {
            Menu menu = mailController.getCabActionMenuForPad().getOptionMenuForPad();
            switch (v.getId()) {
                case R.id.toolbar_mark_read_menu:
                    actionId = R.id.read;
                    break;
                case R.id.toolbar_mark_unread_menu:
                    actionId = R.id.unread;
                    break;
                case R.id.toolbar_delete_menu:
                    actionId = R.id.delete;
                    break;
                case R.id.toolbar_move_to_menu:
                    actionId = R.id.move_to;
                    break;
                case R.id.toolbar_discard_drafts_menu:
                    actionId = R.id.discard_drafts;
                    break;
                case R.id.toolbar_select_all_menu:
                    actionId = R.id.select_all;
                    break;
                // Ids without a mapping return before the menu is used, so no action runs for
                // them.
                default:
                    return;
            }
            // Flag 0 passes no extra behaviour options to performIdentifierAction.
            menu.performIdentifierAction(actionId, 0);
        } else {
            LogUtils.d("EmailConversationListFragment", "Controller or getCabActionMenuForPad or getOptionMenuForPad is null");
        }
    }

    EmailConversationListFragment$PadToolbarClickListener(EmailConversationListFragment emailConversationListFragment) {
        this.fragment = emailConversationListFragment;
    }
}

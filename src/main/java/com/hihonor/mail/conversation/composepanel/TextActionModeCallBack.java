package com.hihonor.mail.conversation.composepanel;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The insertion (paste) menu of the quick reply field: only the text actions (paste, select
 * all) stay, the app actions that the system adds are removed.
 */
class TextActionModeCallBack implements ActionMode.Callback {
    private final ChatListComposePanel panel;

    TextActionModeCallBack(ChatListComposePanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        for (int i = menu.size() - 1; i >= 0; i--) {
            int id = menu.getItem(i).getItemId();
            if (id != android.R.id.paste && id != android.R.id.selectAll
                    && id != android.R.id.pasteAsPlainText) {
                menu.removeItem(id);
            }
        }
        return panel.isShown();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}

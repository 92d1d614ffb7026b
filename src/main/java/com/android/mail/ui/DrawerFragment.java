/*
 * Folder list used as a drawer: it runs in dual-pane mode and lets only one row be checked at a
 * time.
 */
package com.android.mail.ui;

import android.widget.ListView;

public class DrawerFragment extends FolderListFragment {
    public DrawerFragment() {
        isDualPane = true;
    }
    @Override
    protected int getChoiceMode() {
        return ListView.CHOICE_MODE_SINGLE;
    }
}

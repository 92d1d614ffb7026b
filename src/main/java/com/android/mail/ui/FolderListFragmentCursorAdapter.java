/*
 * List adapter contract for the folder drawer: finds positions and view types of drawer items,
 * takes a folder cursor, reacts to account changes, and refreshes or releases its data.
 */
package com.android.mail.ui;

import android.widget.ListAdapter;

import com.android.mail.adapter.DrawerItem;
import com.android.mail.content.ObjectCursor;
import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;

public interface FolderListFragmentCursorAdapter extends ListAdapter {
    int getDrawerItemPosition(DrawerItem drawerItem);

    int getDrawerItemType(DrawerItem drawerItem);

    void refresh();

    void destroy();

    void setCursor(ObjectCursor<Folder> objectCursor);

    void onAccountsChanged();

    Folder getAccountFolder(Account account);

    void notifyDataSetChanged();
}

/*
 * Shows one parent folder and its direct children as a two-level list, used when the fragment was
 * opened on a parent folder. setCursor clears the items, adds the root at level 1, then adds each
 * cursor folder at level 2. getView binds each folder into a FolderItemView, checks the row
 * matching the selected folder, and applies the color block and notch adaptation. The account
 * callbacks and the account-folder lookup do nothing here, and every item reports drawer type 0.
 */
package com.android.mail.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.mail.adapter.DrawerItem;
import com.android.mail.content.ObjectCursor;
import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.android.mail.utils.FolderUri;
import com.android.mail.utils.NotchAdapterUtils;
import com.hihonor.email.R;

class FolderListFragment$HierarchicalFolderListAdapter extends ArrayAdapter<Folder> implements FolderListFragmentCursorAdapter {
    final FolderListFragment fragment;
    private final int itemLayout;
    private final Folder rootFolder;
    /**
     * getItemViewType compares against this, so the root row gets view type 0 and each child row
     * gets 1.
     */
    private final FolderUri rootUri;

    /**
     * Starts empty; rows appear only after setCursor.
     */
    public FolderListFragment$HierarchicalFolderListAdapter(FolderListFragment fragment, ObjectCursor<Folder> c, Folder rootFolder, int layout) {
        super(fragment.getActivity(), layout);
        this.fragment = fragment;
        this.rootFolder = rootFolder;
        this.rootUri = rootFolder.folderUri;
        this.itemLayout = layout;
    }

    @Override
    public int getDrawerItemType(DrawerItem item) {
        return 0;
    }

    @Override
    public int getDrawerItemPosition(DrawerItem drawerItem) {
        // Looks the folder up with ArrayAdapter.getPosition, which uses Folder equality; an item
        // without a folder gives -1.
        return drawerItem.folder == null ? -1 : getPosition(drawerItem.folder);
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((Folder) this.getItem(position)).folderUri.equals(this.rootUri) ? 0 : 1;
    }

    @Override
    public void setCursor(ObjectCursor<Folder> newCursor) {
        // With a null or empty cursor, as passed from initAdapter and on loader reset, only the
        // root row remains.
        this.clear();
        if (this.rootFolder != null) {
            this.rootFolder.level = 1;
            this.add(this.rootFolder);
            if (newCursor != null && newCursor.getCount() > 0) {
                // Rewinding makes the walk start at the first row, whatever position the cursor
                // was left at.
                newCursor.moveToFirst();

                do {
                    Folder f = (Folder) newCursor.getItem();
                    f.level = this.rootFolder.level + 1;
                    this.add(f);
                } while (newCursor.moveToNext());
            }
        }

    }

    @Override
    public void onAccountsChanged() {
    }

    @Override
    public Folder getAccountFolder(Account account) {
        return null;
    }

    @Override
    public void destroy() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Folder f = (Folder) this.getItem(position);
        View v;
        // Only a FolderItemView can be reused; anything else is inflated fresh from the chosen row
        // layout.
        if (convertView != null && convertView instanceof FolderItemView) {
            v = convertView;
        } else {
            v = LayoutInflater.from(this.fragment.getActivity()).inflate(this.itemLayout, null);
        }

        FolderItemView fiv = (FolderItemView) v;
        fiv.bindFolder(f, null, this.fragment.bidiFormatter, 4);
        boolean selected = f.folderUri.equals(this.fragment.selectedFolderUri);
        if (selected) {
            this.fragment.getListView().setItemChecked(position, true);
            // If the selected folder's unread count differs from this row's copy, the row shows
            // the selected folder's count.
            boolean needFouceView = this.fragment.selectedFolder != null
                    ? f.unreadCount != this.fragment.selectedFolder.unreadCount : false;
            if (needFouceView) {
                fiv.checkUnreadCount(this.fragment.selectedFolder.unreadCount);
            }
        }

        Folder.setFolderBlockColor(f, v.findViewById(R.id.color_block));
        NotchAdapterUtils.adaptNotchScreen(this.fragment.getActivity(), v);
        return v;
    }
}

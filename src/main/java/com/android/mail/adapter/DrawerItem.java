/*
 * Describes one drawer row and builds its view. The static factories fill only the fields that a
 * kind of row needs and leave the rest null or zero. In getView, itemType chooses between a
 * FolderItemView, an account header, a more-accounts view or a plain TextView, and bindText fills
 * that TextView for account, empty-folders and label rows. The adapter uses itemType as the view
 * type, getViewTypeCount as the number of types, isItemEnabled for rows that can be tapped and
 * isHighlighted for the selected folder.
 */
package com.android.mail.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.BidiFormatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.android.mail.ui.AccountHeaderView;
import com.android.mail.ui.AccountMoreView;
import com.android.mail.ui.FolderItemView;
import com.android.mail.ui.FolderItemView$DropHandler;
import com.android.mail.utils.FolderUri;
import com.hihonor.email.R;
import com.hihonor.work.email.EmailControllableModule;

/**
 * One row of the drawer: a folder, an account, or one of the header, "all folders", "no folders"
 * and "more accounts" rows. {@link #itemType} is also the row's view type.
 */
public class DrawerItem {
    public static final int VIEW_FOLDER = 0;
    public static final int VIEW_FOLDER_HEADER = 1;
    public static final int VIEW_ACCOUNT = 2;
    public static final int VIEW_EMPTY_FOLDERS = 3;
    public static final int VIEW_ALL_FOLDERS = 4;
    public static final int VIEW_ACCOUNT_HEADER = 5;
    public static final int VIEW_MORE_ACCOUNTS = 7;
    /**
     * The count is one more than the highest type, 7, because adapter view types must run from 0
     * to the count minus one; 6 is not used.
     */
    private static final int VIEW_TYPE_COUNT = 8;

    public final int itemType;
    public final Folder folder;
    /** For a folder row: 1 for the inbox, 3 for any other folder. */
    public final int folderType;
    public final Account account;
    /** For an account row: its unread count. */
    public final int unreadCount;
    /**
     * Supplies the activity that getView inflates into and checks for a drop handler.
     */
    private final EmailControllableModule module;
    private final BidiFormatter bidiFormatter;
    private final int textResId;
    /**
     * Width given to folder rows when getView is passed no positive width.
     */
    private final int listWidth;

    private DrawerItem(EmailControllableModule module, int itemType, Folder folder, int folderType,
            Account account, int unreadCount, BidiFormatter bidiFormatter, int textResId, int listWidth) {
        this.module = module;
        this.itemType = itemType;
        this.folder = folder;
        this.folderType = folderType;
        this.account = account;
        this.unreadCount = unreadCount;
        this.bidiFormatter = bidiFormatter;
        this.textResId = textResId;
        this.listWidth = listWidth;
    }

    /**
     * The folderType given here is the value that isHighlighted compares with the selected kind.
     */
    public static DrawerItem forFolder(EmailControllableModule module, Folder folder, int folderType,
            BidiFormatter bidiFormatter, int listWidth) {
        return new DrawerItem(module, VIEW_FOLDER, folder, folderType, null, 0, bidiFormatter, 0, listWidth);
    }

    public static DrawerItem forAccount(EmailControllableModule module, Account account, int unreadCount) {
        return new DrawerItem(module, VIEW_ACCOUNT, null, 0, account, unreadCount, null, 0, 0);
    }

    public static DrawerItem forFolderHeader(EmailControllableModule module) {
        return new DrawerItem(module, VIEW_FOLDER_HEADER, null, 0, null, 0, null, R.string.show_all_folders, 0);
    }

    public static DrawerItem forAllFolders(EmailControllableModule module, Account account, int textResId) {
        return new DrawerItem(module, VIEW_ALL_FOLDERS, null, 0, account, 0, null, textResId, 0);
    }

    public static DrawerItem forEmptyFolders(EmailControllableModule module, BidiFormatter bidiFormatter) {
        return new DrawerItem(module, VIEW_EMPTY_FOLDERS, null, 0, null, 0, bidiFormatter, 0, 0);
    }

    public static DrawerItem forAccountHeader(EmailControllableModule module) {
        return new DrawerItem(module, VIEW_ACCOUNT_HEADER, null, 0, null, 0, null, 0, 0);
    }

    public static DrawerItem forMoreAccounts(EmailControllableModule module) {
        return new DrawerItem(module, VIEW_MORE_ACCOUNTS, null, 0, null, 0, null, 0, 0);
    }

    public static int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /** Folder and account rows, "all folders" and "more accounts" can be tapped. */
    public boolean isItemEnabled() {
        return itemType == VIEW_FOLDER || itemType == VIEW_ACCOUNT || itemType == VIEW_ALL_FOLDERS
                || itemType == VIEW_MORE_ACCOUNTS;
    }

    /** Whether this is the row of the selected folder, of the selected kind (inbox or other). */
    public boolean isHighlighted(FolderUri selectedFolderUri, int selectedType) {
        // A selected kind of 0 matches either kind. With kind 1 selected, the folder's row with
        // folderType 1 is highlighted, while a row of the same folder with folderType 3 is not.
        return itemType == VIEW_FOLDER && folder != null && folder.folderUri != null
                && folder.folderUri.equals(selectedFolderUri)
                && (selectedType == 0 || selectedType == folderType);
    }

    /** The row's view, reusing convertView when it is of this row's type. */
    public View getView(View convertView, ViewGroup parent, Uri currentAccountUri, int width) {
        Activity activity = module.getActivity();
        switch (itemType) {
            case VIEW_FOLDER: {
                // A recycled view of another class is not reused, so a folder row never binds into
                // a TextView or header view.
                FolderItemView view = convertView instanceof FolderItemView ? (FolderItemView) convertView
                        : (FolderItemView) LayoutInflater.from(activity).inflate(R.layout.folder_item, parent, false);
                // Dropping onto a folder is offered only when the activity implements the drop
                // handler; otherwise null is passed.
                FolderItemView$DropHandler dropHandler = activity instanceof FolderItemView$DropHandler
                        ? (FolderItemView$DropHandler) activity : null;
                view.bindFolder(folder, dropHandler, bidiFormatter, width > 0 ? width : listWidth);
                return view;
            }
            case VIEW_ACCOUNT_HEADER:
                // Header and more-accounts views are returned without binding any data.
                return convertView instanceof AccountHeaderView ? convertView : new AccountHeaderView(activity);
            case VIEW_MORE_ACCOUNTS:
                return convertView instanceof AccountMoreView ? convertView : new AccountMoreView(activity);
            // Account, all-folders, folder-header and empty-folders rows all take this TextView
            // path.
            default: {
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
                bindText(view, currentAccountUri);
                return view;
            }
        }
    }

    private void bindText(TextView view, Uri currentAccountUri) {
        switch (itemType) {
            case VIEW_ACCOUNT:
                String name = account.getDisplayName();
                // Two spaces separate the name and the count, e.g. "Work  5" for 5 unread; a count
                // of 0 or less shows the name alone.
                view.setText(unreadCount > 0 ? name + "  " + unreadCount : name);
                // Marks the row of the account whose URI equals currentAccountUri; an account with
                // no URI is never selected.
                view.setSelected(account.uri != null && account.uri.equals(currentAccountUri));
                break;
            case VIEW_EMPTY_FOLDERS:
                view.setText(null);
                view.setEnabled(false);
                break;
            default:
                // The folder-header row shows show_all_folders, and an all-folders row shows the
                // string id its caller passed to forAllFolders.
                view.setText(textResId);
                break;
        }
    }
}

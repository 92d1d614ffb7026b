/*
 * Builds the flat list of drawer rows: an optional account header, account rows, overflow accounts
 * and a "more accounts" row, followed by folder rows from the loaded cursor. recalculateList
 * refills the account, overflow and folder lists from the fragment's account list and the current
 * cursor; rebuildDrawerItems then joins them into drawerItems, which getCount, getItem and getView
 * read. A FolderWatcher supplies unread counts and folders per account. The account order is kept
 * in sortedAccounts and mirrored into MailAppProvider's default and positioned accounts. The
 * adapter also supplies card groups, divider padding and safe-inset offsets for the list's card
 * styling.
 */
package com.android.mail.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.android.baseutils.LogUtils;
import com.android.email.service.EmailServiceUtils;
import com.android.mail.adapter.DrawerItem;
import com.android.mail.content.ObjectCursor;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.android.mail.providers.FolderWatcher;
import com.android.mail.providers.MailAppProvider;
import com.android.mail.utils.CurvedSideAdaptUtils;
import com.hihonor.android.widget.card.HnCardGroupCallback;
import com.hihonor.android.widget.card.HnInsetStartOffsetCallBack;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.mail.utils.CommonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FolderListFragment$FolderListAdapter extends FolderListCursorAdapter implements HnCardGroupCallback,
        HnInsetStartOffsetCallBack {
    /**
     * True to show account rows, headers and the expandable folder hierarchy; the fragment passes
     * its isDualPane flag here. When false, folders are listed flat with inboxes first.
     */
    private final boolean accountMode;

    /**
     * These are the rows actually shown, rebuilt from accountItems, overflowItems and folders by
     * rebuildDrawerItems.
     */
    private List<DrawerItem> drawerItems = new ArrayList<>();

    private FolderWatcher folderWatcher = null;

    /**
     * Ensures the watcher is handed to the account controller only once, on the first accounts
     * change after a controller exists.
     */
    private boolean watcherRegistered = false;

    private List<Folder> folders = new ArrayList<>();

    /**
     * Account rows shown directly: the combined account (only when there are several accounts)
     * plus up to three real accounts, with the current account always among them.
     */
    private List<DrawerItem> accountItems = new ArrayList<>();

    /**
     * Real accounts beyond the third, with the current account at the front if it landed here.
     * They are added to the rows only while accountExpanded is false.
     */
    private List<DrawerItem> overflowItems = new ArrayList<>();

    /**
     * Holds the current account first, then the accounts the provider stores at positions 1 and 2,
     * then the rest. It is rebuilt by updateAccountOrder.
     */
    private List<Account> sortedAccounts = new ArrayList<>();

    /**
     * Holds the unread counts of the first three sorted accounts, filled by updateAccountColors.
     */
    private int[] accountIds = new int[3];

    final FolderListFragment fragment;

    public FolderListFragment$FolderListAdapter(FolderListFragment fragment, Context context, boolean accountsMode) {
        super(context);
        this.fragment = fragment;
        this.accountMode = accountsMode;
        this.folderWatcher = new FolderWatcher(fragment.getActivity(), this);
        // In initAdapter this runs before allAccountObserver is created, so getAllAccounts yields
        // an empty array here. The watcher's account list is filled on the first
        // onAccountsChanged.
        this.folderWatcher.updateAccountList(fragment.getAllAccounts());
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getDrawerItemType(DrawerItem item) {
        return item.itemType;
    }

    @Override
    public void onAccountsChanged() {
        // The controller may not exist yet on early calls, so registration waits until it does;
        // the flag then stops it from repeating.
        if (!this.watcherRegistered && this.fragment.accountController != null) {
            this.fragment.accountController.setFolderWatcher(this.folderWatcher);
            this.watcherRegistered = true;
        }

        this.folderWatcher.updateAccountList(this.fragment.getAllAccounts());
        this.recalculateList();
        // Re-attaches the adapter so the list view rereads the counts and view types of the
        // recomputed rows.
        this.fragment.listView.setAdapter(this.fragment.folderAdapter);
    }

    @Override
    public final void destroy() {
    }

    @Override
    public int getDrawerItemPosition(DrawerItem drawerItem) {
        // Relies on DrawerItem equality; a row that is not shown gives -1.
        return drawerItems.indexOf(drawerItem);
    }

    @Override
    public void refresh() {
        recalculateList();
    }

    @Override
    public void setCursor(ObjectCursor<Folder> newCursor) {
        LogUtils.i("FolderListFragment", "setCursor cursor is null :" + (newCursor == null));
        // A null cursor (on loader reset) is allowed. loadFolders then adds no folders, because it
        // reads the cursor only when isCursorEmpty is false.
        super.cursor = newCursor;
        this.recalculateList();
    }

    @Override
    public Folder getAccountFolder(Account account) {
        return this.folderWatcher != null ? this.folderWatcher.getAccountFolder(account) : null;
    }

    /**
     * Account rows (type 2) and the more-accounts row (type 7) share card group 2, folder rows
     * (type 0) form group 0, and every other row or out-of-range position gets -1.
     */
    public int getCardGroupId(int position) {
        Object item = this.getItem(position);
        if (item instanceof DrawerItem) {
            int itemType = ((DrawerItem) item).itemType;
            if (itemType != 2 && itemType != 7) {
                if (itemType == 0) {
                    return 0;
                }
            } else {
                return 2;
            }
        }

        return -1;
    }

    @Override
    public int getCount() {
        return this.drawerItems.size();
    }

    public int getDividerPaddingEnd(int position) {
        return -1;
    }

    /**
     * The start padding is the image width plus one margin, plus one more margin for each indent
     * level. For example, with margin 16, width 40 and indent level 2, the margin becomes 16*2+16
     * = 48 and the result is 88; at level 0 the result is 56.
     */
    public int getDividerPaddingStart(int position) {
        Object item = this.getItem(position);
        if (item instanceof DrawerItem) {
            int subItemMargin = this.fragment.getResources().getDimensionPixelOffset(R.dimen.folder_list_sub_item_margin_start);
            int subItemImageWidth = this.fragment.getResources().getDimensionPixelOffset(R.dimen.magic_dimens_max_start);
            Folder folder = ((DrawerItem) item).folder;
            if (folder != null) {
                int indentLevel = folder.getIndentLevel(1);
                if (indentLevel > 0) {
                    subItemMargin = subItemMargin * indentLevel + subItemMargin;
                }
            }

            return subItemImageWidth + subItemMargin;
        } else {
            return -1;
        }
    }

    public int getInsetEndOffset() {
        return this.getInsetOffset(false);
    }

    public int getInsetStartOffset() {
        return this.getInsetOffset(true);
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null rather than an exception, so getItemId,
        // getItemViewType, getView and isEnabled tolerate a stale position.
        return position >= this.drawerItems.size() ? null : this.drawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        Object obj = this.getItem(position);
        if (null == obj) {
            LogUtils.w("FolderListFragment", "list size:%s, position:%s", new Object[]{this.drawerItems.size(), position});
        }

        // Row ids are the DrawerItem's hashCode; a position without a row gets Long.MIN_VALUE.
        return null == obj ? -9223372036854775808L : (long) obj.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = this.getItem(position);
        return item instanceof DrawerItem ? ((DrawerItem) item).itemType : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // DrawerItem inflates or reuses the row, and per-type wiring follows. Folder rows (0) sync
        // the list's check state with the selection and set their indent; type 7 mirrors
        // accountExpanded and gets the expander click; type 5 gets the add-account click.
        Object item = this.getItem(position);
        if (!(item instanceof DrawerItem)) {
            return convertView;
        } else {
            DrawerItem drawerItem = (DrawerItem) item;
            convertView = drawerItem.getView(convertView, parent, this.fragment.currentAccount.uri, this.fragment.getListWidth());
            int type = drawerItem.itemType;
            if (type == 0) {
                boolean selected = drawerItem.isHighlighted(this.fragment.selectedFolderUri, this.fragment.selectedType);
                this.fragment.listView.setItemChecked(position, selected);
                FolderItemView folderView = (FolderItemView) convertView;
                folderView.setAdapter(this);
                // Indent level 0 in account mode and 1 in flat mode.
                folderView.setIndentLevel(!this.accountMode ? 1 : 0);
                // If the selected folder's unread count differs from this row's folder copy, the
                // row is updated with the selected folder's newer count.
                if (selected && this.fragment.selectedFolder != null
                        && drawerItem.folder.unreadCount != this.fragment.selectedFolder.unreadCount) {
                    folderView.checkUnreadCount(this.fragment.selectedFolder.unreadCount);
                }
            } else if (type == 7) {
                ((AccountMoreView) convertView).setExpanded(this.fragment.accountExpanded);
                convertView.setOnClickListener(new FolderListFragment$FolderListAdapter$MoreAccountsClickListener(this));
            } else if (type == 5) {
                ((AccountHeaderView) convertView).setOnAddAccountClickListener(new FolderListFragment$FolderListAdapter$AddAccountClickListener(this));
            }

            return convertView;
        }
    }

    @Override
    public int getViewTypeCount() {
        return DrawerItem.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        // The cast holds because getItem returns only DrawerItem or null.
        DrawerItem item = (DrawerItem) this.getItem(position);
        return item != null && item.isItemEnabled();
    }

    @Override
    public void onFolderExpanderClick(View view, Folder folder) {
        // Folder rows flip folder.expanded. Except for expander rows, the new state is saved in
        // the account's set of expanded folder keys, and inbox or system folders are also
        // reported. A non-folder view toggles accountExpanded only when its id is
        // account_expand_layout.
        if (view instanceof FolderItemView) {
            if (folder == null) {
                LogUtils.w("FolderListFragment", "onExpanderClick-> folder is null, return directly");
                return;
            }

            folder.expanded = !folder.expanded;
            if (!folder.isExpander()) {
                AccountPreferences preferences = AccountPreferences.getInstance(this.fragment.getActivity(),
                        this.fragment.currentAccount.getEmailAddress());
                // The set is changed and then written back with setExpendedFolders, so the
                // expanded state survives rebuilding the rows.
                Set<String> folders = preferences.getExpendedFolders();
                if (folder.expanded) {
                    folders.add(folder.folderKey);
                } else {
                    folders.remove(folder.folderKey);
                }

                preferences.setExpendedFolders(folders);
                if (folder.isInbox() || folder.isSystemFolder()) {
                    EmailBigDataReport.reportFolderExpand(folder.name, folder.expanded);
                }
            }
        } else if (view.getId() == R.id.account_expand_layout) {
            this.fragment.accountExpanded = !this.fragment.accountExpanded;
        }

        // The rows are rebuilt from the cached lists, without re-reading the cursor or accounts.
        this.rebuildDrawerItems();
    }

    /**
     * Maps logical start and end to physical sides: in RTL the start offset is the right inset and
     * the end offset is the left inset.
     */
    private int pickInset(boolean needStart, boolean isRtl, int startOffset, int endOffset) {
        if (needStart) {
            return isRtl ? endOffset : startOffset;
        } else {
            return !isRtl ? endOffset : startOffset;
        }
    }

    // The first three real accounts are listed directly, the others go to the overflow list.
    private void recalculateListAccounts2(List<DrawerItem> target) {
        // Without a current account no account rows are added, and updateAccountOrder is not
        // reached.
        if (this.fragment.currentAccount == null) {
            LogUtils.e("FolderListFragment", "recalculateListAccounts() with null current account.");
        } else {
            Account[] allAccountList = this.fragment.getAllAccounts();
            if (null == allAccountList) {
                LogUtils.w("FolderListFragment", "recalculateListAccounts() with no account.");
            } else {
                boolean onlyOneAccount = allAccountList.length == 1;
                LogUtils.d("FolderListFragment", "recalculateListAccounts->onlyOneAccount = " + onlyOneAccount + " allAccounts.length = " + allAccountList.length);
                Account defaultAccount = null;
                int realIdx = 0;

                for (Account targetAccount : allAccountList) {
                    // The combined account does not count toward realIdx. It is remembered, and
                    // only the last one found is kept.
                    if (!targetAccount.isCombinedAccount()) {
                        if (realIdx < 3) {
                            target.add(DrawerItem.forAccount(this.fragment.controllableModule, targetAccount,
                                    this.getAccountValue(targetAccount)));
                        } else {
                            DrawerItem overflowAccount = DrawerItem.forAccount(this.fragment.controllableModule,
                                    targetAccount, this.getAccountValue(targetAccount));
                            // When an overflow account is the current one, it is inserted at the
                            // front and the last direct row is pushed into the overflow. For
                            // example, direct [A,B,C] with current D becomes [D,A,B,C]; C is then
                            // removed and put first in the overflow, leaving direct [D,A,B].
                            if (targetAccount.uri.equals(this.fragment.currentAccount.uri)) {
                                target.add(0, overflowAccount);
                                overflowAccount = target.remove(target.size() - 1);
                                this.overflowItems.add(0, overflowAccount);
                            } else {
                                this.overflowItems.add(overflowAccount);
                            }
                        }

                        ++realIdx;
                    } else {
                        defaultAccount = targetAccount;
                    }
                }

                // The combined row goes ahead of everything, even a current account moved in
                // above, for example [combined, D, A, B]. With only one account it is left out.
                if (!onlyOneAccount && defaultAccount != null) {
                    int accountId = this.getAccountValue(defaultAccount);
                    target.add(0, DrawerItem.forAccount(this.fragment.controllableModule, defaultAccount, accountId));
                }

                // updateAccountOrder reads fragment.currentAccount.uri, which the null check above
                // has already guaranteed.
                this.updateAccountOrder(allAccountList);
                this.updateAccountColors(this.sortedAccounts);
            }
        }
    }

    private void loadFolders(List<Folder> target) {
        // Flat mode walks the cursor rows, skips excluded types and puts each inbox at the front.
        // Account mode delegates to the hierarchical loadFolders with the saved expanded keys,
        // unless folder listing is unsupported for this address.
        if (this.fragment.currentAccount != null && !this.isCursorEmpty()) {
            this.setAccount(this.fragment.currentAccount);
            if (!this.accountMode) {
                do {
                    Folder folder = (Folder) this.cursor.getItem();
                    if (!this.fragment.isExcludedFolder(folder)) {
                        if (folder.isInbox()) {
                            // Inserting each inbox at index 0 reverses the inboxes among
                            // themselves. For example, rows Inbox1, Sent, Inbox2 give [Inbox2,
                            // Inbox1, Sent].
                            target.add(0, folder);
                        } else {
                            target.add(folder);
                        }
                    }
                } while (this.cursor.moveToNext());
            } else {
                Set<String> expendedFolders = AccountPreferences.getInstance(this.fragment.getActivity(),
                        this.fragment.currentAccount.getEmailAddress()).getExpendedFolders();
                this.setAccountName(this.fragment.currentAccount.getEmailAddress());
                if (!EmailServiceUtils.isFolderListUnsupported(this.fragment.currentAccount.getEmailAddress())) {
                    this.loadFolders(target, expendedFolders, false, this.accountMode);
                }
            }

        } else {
            LogUtils.d("FolderListFragment", "mCurrentAccount is null or cursor is invalid");
        }
    }

    private void updateProviderAccounts(List<Account> sortedAccounts) {
        MailAppProvider appProvider = MailAppProvider.getInstance();
        int numberAccounts = sortedAccounts.size();
        // With two or more accounts, the first becomes the provider's default and the next ones,
        // up to two, take positions 1 and 2. For example, five accounts write default=0, pos1=1
        // and pos2=2; a single account writes nothing.
        if (appProvider != null && numberAccounts > 1) {
            String defaultAccountId = ((Account) sortedAccounts.get(0)).uri.toString();
            appProvider.setDefaultAccount(defaultAccountId);

            for (int i = 1; i <= 2 && i < numberAccounts; ++i) {
                String accountId = ((Account) sortedAccounts.get(i)).uri.toString();
                appProvider.setAccountAtPosition(i, accountId);
            }

        }
    }

    private void updateAccountColors(List<Account> sortedAccounts) {
        int size = sortedAccounts.size();
        if (size != 0) {
            // At most three counts are written, matching the array's size, and fewer when there
            // are fewer accounts.
            for (int i = 0; i <= 2 && i < size; ++i) {
                this.accountIds[i] = this.getAccountValue((Account) sortedAccounts.get(i));
            }

        }
    }

    final void moveAccountToFront(Account currentAccount) {
        // Removing first ensures the account appears only once. If it was not in the list, it is
        // simply added at the front; the provider is then updated with the new order.
        this.sortedAccounts.remove(currentAccount);
        this.sortedAccounts.add(0, currentAccount);
        this.updateProviderAccounts(this.sortedAccounts);
    }

    private void addFolderItems(List<DrawerItem> target, List<Folder> folders) {
        // With no folders, a single empty-folders row is added, but not while the current account
        // is still initializing.
        if (folders.isEmpty()) {
            if (this.fragment.currentAccount != null && !this.fragment.currentAccount.isAccountInitializing()) {
                target.add(DrawerItem.forEmptyFolders(this.fragment.controllableModule, this.fragment.bidiFormatter));
            }

        } else {
            if (this.accountMode) {
                this.addHeaderItem(target);
                target.add(this.createAllFoldersItem());
            }

            List<Folder> list = new ArrayList<>();
            // Progress rows are disabled in flat mode. markLastFolder then flags the final visible
            // folder.
            boolean disableProgress = !this.accountMode;
            this.collectVisibleFolders(list, folders, disableProgress);
            this.markLastFolder(list);
            int size = list.size();

            for (int i = 0; i < size; ++i) {
                Folder f = list.get(i);
                // Folder rows use type 1 for an inbox and 3 otherwise, the same values that
                // setSelectedFolder assigns to selectedType.
                int type = f.isInbox() ? 1 : 3;
                target.add(DrawerItem.forFolder(this.fragment.controllableModule, f, type,
                        this.fragment.bidiFormatter, this.fragment.getListWidth()));
            }

        }
    }

    private void addHeaderItem(List<DrawerItem> target) {
        target.add(DrawerItem.forFolderHeader(this.fragment.controllableModule));
    }

    private int getAccountValue(Account account) {
        return this.folderWatcher.getUnreadCount(account);
    }

    private DrawerItem createAllFoldersItem() {
        return DrawerItem.forAllFolders(this.fragment.controllableModule, this.fragment.currentAccount,
                R.string.all_folders_heading);
    }

    private int getInsetOffset(boolean needStart) {
        Display display = this.fragment.getActivity().getWindowManager().getDefaultDisplay();
        int currentDisplayRotation = display.getRotation();
        boolean isRtl = CommonHelper.isDeviceUsingRtlLanguage(this.fragment.getActivity());
        Rect rect = CurvedSideAdaptUtils.getSafeInsets(this.fragment.getActivity().getWindow().getDecorView());
        // A nonzero offset is returned only in natural rotation with safe insets available. For
        // example, in RTL with left 0 and right 80, the start offset is 80 and the end offset is
        // 0.
        return currentDisplayRotation == 0 && rect != null ? this.pickInset(needStart, isRtl, rect.left, rect.right) : 0;
    }

    public void recalculateList() {
        LogUtils.v("FolderListFragment", "recalculateList: ");
        // The account lists are filled before the folders, and both before rebuildDrawerItems
        // joins them. updateAccountOrder may also replace fragment.currentAccount with the
        // matching instance from the fresh list before loadFolders reads it.
        this.accountItems.clear();
        this.overflowItems.clear();
        this.folders.clear();
        if (this.accountMode) {
            this.recalculateListAccounts2(this.accountItems);
        }

        this.loadFolders(this.folders);
        this.rebuildDrawerItems();
    }

    public void rebuildDrawerItems() {
        // The layout is header, direct accounts, overflow when accountExpanded is false, a
        // more-accounts row, then the folder rows; notifyDataSetChanged makes the list redraw
        // them.
        this.drawerItems.clear();
        if (this.accountMode) {
            this.drawerItems.add(DrawerItem.forAccountHeader(this.fragment.controllableModule));
            this.drawerItems.addAll(this.accountItems);
            if (!this.fragment.accountExpanded) {
                this.drawerItems.addAll(this.overflowItems);
            }

            Account[] allAccountList = this.fragment.getAllAccounts();
            // The count includes the combined account. For example, four real accounts plus the
            // combined one make five and add the row, while three real plus combined make four and
            // do not.
            if (allAccountList.length > 4) {
                this.drawerItems.add(DrawerItem.forMoreAccounts(this.fragment.controllableModule));
            }
        }

        this.addFolderItems(this.drawerItems, this.folders);
        this.notifyDataSetChanged();
    }

    /**
     * Requires fragment.currentAccount to be non-null. Walking the array backward appends the
     * other accounts in reverse order, then inserts the second, first and current accounts at the
     * front. For example, [A,B,C,D,E] with current C, pos1=E and pos2=A gives [C,E,A,D,B].
     */
    public void updateAccountOrder(Account[] accounts) {
        int length = accounts.length;
        if (0 == length) {
            LogUtils.d("FolderListFragment", "no account in the list");
        } else {
            this.sortedAccounts.clear();
            MailAppProvider appProvider = MailAppProvider.getInstance();
            String firstAccountId = null;
            String secondAccountId = null;
            if (appProvider != null) {
                firstAccountId = appProvider.getAccountAtPosition(1);
                secondAccountId = appProvider.getAccountAtPosition(2);
            }

            Account firstAccount = null;
            Account secondAccount = null;

            for (int i = length - 1; i >= 0; --i) {
                Account account = accounts[i];
                if (account.uri.equals(this.fragment.currentAccount.uri)) {
                    // Replaces the fragment's current account with the instance from this list
                    // that has the same URI.
                    this.fragment.currentAccount = account;
                } else if (account.uri.toString().equals(firstAccountId)) {
                    firstAccount = account;
                } else if (account.uri.toString().equals(secondAccountId)) {
                    secondAccount = account;
                } else {
                    this.sortedAccounts.add(account);
                }
            }

            if (secondAccount != null) {
                this.sortedAccounts.add(0, secondAccount);
            }

            if (firstAccount != null) {
                this.sortedAccounts.add(0, firstAccount);
            }

            this.sortedAccounts.add(0, this.fragment.currentAccount);
            // The provider is rewritten only when at least one of its positioned accounts was not
            // found in the list.
            if (firstAccount == null || secondAccount == null) {
                this.updateProviderAccounts(this.sortedAccounts);
            }

        }
    }
}

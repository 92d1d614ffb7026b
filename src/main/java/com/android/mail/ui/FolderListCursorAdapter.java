/*
 * Base adapter that builds a folder tree from a folder cursor and flattens it for display.
 * loadFolders reads the cursor once: it maps non-virtual folders by id, puts the inbox first,
 * places other top-level folders in the output or under a dummy show-all folder, and defers child
 * folders. finishFolderLoad then attaches the children, flattens the tree into flatFolders with
 * depth levels, and may queue a batch retyping of inbox subfolders. collectVisibleFolders later
 * walks the tree for rows to show. The cursor and account name must be set before loading, and the
 * account before collecting.
 */
package com.android.mail.ui;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.baseutils.LogUtils;
import com.android.mail.content.ObjectCursor;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.android.mail.utils.ContentProviderTask;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class FolderListCursorAdapter extends BaseAdapter implements FolderListFragmentCursorAdapter {
    private Account account;
    private String accountName;
    private Context context;
    private Folder dummyAllFolder;
    /**
     * Non-virtual folders of the current load by id. attachSubFolder finds parents here, so
     * children of a virtual or absent parent stay unattached.
     */
    protected HashMap<Long, Folder> folderMap = new HashMap<>();
    /**
     * Depth-first list of every attached folder with its level set, rebuilt by each
     * finishFolderLoad.
     */
    protected List<Folder> flatFolders = new ArrayList();
    protected ObjectCursor<Folder> cursor = null;
    protected AccountPreferences preferences;

    public FolderListCursorAdapter(Context context) {
        this.context = context;
        this.preferences = AccountPreferences.getInstance(this.context, "combined_account");
    }

    private void partitionFolder(List<Folder> topLevelFolders, boolean showAddedByOption, List<Folder> needAttachFolders, Folder folder) {
        // With the show-all option, ordinary folders go to needAttachFolders and special ones stay
        // top level; without it, all go top level.
        if (showAddedByOption && !isSpecialFolder(folder)) {
            needAttachFolders.add(folder);
        } else {
            topLevelFolders.add(folder);
        }
    }

    private void finishFolderLoad(List<Folder> topLevelFolders, boolean showAddedByOption, Folder allFolderLabel, List<Folder> needAttachFolders) {
        if (!needAttachFolders.isEmpty()) {
            // Children are attached only after the whole cursor is read, so a parent read after
            // its child is still found.
            for (Folder subFolder : needAttachFolders) {
                attachSubFolder(showAddedByOption, subFolder);
            }
        }
        this.flatFolders.clear();
        // Top-level folders get level 1.
        flattenFolders(topLevelFolders, 1);
        if (HnUtils.isSubInboxTypeSupported()) {
            // Receives the inbox captured in loadFolders, or null when none was read, in which
            // case updateSubFolderTypes returns at once.
            updateSubFolderTypes(allFolderLabel);
        } else {
            LogUtils.w("FolderListCursorAdapter", "API is not match for sub inbox type");
        }
    }

    private void attachSubFolder(boolean showAddedByOption, Folder subFolder) {
        Folder parent = this.folderMap.get(Long.valueOf(subFolder.parentKey));
        if (parent == null) {
            LogUtils.w("FolderListCursorAdapter", "folder is not added to the list " + HnUtils.maskMailboxName(subFolder.name, subFolder.type) + ", id= " + subFolder.id);
            return;
        }
        // The first child creates the list; loadFolders already creates one for folders the cursor
        // marks as having children.
        if (parent.children == null) {
            parent.hasChildren = true;
            parent.children = new ArrayList();
        }
        parent.children.add(subFolder);
        // The expander shows once any child is visible, or for any child when the show-all option
        // is off.
        if (subFolder.visible || !showAddedByOption) {
            parent.showExpander = true;
        }
    }

    private Folder getDummyAllFolder() {
        Folder folder = this.dummyAllFolder;
        if (folder == null) {
            // One dummy folder per adapter. When the account name changes, its expanded state
            // resets and its persistentId takes the new name.
            this.dummyAllFolder = Folder.newDummyFolder(this.context.getResources().getString(R.string.show_all_folders), R.drawable.ic_show_all_folders, this.accountName);
        } else if (!TextUtils.equals(folder.persistentId, this.accountName)) {
            this.dummyAllFolder.expanded = false;
            this.dummyAllFolder.persistentId = this.accountName;
        } else {
            LogUtils.d("FolderListCursorAdapter", "getDummyAllFolder do nothing");
        }
        return this.dummyAllFolder;
    }

    private ContentProviderOperation buildSetTypeOperation(Folder subFolder) {
        ContentValues values = new ContentValues();
        values.put("type", (Integer) 13);
        // The update targets the folder's own content URI and sets only the type column.
        return ContentProviderOperation.newUpdate(subFolder.folderUri.contentUri).withValues(values).build();
    }

    private void flattenFolders(List<Folder> folderList, int level) {
        if (folderList == null || folderList.isEmpty()) {
            return;
        }
        int folderListSize = folderList.size();
        for (int i = 0; i < folderListSize; i++) {
            Folder folder = folderList.get(i);
            folder.level = level;
            this.flatFolders.add(folder);
            if (folder.hasChildren) {
                // Each recursion adds one, so a folder's level equals its depth in the tree.
                flattenFolders(folder.children, level + 1);
            }
        }
    }

    private void setSubFolderTypes(ArrayList<ContentProviderOperation> contentProviderOperations, Folder folderCursor, int newType) {
        if (folderCursor.hasChildren && folderCursor.children.size() > 0) {
            int folderCount = folderCursor.children.size();
            for (int i = 0; i < folderCount; i++) {
                Folder subFolder = folderCursor.children.get(i);
                LogUtils.d("FolderListCursorAdapter", "setSubFolderType->subFolder.type: " + subFolder.type + " type: " + newType);
                int subFolderType = subFolder.type;
                // Only children of type 1 are retyped; the in-memory type changes with the queued
                // operation. The recursion continues into every child, retyped or not.
                if (subFolderType != newType && subFolderType == 1) {
                    subFolder.type = newType;
                    contentProviderOperations.add(buildSetTypeOperation(subFolder));
                }
                setSubFolderTypes(contentProviderOperations, subFolder, newType);
            }
        }
    }

    private void updateSubFolderTypes(Folder folder) {
        // Nothing happens unless the folder is an inbox with children and a context exists.
        if (folder == null || !folder.isInbox() || !folder.hasChildren || this.context == null) {
            return;
        }
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
        setSubFolderTypes(contentProviderOperations, folder, 65536);
        if (contentProviderOperations.size() > 0) {
            ContentProviderTask task = new ContentProviderTask();
            // The batch goes to the authority of the inbox URI, and nothing is sent when no child
            // needed retyping.
            task.executeBatch(this.context.getContentResolver(), folder.folderUri.contentUri.getAuthority(), contentProviderOperations);
        }
    }

    private boolean isSpecialFolder(Folder folder) {
        // The && binds to the parenthesized OR, so the two when-not-empty checks count only when
        // totalCount is positive.
        return folder.isAlwaysTopLevel() || folder.isTopLevelType() || (folder.isTopLevelWhenNotEmpty() || folder.isShownWhenNotEmpty()) && folder.totalCount > 0;
    }

    private void applyPreferenceFlags(List<Folder> folders) {
        int allVisibility = this.preferences.getCombinedAccountVisibility();
        int folderSize = folders.size();
        for (int i = 0; i < folderSize; i++) {
            Folder folder = folders.get(i);
            int type = folder.type;
            // Only these types follow the combined-account bitmask: a folder is visible when all
            // bits of its type are set. Example: type 8 with mask 12 gives 12 & 8 = 8, visible;
            // mask 4 gives 0, hidden.
            if (type == 4 || type == 8 || type == 16 || type == 32 || type == 128 || type == 2048 || type == 8192) {
                folder.visible = (allVisibility & type) == type;
            }
        }
    }

    public void markLastFolder(List<Folder> folders) {
        if (folders == null) {
            return;
        }
        int folderSize = folders.size();
        if (folderSize > 0) {
            // Only the last folder loses its divider; the others are untouched.
            folders.get(folderSize - 1).setDividerShown(false);
        }
    }

    public boolean isCursorEmpty() {
        ObjectCursor<Folder> objectCursor = this.cursor;
        // moveToFirst also positions the cursor on the first row, which the do-while in
        // loadFolders reads first.
        return objectCursor == null || objectCursor.isClosed() || this.cursor.getCount() <= 0 || !this.cursor.moveToFirst();
    }

    /**
     * Does nothing here; subclasses override it to react to expander clicks.
     */
    public void onFolderExpanderClick(View folderView, Folder folder) {
    }

    protected void loadFolders(List<Folder> folders, Set<String> lastExpandList, boolean expandAll, boolean showAddedByOption) {
        if (isCursorEmpty()) {
            return;
        }
        this.folderMap.clear();
        Folder inboxFolder = null;
        List<Folder> needAttachFolders = new ArrayList<>();
        ArrayList<Folder> topLevelFolders = new ArrayList<>();
        do {
            Folder folder = this.cursor.getItem();
            // expandAll forces expansion; otherwise saved persistent ids restore it, and with no
            // saved list the folder keeps its current state.
            if (expandAll) {
                folder.expanded = true;
            } else if (lastExpandList != null) {
                folder.expanded = lastExpandList.contains(folder.persistentId);
            } else {
                LogUtils.i("FolderListCursorAdapter", "Do nothing");
            }
            if (!folder.isVirtual()) {
                this.folderMap.put(Long.valueOf(folder.id), folder);
            }
            long parentKey = folder.parentKey;
            // A negative parentKey means top level, a positive one defers the folder as a child,
            // and zero is logged and kept in the output as it is.
            if (parentKey < 0) {
                if (folder.isInbox()) {
                    // The inbox goes to index 0; with several inboxes, the last one read ends up
                    // first and alone drives subfolder retyping.
                    folders.add(0, folder);
                    inboxFolder = folder;
                } else {
                    // Argument order matters: special folders go into the output list, and the
                    // rest go into the local topLevelFolders, which become the dummy folder's
                    // children.
                    partitionFolder(folders, showAddedByOption, topLevelFolders, folder);
                }
            } else if (parentKey > 0) {
                needAttachFolders.add(folder);
            } else {
                LogUtils.w("FolderListCursorAdapter", "folder's parentKey is not right " + HnUtils.maskMailboxName(folder.name, folder.type) + ", id: " + folder.id);
                folders.add(folder);
            }
            if (folder.hasChildren) {
                // Each load starts these folders with an empty list, so attachSubFolder never adds
                // to children from an earlier load.
                folder.children = new ArrayList();
            }
        } while (this.cursor.moveToNext());
        if (showAddedByOption) {
            // The dummy show-all folder is appended after the other top-level folders and is
            // always expandable.
            Folder allFolder = getDummyAllFolder();
            allFolder.children = topLevelFolders;
            allFolder.hasChildren = true;
            allFolder.showExpander = true;
            folders.add(allFolder);
        }
        finishFolderLoad(folders, showAddedByOption, inboxFolder, needAttachFolders);
    }

    protected void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void collectVisibleFolders(List<Folder> visibleFolders, List<Folder> folders, boolean includeExpandAll) {
        if (folders == null) {
            return;
        }
        if (this.account.isCombinedAccount()) {
            // The account must be set before this call.
            applyPreferenceFlags(folders);
        }
        if (folders.isEmpty()) {
            return;
        }
        int folderSize = folders.size();
        for (int i = 0; i < folderSize; i++) {
            Folder folder = folders.get(i);
            // Dividers are cleared on every folder walked, including hidden ones.
            folder.setDividerShown(false);
            // A hidden folder and its whole subtree are skipped unless includeExpandAll is set,
            // and children are walked only when the parent is expanded. A null visibleFolders
            // collects nothing but still clears dividers.
            if ((folder.visible || includeExpandAll) && visibleFolders != null) {
                visibleFolders.add(folder);
                if (folder.hasChildren && folder.expanded) {
                    collectVisibleFolders(visibleFolders, folder.children, includeExpandAll);
                }
            }
        }
    }
}

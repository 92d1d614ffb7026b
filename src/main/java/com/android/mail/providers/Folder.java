/*
 * Models one mail folder, built from a provider cursor by column name, from a Parcel, or as a
 * local dummy expander row, and answers UI questions by testing bits of its type, capabilities and
 * flags fields. The Parcel constructor and writeToParcel must keep the same field order, and
 * list-only state such as expanded, children and expander never travels through a Parcel. Equality
 * and hashing go by folderUri alone, while compareTo orders by name.
 */
package com.android.mail.providers;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.mail.content.CursorCreator;
import com.android.mail.utils.FolderUri;

import java.util.List;
import java.util.Objects;

/**
 * A folder as the screens see it: one row of the provider's "uifolder"/"uifolders" URIs, read by
 * the column names of {@link UIProvider#FOLDERS_PROJECTION}.
 */
public class Folder implements Parcelable, Comparable<Folder> {
    // Folder types, one bit each.
    public static final int TYPE_DEFAULT = 1;
    /**
     * Type values combine, and isType is true when any bit of its argument is present; for example
     * a unified inbox carries TYPE_VIRTUAL | TYPE_INBOX, 4096 + 2 = 4098.
     */
    public static final int TYPE_INBOX = 1 << 1;
    public static final int TYPE_DRAFT = 1 << 2;
    public static final int TYPE_OUTBOX = 1 << 3;
    public static final int TYPE_SENT = 1 << 4;
    public static final int TYPE_TRASH = 1 << 5;
    public static final int TYPE_SPAM = 1 << 6;
    public static final int TYPE_STARRED = 1 << 7;
    public static final int TYPE_UNREAD = 1 << 8;
    public static final int TYPE_SEARCH = 1 << 10;
    public static final int TYPE_VIP = 1 << 11;
    public static final int TYPE_VIRTUAL = 1 << 12;
    public static final int TYPE_CHAT_HISTORY = 1 << 13;
    public static final int TYPE_INBOX_CHILD = 1 << 16;

    // Capabilities, one bit each.
    public static final int CAPABILITY_SYNCABLE = 1;
    /**
     * Tested through supportsCapability, which, like isType, succeeds on any shared bit.
     */
    public static final int CAPABILITY_CAN_HOLD_MAIL = 1 << 2;
    public static final int CAPABILITY_CAN_ACCEPT_MOVED_MESSAGES = 1 << 3;
    public static final int CAPABILITY_MARK_READ = 1 << 6;
    public static final int CAPABILITY_CHAT_MODE = 1 << 12;

    // Flags, one bit each.
    public static final int FLAG_HIDDEN = 1;
    public static final int FLAG_OPTIONAL = 1 << 2;

    /**
     * isSyncing treats syncStatus as syncing when any of its three lowest bits is set: 4 counts as
     * syncing, 8 does not.
     */
    private static final int SYNC_STATUS_SYNCING = 0x07;

    public long id;
    public String persistentId;
    /** The key under which the folder list remembers whether this folder is expanded. */
    public String folderKey;
    public FolderUri folderUri;
    public String name;
    public boolean hasChildren;
    public int capabilities;
    public Uri conversationListUri;
    public Uri childFoldersListUri;
    public int unreadCount;
    public int unseenCount;
    public int totalCount;
    public int syncStatus;
    public int lastSyncResult;
    public int type;
    public long parentKey;
    public long accountKey;
    public int flags;
    public int level;
    public int iconResId;
    public int bgColor;

    // State of the folder list screens, not of the provider.
    public boolean expanded;
    public boolean visible = true;
    public boolean showExpander;
    public List<Folder> children;
    private boolean dividerShown = true;
    private boolean expander;

    /**
     * Reads each column by name through the Account helpers, so the cursor's column order does not
     * matter; iconResId and bgColor have no column and stay 0, which makes setFolderIcon and
     * setFolderBlockColor hide their views for such folders.
     */
    public Folder(Cursor cursor) {
        id = Account.longValue(cursor, "_id");
        persistentId = Account.string(cursor, "persistentId");
        folderUri = new FolderUri(Account.uri(Account.string(cursor, "folderUri")));
        name = Account.string(cursor, "name");
        hasChildren = Account.integer(cursor, "hasChildren") != 0;
        capabilities = Account.integer(cursor, "capabilities");
        conversationListUri = Account.uri(Account.string(cursor, "conversationListUri"));
        childFoldersListUri = Account.uri(Account.string(cursor, "childFoldersListUri"));
        unreadCount = Account.integer(cursor, "unreadCount");
        unseenCount = Account.integer(cursor, "unseenCount");
        totalCount = Account.integer(cursor, "totalCount");
        syncStatus = Account.integer(cursor, "syncStatus");
        lastSyncResult = Account.integer(cursor, "lastSyncResult");
        type = Account.integer(cursor, "type");
        parentKey = Account.longValue(cursor, "parentKey");
        accountKey = Account.longValue(cursor, "accountKey");
        flags = Account.integer(cursor, "flags");
        level = Account.integer(cursor, "level");
        // The expand-state key is the id in text form, so a folder with id 42 is remembered under
        // "42".
        folderKey = String.valueOf(id);
    }

    /**
     * Used only by newDummyFolder; the EMPTY uris give writeToParcel and isValid non-null objects
     * to call toString and equals on.
     */
    private Folder() {
        folderUri = new FolderUri(Uri.EMPTY);
        conversationListUri = Uri.EMPTY;
        childFoldersListUri = Uri.EMPTY;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any new field must go in at
     * the same position in both; fields not written, such as expander, fall back to their
     * defaults, so a parcelled dummy folder arrives with isExpander false.
     */
    protected Folder(Parcel in) {
        id = in.readLong();
        persistentId = in.readString();
        folderUri = new FolderUri(Account.uri(in.readString()));
        name = in.readString();
        hasChildren = in.readInt() != 0;
        capabilities = in.readInt();
        conversationListUri = Account.uri(in.readString());
        childFoldersListUri = Account.uri(in.readString());
        unreadCount = in.readInt();
        unseenCount = in.readInt();
        totalCount = in.readInt();
        syncStatus = in.readInt();
        lastSyncResult = in.readInt();
        type = in.readInt();
        parentKey = in.readLong();
        accountKey = in.readLong();
        flags = in.readInt();
        level = in.readInt();
        iconResId = in.readInt();
        bgColor = in.readInt();
        folderKey = String.valueOf(id);
    }

    /**
     * Writes the three uris as strings, which the Parcel constructor turns back into Uri objects
     * through Account.uri.
     */
    @Override
    public void writeToParcel(Parcel dest, int parcelFlags) {
        dest.writeLong(id);
        dest.writeString(persistentId);
        dest.writeString(folderUri.fullUri.toString());
        dest.writeString(name);
        dest.writeInt(hasChildren ? 1 : 0);
        dest.writeInt(capabilities);
        dest.writeString(conversationListUri.toString());
        dest.writeString(childFoldersListUri.toString());
        dest.writeInt(unreadCount);
        dest.writeInt(unseenCount);
        dest.writeInt(totalCount);
        dest.writeInt(syncStatus);
        dest.writeInt(lastSyncResult);
        dest.writeInt(type);
        dest.writeLong(parentKey);
        dest.writeLong(accountKey);
        dest.writeInt(flags);
        dest.writeInt(level);
        dest.writeInt(iconResId);
        dest.writeInt(bgColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Folder> CREATOR = new Parcelable.Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel source) {
            return new Folder(source);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    public static final CursorCreator<Folder> FACTORY = new CursorCreator<Folder>() {
        @Override
        public Folder createFromCursor(Cursor cursor) {
            return new Folder(cursor);
        }

        @Override
        public String toString() {
            return "Folder CursorCreator";
        }
    };

    /** The "all folders" expander row of the folder list; it has no provider row. */
    public static Folder newDummyFolder(String name, int iconResId, String persistentId) {
        // The id of -1 makes isValid false, and this is the only place that sets expander, so
        // isExpander is true only for folders made here.
        Folder folder = new Folder();
        folder.id = -1L;
        folder.name = name;
        folder.iconResId = iconResId;
        folder.persistentId = persistentId;
        folder.type = TYPE_DEFAULT;
        folder.expander = true;
        folder.showExpander = true;
        return folder;
    }

    public static String buildFolderUriString(long mailboxId) {
        return "content://" + UIProvider.AUTHORITY + "/uifolder/" + mailboxId;
    }

    /** The uri of an account's VIP inbox, a virtual folder of that account. */
    public static Uri getVipInboxUri(long accountId) {
        // Puts the account id in the high 32 bits and adds 99; account 1 gives folder id
        // 4294967296 + 99 = 4294967395.
        return Uri.parse(buildFolderUriString((accountId << 32) + 99));
    }

    /** Folds a 64 bit folder id into an int for notification ids. */
    public static int hashFolderId(long folderId) {
        // XORs the high half into the low half, and the int cast keeps the low 32 bits; for id
        // 2^32 + 5 that is (2^32 + 5) ^ 1 = 2^32 + 4, giving 4.
        return (int) (folderId ^ (folderId >>> 32));
    }

    public static void setFolderIcon(Folder folder, ImageView iconView) {
        if (iconView == null) {
            return;
        }
        // A null folder or an iconResId of 0 or less hides the view rather than leaving any
        // earlier icon on it.
        if (folder != null && folder.iconResId > 0) {
            iconView.setImageResource(folder.iconResId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public static void setFolderBlockColor(Folder folder, View colorBlock) {
        if (colorBlock == null) {
            return;
        }
        if (folder != null && folder.bgColor != 0) {
            colorBlock.setBackgroundColor(folder.bgColor);
            colorBlock.setVisibility(View.VISIBLE);
        } else {
            colorBlock.setVisibility(View.GONE);
        }
    }

    public int getType() {
        return type;
    }

    public long getAccountId() {
        return accountKey;
    }

    /**
     * True when type shares any bit with folderType, so a mask such as TYPE_INBOX | TYPE_SENT
     * matches a folder of either kind.
     */
    public boolean isType(int folderType) {
        return (type & folderType) != 0;
    }

    public boolean supportsCapability(int capability) {
        return (capabilities & capability) != 0;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public boolean isInbox() {
        return isType(TYPE_INBOX);
    }

    public boolean isInboxChild() {
        return isType(TYPE_INBOX_CHILD);
    }

    public boolean isDraft() {
        return isType(TYPE_DRAFT);
    }

    public boolean isDraftFolder() {
        return isDraft();
    }

    public boolean isOutbox() {
        return isType(TYPE_OUTBOX);
    }

    public boolean isSent() {
        return isType(TYPE_SENT);
    }

    public boolean isTrash() {
        return isType(TYPE_TRASH);
    }

    public boolean isStarred() {
        return isType(TYPE_STARRED);
    }

    public boolean isVip() {
        return isType(TYPE_VIP);
    }

    public boolean isVipInbox() {
        return isVip() && isInbox();
    }

    public boolean isVirtual() {
        return isType(TYPE_VIRTUAL);
    }

    /** A virtual folder other than the unified inbox, which shows, and syncs, as a folder. */
    public boolean isVirtualFolder() {
        // True for a folder with TYPE_VIRTUAL but without TYPE_INBOX, since isUnifiedInbox needs
        // both.
        return isVirtual() && !isUnifiedInbox();
    }

    public boolean isUnifiedInbox() {
        return isVirtual() && isInbox();
    }

    public boolean isChatHistoryFolder() {
        return isType(TYPE_CHAT_HISTORY);
    }

    public boolean isSystemFolder() {
        // Any one of inbox, draft, outbox, sent, trash or spam makes a folder a system folder;
        // starred, unread and VIP do not.
        return (type & (TYPE_INBOX | TYPE_DRAFT | TYPE_OUTBOX | TYPE_SENT | TYPE_TRASH | TYPE_SPAM)) != 0;
    }

    public boolean isSpecialFolder() {
        return isDraft() || isOutbox() || isTrash() || isType(TYPE_SPAM);
    }

    public boolean isHiddenFolder() {
        return hasFlag(FLAG_HIDDEN);
    }

    public boolean isOptionalFolder() {
        return hasFlag(FLAG_OPTIONAL);
    }

    public boolean isAlwaysTopLevel() {
        // An inbox child that also carries TYPE_INBOX is not always top level; isTopLevelType
        // applies the same exclusion to every system type.
        return isInbox() && !isInboxChild();
    }

    public boolean isTopLevelType() {
        return isSystemFolder() && !isInboxChild();
    }

    public boolean isTopLevelWhenNotEmpty() {
        return isType(TYPE_STARRED) || isType(TYPE_UNREAD);
    }

    public boolean isShownWhenNotEmpty() {
        return isVip();
    }

    public boolean isCountHidden() {
        // A draft folder answers true here and in showsTotalCount alike.
        return isDraft() || isSent() || isTrash();
    }

    public boolean showsTotalCount() {
        return isDraft() || isOutbox();
    }

    public boolean isRefreshable() {
        return supportsCapability(CAPABILITY_SYNCABLE);
    }

    public boolean isPickable() {
        // Needs the can-hold-mail capability, and excludes outbox and draft folders whatever their
        // capabilities say.
        return supportsCapability(CAPABILITY_CAN_HOLD_MAIL) && !isOutbox() && !isDraft();
    }

    public boolean supportsMove() {
        return supportsCapability(CAPABILITY_CAN_ACCEPT_MOVED_MESSAGES);
    }

    public boolean supportsMoveTo() {
        // Goes by type only, unlike supportsMove, which reads the capability bit; a virtual folder
        // is never a move target here.
        return !isOutbox() && !isDraft() && !isVirtual();
    }

    public boolean supportsMarkRead() {
        return supportsCapability(CAPABILITY_MARK_READ);
    }

    public boolean supportsChatMode() {
        return supportsCapability(CAPABILITY_CHAT_MODE);
    }

    public boolean isSyncing() {
        return (syncStatus & SYNC_STATUS_SYNCING) != 0;
    }

    public boolean isValid() {
        // Dummy folders fail on their id of -1, and any folder whose uri is Uri.EMPTY fails too;
        // an id of 0 passes.
        return id >= 0 && !Uri.EMPTY.equals(folderUri.fullUri);
    }

    public boolean isExpander() {
        return expander;
    }

    public boolean isExpandLocked() {
        return hasChildren && isInbox();
    }

    /** Folder names of system folders are shown from the app's strings, not the server's. */
    public boolean hasLocalizedName() {
        // Uses the same test as isTopLevelType, so the two answer alike for every folder.
        return isSystemFolder() && !isInboxChild();
    }

    public boolean isDividerShown() {
        return dividerShown;
    }

    public void setDividerShown(boolean shown) {
        dividerShown = shown;
    }

    /** The indent of this folder in a list that indents at most maxLevel steps. */
    public int getIndentLevel(int maxLevel) {
        // With level 5 and maxLevel 3 the indent is 3 and getExcessLevel gives 5 - 3 = 2; with
        // level 1 they give 1 and 0.
        return Math.min(level, maxLevel);
    }

    /** How far this folder is nested beyond the given number of levels. */
    public int getExcessLevel(int maxLevel) {
        return Math.max(0, level - maxLevel);
    }

    public boolean isSameFolder(Folder other) {
        return other != null && Objects.equals(folderUri, other.folderUri);
    }

    @Override
    public boolean equals(Object o) {
        // Id, name and counts play no part, and hashCode follows the same folderUri, so Folder
        // keys in hash maps stay consistent with equals.
        return o instanceof Folder && Objects.equals(folderUri, ((Folder) o).folderUri);
    }

    @Override
    public int hashCode() {
        return folderUri == null ? 0 : folderUri.hashCode();
    }

    @Override
    public int compareTo(Folder other) {
        // A null or empty name sorts first and two such names compare equal; otherwise names
        // compare without case, so "inbox" and "Inbox" give 0 and "" against "Inbox" gives -1.
        return TextUtils.isEmpty(name) ? (TextUtils.isEmpty(other.name) ? 0 : -1)
                : name.compareToIgnoreCase(other.name == null ? "" : other.name);
    }

    @Override
    public String toString() {
        return "Folder{id=" + id + ", type=" + type + "}";
    }
}

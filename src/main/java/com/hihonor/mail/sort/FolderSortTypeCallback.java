package com.hihonor.mail.sort;

import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.email.Preferences;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Stores the sort type chosen in {@link SortTypeChooseDialog} in the folder's mailbox row (a virtual
 * folder's in the preferences), where SortCursorManager reads it.
 */
public class FolderSortTypeCallback implements SortTypeChooseDialogCallback {
    private final long mailboxId;

    public FolderSortTypeCallback(long mailboxId) {
        this.mailboxId = mailboxId;
    }

    @Override
    public void onSortTypeSelected(int dialogType, int sortType) {
        if (EmailProvider.isVirtualMailbox(mailboxId)) {
            // A virtual folder (a combined one, Starred, VIP) has no mailbox row: its sort is kept
            // in the preferences.
            Preferences.getInstance(HnUtils.getAppContext()).setFolderSortType(mailboxId, sortType);
        }
        ContentValues values = new ContentValues();
        values.put(EmailContent.MailboxColumns.SORT_ORDER, sortType);
        HnUtils.getAppContext().getContentResolver().update(
                ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailboxId), values, null, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mailboxId);
    }

    public static final Parcelable.Creator<FolderSortTypeCallback> CREATOR =
            new Parcelable.Creator<FolderSortTypeCallback>() {
        @Override
        public FolderSortTypeCallback createFromParcel(Parcel source) {
            return new FolderSortTypeCallback(source.readLong());
        }

        @Override
        public FolderSortTypeCallback[] newArray(int size) {
            return new FolderSortTypeCallback[size];
        }
    };
}

/*
 * Maps one VIP row (id, account key, address, display name) between the provider, a Cursor and a
 * Parcel. restore reads columns by their position in CONTENT_PROJECTION, and the Parcel carries
 * id, account key, address and name in that order. findByAddress runs a case-insensitive lookup
 * that can span every account, and saveWithName uses it to add an address only when it is not yet
 * a VIP.
 */
package com.hihonor.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.emailcommon.provider.EmailContent;

/**
 * A VIP sender of an account: a row of the provider's VipMember table.
 */
public class VipMember extends EmailContent implements Parcelable {
    public static final Uri CONTENT_URI =
            Uri.parse(EmailContent.CONTENT_URI_BASE + "/vipmember");

    /** Account key that stands for all accounts at once. */
    public static final long ALL_ACCOUNTS = 1L << 60;

    private static final String ACCOUNT_KEY = "accountKey";
    private static final String EMAIL_ADDRESS = "emailAddress";
    private static final String DISPLAY_NAME = "displayName";

    /**
     * The column order here is the index order restore reads: 0 id, 1 account key, 2 address, 3
     * display name. Changing one requires changing the other.
     */
    public static final String[] CONTENT_PROJECTION = {"_id", ACCOUNT_KEY, EMAIL_ADDRESS,
            DISPLAY_NAME};

    public static final Parcelable.Creator<VipMember> CREATOR = new Parcelable.Creator<VipMember>() {
        @Override
        public VipMember createFromParcel(Parcel in) {
            // Reads two longs and then two strings, the order writeToParcel writes them. A
            // mismatch would assign values to the wrong fields.
            return new VipMember(in.readLong(), in.readLong(), in.readString(), in.readString());
        }

        @Override
        public VipMember[] newArray(int size) {
            return new VipMember[size];
        }
    };

    public long accountKey;
    public String emailAddress;
    public String displayName;

    public VipMember() {
        baseUri = CONTENT_URI;
    }

    public VipMember(long id, long accountKey, String emailAddress, String displayName) {
        this();
        this.id = id;
        this.accountKey = accountKey;
        this.emailAddress = emailAddress;
        this.displayName = displayName;
    }

    @Override
    public void restore(Cursor cursor) {
        baseUri = CONTENT_URI;
        id = cursor.getLong(0);
        accountKey = cursor.getLong(1);
        emailAddress = cursor.getString(2);
        displayName = cursor.getString(3);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ACCOUNT_KEY, accountKey);
        values.put(EMAIL_ADDRESS, emailAddress);
        values.put(DISPLAY_NAME, displayName);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(accountKey);
        dest.writeString(emailAddress);
        dest.writeString(displayName);
    }

    /**
     * The VIP with this address (ignoring case) in the account, or in any account when the key is
     * {@link #ALL_ACCOUNTS}; null when there is none.
     */
    public static VipMember findByAddress(Context context, long accountKey, String address) {
        if (context == null || address == null) {
            return null;
        }
        String selection = EMAIL_ADDRESS + "=? COLLATE NOCASE";
        String[] args = {address};
        // With ALL_ACCOUNTS (1L << 60), no account clause is added and the first match in any
        // account is returned. Otherwise the key is bound as a second argument.
        if (accountKey != ALL_ACCOUNTS) {
            selection += " AND " + ACCOUNT_KEY + "=?";
            args = new String[] {address, Long.toString(accountKey)};
        }
        Cursor c = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection,
                args, null);
        if (c == null) {
            return null;
        }
        try {
            // Only the first row is read and further matches are ignored. The finally block closes
            // the cursor on every path.
            if (!c.moveToFirst()) {
                return null;
            }
            VipMember member = new VipMember();
            member.restore(c);
            return member;
        } finally {
            c.close();
        }
    }

    /** Adds the address as a VIP of the account, unless it already is one. */
    public static Uri saveWithName(Context context, long accountKey, String address,
            String name) {
        // When the address is already a VIP of the account, this returns null and writes nothing.
        // With ALL_ACCOUNTS the check spans every account.
        if (findByAddress(context, accountKey, address) != null) {
            return null;
        }
        return new VipMember(NOT_SAVED, accountKey, address, name).save(context);
    }
}

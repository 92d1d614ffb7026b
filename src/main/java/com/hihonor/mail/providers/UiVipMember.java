/*
 * Stores and looks up VIP contacts as rows behind a content provider URI, and carries one such row
 * between components as a Parcelable. The static helpers lower-case each address before querying,
 * so stored addresses and lookups match regardless of case. saveUiVipMember relies on
 * getMembersCountByAccountId to enforce a size cap and on findUiVipMemberByAddress to reject
 * duplicates before it inserts. isVipContact and getAllEmailAddresses are read-only views over the
 * same table.
 */
package com.hihonor.mail.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * vip member
 */
public class UiVipMember implements Parcelable {
    private static final String TAG = "UiVipMember";

    /**
     * Row _id; together with the other fields below it mirrors one provider row.
     */
    private long id;

    private long accountKey;

    private String emailAddress;

    private String displayName;

    private Uri uri;

    private Uri notifyUri;

    /**
     * Provider URI shared by every query, insert and delete in this class.
     */
    public static final Uri contentUri = Uri.parse("content://com.android.email.provider/uivipmember");

    public static final ClassLoaderCreator<UiVipMember> CREATOR = new UiVipMemberCreator();

    /**
     * Columns requested by findUiVipMemberByAddress; the Cursor constructor reads each of these by
     * name, so a cursor built from a narrower projection cannot be passed to it.
     */
    static final String[] projection = new String[] {
            "_id",
            "accountKey",
            "emailAddress",
            "displayName",
            "uri",
            "notify_uri"
    };

    /**
     * UiVipMember
     * @param parcel parcel
     * @param classLoader classLoader
     */
    public UiVipMember(Parcel parcel, ClassLoader classLoader) {
        // Fields are read in exactly the order writeToParcel writes them; changing one side
        // without the other shifts every later value.
        this.id = parcel.readLong();
        this.accountKey = parcel.readLong();
        this.emailAddress = parcel.readString();
        this.displayName = parcel.readString();
        this.uri = parcel.readParcelable(null);
        this.notifyUri = parcel.readParcelable(null);
    }

    /**
     * UiVipMember
     * @param cursor cursor
     */
    public UiVipMember(Cursor cursor) {
        // The cursor must already be positioned on a row.
        this.id = cursor.getLong(cursor
                .getColumnIndex("_id"));
        this.accountKey = cursor.getLong(cursor
                .getColumnIndex("accountKey"));
        this.emailAddress = cursor.getString(cursor
                .getColumnIndex("emailAddress"));
        this.displayName = cursor.getString(cursor
                .getColumnIndex("displayName"));
        // A null or empty uri column is turned into an empty Uri rather than left null.
        this.uri = Utils.parseUriOrEmpty(cursor.getString(cursor.getColumnIndex("uri")));
        this.notifyUri = Utils.parseUriOrEmpty(cursor.getString(cursor
                .getColumnIndex("notify_uri")));
    }

    /**
     * saveUiVipMember
     * @param context context
     * @param address address
     * @param name name
     */
    public static Uri saveUiVipMember(final Context context, String address, String name) {
        if (context == null || TextUtils.isEmpty(address)) {
            LogUtils.w(TAG, "saveUiVipMember->param is null");
            return null;
        }
        // Lower-cased so the duplicate check below and later lookups match addresses stored by
        // this method.
        address = address.toLowerCase(Locale.ENGLISH);
        // All members saved here use this fixed account key, so this counts every member saved
        // through this method.
        int count = getMembersCountByAccountId(context, 1152921504606846976L);
        // Once 50 members exist, the user is told with a toast and nothing is inserted.
        if (count >= 50) {
            HnUtils.showShortToastFromRes(context, R.string.can_not_add_vip_over_100_toast);
            return null;
        }
        // Duplicates are checked by address alone, across every account key.
        UiVipMember vipMember = findUiVipMemberByAddress(context, address);
        if (vipMember != null) {
            LogUtils.w(TAG, "saveUiVipMember->vip member already has");
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put("accountKey", Long.valueOf(1152921504606846976L));
        cv.put("emailAddress", address);
        cv.put("displayName", name);
        LogUtils.d(TAG, "saveUiVipMember->vipmember insert, cv.size:" + cv.size());
        // Returns the new row's Uri from the provider; displayName may be null if the caller
        // passed none.
        return context.getContentResolver().insert(contentUri, cv);
    }

    /**
     * deleteUiVipMemberByAddress
     * @param context context
     * @param address address
     */
    public static int deleteUiVipMemberByAddress(final Context context, String address) {
        if (context == null || TextUtils.isEmpty(address)) {
            LogUtils.w(TAG, "deleteUiVipMemberByAddress->param is null");
            return 0;
        }
        // Lower-cased to match how saveUiVipMember stores addresses; the return value is the
        // number of rows removed, 0 if none matched.
        address = address.toLowerCase(Locale.ENGLISH);
        String where = "emailAddress = ?";
        LogUtils.d(TAG, "deleteUiVipMemberByAddress->uivipmember delete, address:" + HnUtils.maskEmailAddress(address));
        return context.getContentResolver().delete(contentUri, where, new String[]{address});
    }

    /**
     * getMembersCountByAccountId
     * @param context context
     * @param accountKey accountKey
     */
    public static int getMembersCountByAccountId(Context context, long accountKey) {
        // The local projection below shadows the static one; only _id is fetched because only the
        // row count is used.
        int count = 0;
        String selection = "accountKey=?";
        String[] projection = new String[] { "_id" };
        Cursor pic = context.getContentResolver().query(contentUri, projection, selection,
                new String[] { String.valueOf(accountKey) }, null);
        try {
            // A null cursor and an empty result both report 0; the finally block still closes a
            // non-null cursor.
            if (pic == null || pic.getCount() == 0) {
                LogUtils.w(TAG, "getMembersCountByAccountId->no count");
                return 0;
            }
            count = pic.getCount();
        } finally {
            if (pic != null) {
                pic.close();
            }
        }
        return count;
    }

    /**
     * findUiVipMemberByAddress
     * @param context context
     * @param address address
     */
    public static UiVipMember findUiVipMemberByAddress(final Context context, String address) {
        if (context == null || TextUtils.isEmpty(address)) {
            LogUtils.w(TAG, "findUiVipMemberByAddress->param is null");
            return null;
        }
        address = address.toLowerCase(Locale.ENGLISH);
        Cursor cursor = null;
        try {
            String selection = "emailAddress = ?";
            cursor = context.getContentResolver().query(contentUri, projection,
                    selection, new String[] { address }, null);
            // Only the first matching row is returned; null when nothing matches or the query
            // yields no cursor.
            if (cursor != null && cursor.moveToFirst()) {
                return new UiVipMember(cursor);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * getAllEmailAddresses
     * @param context context
     */
    public static List<String> getAllEmailAddresses(final Context context) {
        Cursor cursor = null;
        // Stays empty when context is null or the query returns no cursor, so callers never get
        // null.
        List<String>  list = new ArrayList<>();
        try {
            if (context != null) {
                cursor = context.getContentResolver().query(contentUri, new String[] {"emailAddress"}, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Column 0 is emailAddress, the only column requested above.
                        String str = cursor.getString(0);
                        list.add(str);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;

    }

    /**
     * isVipContact
     * @param context context
     * @param email email
     */
    public static boolean isVipContact(final Context context, final String email) {
        // A null context needs no check here because findUiVipMemberByAddress returns null for it,
        // making the result false.
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        UiVipMember vipMember = UiVipMember.findUiVipMemberByAddress(context, email);
        LogUtils.d(TAG, "addVipSetting->isVipContact->vipMember:" + vipMember);
        if (vipMember != null) {
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order.
        dest.writeLong(id);
        dest.writeLong(accountKey);
        dest.writeString(emailAddress);
        dest.writeString(displayName);
        dest.writeParcelable(uri, 0);
        dest.writeParcelable(notifyUri, 0);
    }

    public Uri getUri() {
        return uri;
    }

}

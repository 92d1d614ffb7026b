package com.android.mail.providers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.emailcommon.utility.ChatUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * A mail account as the screens see it: one row of the provider's "uiaccount" URIs, read by the
 * column names of {@link UIProvider#ACCOUNTS_PROJECTION}.
 */
public class Account implements Parcelable {
    private static final String TAG = "UiAccount";

    /** Id of the account that stands for all accounts together. */
    public static final long COMBINED_ACCOUNT_ID = 0x10000000L;

    /** Flag bit of a held account (its security policy needs the user's consent). */
    public static final int FLAGS_SECURITY_HOLD = 1 << 5;
    /** Flag bit of an account whose setup has not finished yet. */
    public static final int FLAGS_INCOMPLETE = 1 << 4;
    /** Sync status bit of an account whose folders have not been synced yet. */
    public static final int SYNC_STATUS_INITIAL_SYNC_NEEDED = 1 << 5;

    public final String name;
    public final String displayName;
    public final String senderName;
    public final String accountType;
    public final String type;
    public final String protocol;
    public final Uri uri;
    /** The same as {@link #uri}, under the name the eml viewer reads. */
    public final Uri accountUri;
    /** The provider id of the account, as {@link #getAccountId()} reads it from the uri. */
    public final long accountKey;
    public final Uri folderListUri;
    public final Uri fullFolderListUri;
    public final Uri settingsUri;
    public final int capabilities;
    public final int syncStatus;
    public final int flags;
    public final String mimeType;
    public final int color;
    public final Settings settings;
    /** Mail of both the IMAP/POP3 and the Exchange accounts syncs under the provider's authority. */
    public final String syncAuthority = EmailContent.AUTHORITY;

    /** The per account settings the screens read. */
    public static class Settings {
        public final Uri defaultInbox;
        public final int viewMode;

        Settings(Uri defaultInbox, int viewMode) {
            this.defaultInbox = defaultInbox;
            this.viewMode = viewMode;
        }
    }

    public Account(Cursor cursor) {
        name = string(cursor, "accountManagerName");
        displayName = string(cursor, "name");
        senderName = string(cursor, "senderName");
        accountType = string(cursor, "type");
        type = accountType;
        protocol = string(cursor, "protocol");
        uri = uri(string(cursor, "uri"));
        folderListUri = uri(string(cursor, "folderListUri"));
        fullFolderListUri = uri(string(cursor, "fullFolderListUri"));
        settingsUri = uri(string(cursor, "settingsIntentUri"));
        capabilities = integer(cursor, "capabilities");
        syncStatus = integer(cursor, "syncStatus");
        flags = integer(cursor, "flags");
        mimeType = string(cursor, "mimeType");
        color = integer(cursor, "color");
        settings = new Settings(uri(string(cursor, "defaultInbox")), integer(cursor, "viewMode"));
        accountUri = uri;
        accountKey = getAccountId();
    }

    private Account(JSONObject json) {
        name = json.optString("name", null);
        displayName = json.optString("displayName", null);
        senderName = json.optString("senderName", null);
        accountType = json.optString("accountType", null);
        type = accountType;
        protocol = json.optString("protocol", null);
        uri = uri(json.optString("uri", null));
        folderListUri = uri(json.optString("folderListUri", null));
        fullFolderListUri = uri(json.optString("fullFolderListUri", null));
        settingsUri = uri(json.optString("settingsUri", null));
        capabilities = json.optInt("capabilities");
        syncStatus = json.optInt("syncStatus");
        flags = json.optInt("flags");
        mimeType = json.optString("mimeType", null);
        color = json.optInt("color");
        settings = new Settings(uri(json.optString("defaultInbox", null)), json.optInt("viewMode"));
        accountUri = uri;
        accountKey = getAccountId();
    }

    static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    static int integer(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    static long longValue(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    static Uri uri(String value) {
        return TextUtils.isEmpty(value) ? Uri.EMPTY : Uri.parse(value);
    }

    /** Makes an account back from {@link #serialize()}; null when the text is not one. */
    public static Account newInstance(String serialized) {
        if (TextUtils.isEmpty(serialized)) {
            return null;
        }
        try {
            return new Account(new JSONObject(serialized));
        } catch (JSONException e) {
            LogUtils.w(TAG, "newInstance->bad account text: %s", e.getMessage());
            return null;
        }
    }

    public String serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("displayName", displayName);
            json.put("senderName", senderName);
            json.put("accountType", accountType);
            json.put("protocol", protocol);
            json.put("uri", uri.toString());
            json.put("folderListUri", folderListUri.toString());
            json.put("fullFolderListUri", fullFolderListUri.toString());
            json.put("settingsUri", settingsUri.toString());
            json.put("capabilities", capabilities);
            json.put("syncStatus", syncStatus);
            json.put("flags", flags);
            json.put("mimeType", mimeType);
            json.put("color", color);
            json.put("defaultInbox", settings.defaultInbox.toString());
            json.put("viewMode", settings.viewMode);
        } catch (JSONException e) {
            LogUtils.w(TAG, "serialize->%s", e.getMessage());
        }
        return json.toString();
    }

    /** The account as an intent extra: its serialized form. */
    public String toIntentExtra() {
        return serialize();
    }

    public String getEmailAddress() {
        return name;
    }

    public String getDisplayName() {
        return TextUtils.isEmpty(displayName) ? name : displayName;
    }

    public String getSenderName() {
        return senderName;
    }

    /**
     * The kind of account the management policies tell apart: true for an IMAP or POP3 account,
     * false for an Exchange one.
     */
    public boolean getType() {
        return isImapOrPop3Account();
    }

    /** All accounts of the provider, in its order. */
    public static Account[] getAccounts(Context context) {
        java.util.List<Account> accounts = new java.util.ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MailAppProvider.getAccountsUri(),
                UIProvider.ACCOUNTS_PROJECTION, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                accounts.add(new Account(cursor));
            }
        }
        return accounts.toArray(new Account[0]);
    }

    public String getProtocol() {
        return protocol;
    }

    public String getAccountName() {
        return name;
    }

    /** The provider id of this account, from the last segment of its uri; -1 when it has none. */
    public long getAccountId() {
        String segment = uri.getLastPathSegment();
        if (segment == null) {
            return -1L;
        }
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    public android.accounts.Account getAccountManagerAccount() {
        return new android.accounts.Account(name == null ? "" : name,
                accountType == null ? "" : accountType);
    }

    public boolean isCombinedAccount() {
        return getAccountId() == COMBINED_ACCOUNT_ID;
    }

    /** Whether the chat view can show this account's mail: a real account, where chat is supported. */
    public boolean isChatEnabled() {
        return !isVirtualAccount() && ChatUtils.isChatSupported();
    }

    public boolean isVirtualAccount() {
        return isCombinedAccount();
    }

    public boolean isAllAccounts() {
        return isCombinedAccount();
    }

    public boolean isCombined() {
        return isCombinedAccount();
    }

    public boolean isSecurityHold() {
        return (flags & FLAGS_SECURITY_HOLD) != 0;
    }

    public boolean needsSecurityUpdate() {
        return isSecurityHold();
    }

    public boolean isAccountInitializing() {
        return (flags & FLAGS_INCOMPLETE) != 0 || isAccountSyncRequired();
    }

    public boolean isAccountSyncRequired() {
        return (syncStatus & SYNC_STATUS_INITIAL_SYNC_NEEDED) != 0;
    }

    public boolean isPop3OrImap() {
        return "pop3".equals(protocol) || "imap".equals(protocol);
    }

    public boolean isImapOrPop3Account() {
        return isPop3OrImap();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Account)) {
            return false;
        }
        Account other = (Account) o;
        return Objects.equals(uri, other.uri) && Objects.equals(name, other.name)
                && flags == other.flags && syncStatus == other.syncStatus
                && Objects.equals(displayName, other.displayName)
                && Objects.equals(settings.defaultInbox, other.settings.defaultInbox);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri, name);
    }

    @Override
    public String toString() {
        return "Account{uri=" + uri + ", flags=" + flags + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelFlags) {
        dest.writeString(serialize());
    }

    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return newInstance(source.readString());
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}

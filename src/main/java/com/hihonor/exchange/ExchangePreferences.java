/*
 * Keeps Exchange settings in a single SharedPreferences file. It stores a protocol version string
 * per account under the key account_protocol_ followed by an id, plus a flag that records whether
 * stale mails were removed. One shared instance is created lazily. Every write uses commit, so the
 * value is written synchronously before the call returns.
 */
package com.hihonor.exchange;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ExchangePreferences {
    private static ExchangePreferences instance;

    private final SharedPreferences preferences;

    private ExchangePreferences(Context context) {
        preferences = context.getSharedPreferences("AndroidExchange.Main", 0);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore the
     * context they pass.
     */
    public static synchronized ExchangePreferences getInstance(Context context) {
        if (instance == null) {
            instance = new ExchangePreferences(context);
        }
        return instance;
    }

    private void removeAccountProtocol(long accountId) {
        String accountKey;
        StringBuilder sb = new StringBuilder();
        sb.append("account_protocol_");
        sb.append(accountId);
        accountKey = sb.toString();
        preferences.edit().remove(accountKey).commit();
    }

    public String getAccountProtocol(long accountId) {
        String accountKey = "account_protocol_" + accountId;
        // Returns an empty string when nothing is stored for the id.
        return preferences.getString(accountKey, "");
    }

    public boolean isRemovedStaleMails() {
        return preferences.getBoolean("isRemovedStaleMails", false);
    }

    public void putAccountProtocol(long accountId, String protocolVersion) {
        String accountKey = "account_protocol_" + accountId;
        preferences.edit().putString(accountKey, protocolVersion).commit();
    }

    public void updateAccountProtocol(long accountId, String oldEmailAddr, String protocolVersion) {
        // Example: id 7 with a non-empty old address stores the version under account_protocol_7
        // and removes the key built from the address's hashCode, which may be negative. A negative
        // id instead stores the version under that hash key, and with no address as well, nothing
        // is written.
        if (accountId >= 0L) {
            putAccountProtocol(accountId, protocolVersion);
            if (!TextUtils.isEmpty(oldEmailAddr)) {
                removeAccountProtocol(oldEmailAddr.hashCode());
            }
        } else if (!TextUtils.isEmpty(oldEmailAddr)) {
            putAccountProtocol(oldEmailAddr.hashCode(), protocolVersion);
        }
    }

    public void setRemovedStaleMails(boolean isRemoved) {
        preferences.edit().putBoolean("isRemovedStaleMails", isRemoved).commit();
    }
}

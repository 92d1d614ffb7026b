/*
 * Identifies a cached notification by account and folder and is the key of NotificationMap's maps.
 * Equality compares the AccountManager account and the folder. hashCode XORs the hashes of the
 * same two values, so equal keys hash alike. toString masks both names for logging.
 */
package com.android.mail.utils;

import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.hihonor.emailcommon.utility.HnUtils;

class NotificationUtils$NotificationKey {
    public final Account account;
    public final Folder folder;

    public NotificationUtils$NotificationKey(final Account account, final Folder folder) {
        this.account = account;
        this.folder = folder;
    }

    @Override
    public boolean equals(Object obj) {
        // null and objects of other types are never equal to a key.
        if (!(obj instanceof NotificationUtils$NotificationKey)) {
            return false;
        }
        NotificationUtils$NotificationKey other = (NotificationUtils$NotificationKey) obj;
        return account.getAccountManagerAccount().equals(other.account.getAccountManagerAccount())
                && folder.equals(other.folder);
    }

    @Override
    public int hashCode() {
        int hashCode = account.getAccountManagerAccount().hashCode();
        hashCode ^= folder.hashCode();
        return hashCode;
    }

    @Override
    public String toString() {
        return HnUtils.maskEmailAddress(account.getDisplayName()) + " "
                + HnUtils.maskEmailAddress(folder.name);
    }
}

/*
 * Keeps an in-memory, per-account index of mailbox summaries, keyed by account id and then by
 * mailbox id, guarded by this object's monitor. Accounts are registered with putAccountCache,
 * which must come before putMailboxCache for that account, since mailboxes for an unknown account
 * are silently dropped. Lookups, removals and id listings walk the two levels of LongSparseArray
 * under the same lock, and createMailboxCache builds entries from Mailbox rows, choosing the
 * message URI by whether the account's protocol syncs.
 */
package com.android.email.provider;

import android.content.Context;
import android.net.Uri;
import android.util.LongSparseArray;

import com.android.baseutils.LogUtils;
import com.android.email.service.EmailServiceUtils;
import com.android.email.service.EmailServiceUtils.EmailServiceInfo;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.emailcommon.providers.AccountCache;
import com.hihonor.emailcommon.providers.MailboxCache;

import java.util.ArrayList;
import java.util.List;

public class CacheArray {
    /**
     * Outer map from account id to its cache; each AccountCache's mailboxes map is keyed by
     * mailbox id, and every method here dereferences it, so it must be non-null.
     */
    private LongSparseArray<AccountCache> accountCaches = new LongSparseArray<>();

    static final String[] projection = new String[] {
        "_id", "displayName", "serverId", "accountKey",
        "type", "visibility", "sortOrder"
    };

    /**
     * Scans the account's mailboxes in ascending key order and returns the first with the given
     * type, so if mailboxes 7 and 3 both have type 5, mailbox 3 is returned; null for an unknown
     * account or no match.
     */
    public MailboxCache getMailboxCache(long accountId, int mailboxType) {
        synchronized (this) {
            AccountCache accountCache = accountCaches.get(accountId);
            if (accountCache != null) {
                int count = accountCache.mailboxes.size();
                for (int i = 0; i < count; i++) {
                    MailboxCache mailboxCache = accountCache.mailboxes.valueAt(i);
                    if (mailboxCache.type == mailboxType) {
                        LogUtils.d("CacheMap", "getMailboxCache(accountId,type)->success:");
                        return mailboxCache;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Mailbox ids are searched across all accounts and the first account holding the id wins; null
     * when no account has it.
     */
    public MailboxCache getMailboxCache(long mailboxId) {
        synchronized (this) {
            MailboxCache mailboxCache = null;
            int count = accountCaches.size();
            for (int i = 0; i < count; i++) {
                AccountCache accountCache = accountCaches.valueAt(i);
                mailboxCache = accountCache.mailboxes.get(mailboxId);
                if (mailboxCache != null) {
                    break;
                }
            }
            return mailboxCache;
        }
    }

    public AccountCache getAccountCache(long accountId) {
        synchronized (this) {
            return accountCaches.get(accountId);
        }
    }

    /**
     * The AccountCache is built outside the lock; the passed array is stored as is, so later
     * putMailboxCache and clear calls change the caller's array too, and an existing entry for the
     * id is replaced.
     */
    public void putAccountCache(long accountId, String emailAddress, int syncInterval,
                         String accountHMNumber, LongSparseArray<MailboxCache> longSparseArray) {
        AccountCache accountCache = new AccountCache(accountId, emailAddress, syncInterval,
                accountHMNumber);
        synchronized (this) {
            accountCache.mailboxes = longSparseArray;
            accountCaches.put(accountId, accountCache);
            LogUtils.d("CacheMap", "putAccountCache->put accountId:" + accountId);
        }
    }

    public void putMailboxCache(long accountId, MailboxCache mailboxCache) {
        LogUtils.d("CacheMap", "putMailboxCache->start");
        synchronized (this) {
            AccountCache accountCache = accountCaches.get(accountId);
            if (accountCache != null) {
                // Adding a mailbox whose id is already present replaces the old entry.
                accountCache.mailboxes.put(mailboxCache.id, mailboxCache);
                LogUtils.d("CacheMap", "putMailboxCache->end");
            }
        }
    }

    /**
     * The id arrives as text; a non-numeric value such as "abc" is only logged and leaves the
     * cache unchanged.
     */
    public void removeAccount(String accountId) {
        LogUtils.d("CacheMap", "removeAccount");
        try {
            long id = Long.parseLong(accountId);
            synchronized (this) {
                accountCaches.remove(id);
            }
        } catch (NumberFormatException e) {
            LogUtils.w("CacheMap", "removeAccount->accountIdStr = " + accountId, e);
        }
    }

    /**
     * Returns a fresh list copied under the lock, in ascending account id order.
     */
    public List<Long> getAccountIds() {
        List<Long> accountIds = new ArrayList();
        synchronized (this) {
            int count = accountCaches.size();
            for (int i = 0; i < count; i++) {
                accountIds.add(accountCaches.keyAt(i));
            }
        }
        return accountIds;
    }

    /**
     * Holding the lock across the whole loop gives one consistent snapshot; the nested
     * getAccountIds and getMailboxCache calls re-enter the same monitor, which Java allows.
     */
    public List<Long> getAllInboxMailboxIds() {
        List<Long> mailboxIds = new ArrayList();
        synchronized (this) {
            List<Long> accountIds = getAccountIds();
            for (Long accountId : accountIds) {
                // Looks up type 0 in each account; accounts without such a mailbox are logged and
                // skipped, so the list can be shorter than the account count.
                MailboxCache mailboxCache = getMailboxCache(accountId, 0);
                if (mailboxCache == null) {
                    LogUtils.w("CacheMap", "getAllInboxMailboxIds->CacheArray.getMailboxCache is null");
                } else {
                    mailboxIds.add(mailboxCache.id);
                }
            }
        }
        return mailboxIds;
    }

    public void removeMailbox(String mailboxId) {
        LogUtils.d("CacheMap", "removeMailbox mailboxIdStr = " + mailboxId);
        try {
            long mailboxIdUnbox = Long.parseLong(mailboxId);
            synchronized (this) {
                int count = accountCaches.size();
                for (int i = 0; i < count; i++) {
                    // Deletes only from the first account that has this mailbox id, then stops.
                    MailboxCache mailboxCache =
                            accountCaches.valueAt(i).mailboxes.get(mailboxIdUnbox);
                    if (mailboxCache != null) {
                        accountCaches.valueAt(i).mailboxes.delete(mailboxIdUnbox);
                        break;
                    }
                }
            }
        } catch (NumberFormatException e) {
            LogUtils.w("CacheMap", "removeMailbox->mailboxIdStr = " + mailboxId, e);
        }
    }

    public List<Long> getMailboxIds(long accountId) {
        List<Long> mailboxIdArray = new ArrayList();
        synchronized (this) {
            AccountCache accountCache = accountCaches.get(accountId);
            if (accountCache != null) {
                int count = accountCache.mailboxes.size();
                for (int i = 0; i < count; i++) {
                    mailboxIdArray.add(accountCache.mailboxes.valueAt(i).id);
                }
            }
        }
        return mailboxIdArray;
    }

    public void clear() {
        LogUtils.d("CacheMap", "clear all");
        // Each account's mailbox array is emptied before the accounts are dropped, so arrays still
        // held elsewhere, such as one passed to putAccountCache, end up empty as well.
        synchronized (this) {
            clearMailboxCaches();
            accountCaches.clear();
        }
    }

    /**
     * Callers must already hold the lock on this object.
     */
    private void clearMailboxCaches() {
        int count = accountCaches.size();
        for (int i = 0; i < count; i++) {
            accountCaches.valueAt(i).mailboxes.clear();
        }
    }

    /**
     * The str argument is the account's protocol, used to look up its service info.
     */
    public static MailboxCache createMailboxCache(Context context, String str, Mailbox mailbox) {
        Uri messageContentType = isSyncSupported(context, mailbox.type, str)
                ? EmailContent.Message.SYNCED_CONTENT_URI
                : EmailContent.Message.LOCAL_CONTENT_URI;
        return new MailboxCache(mailbox.id, mailbox.accountKey, mailbox.type, mailbox.displayName,
                mailbox.serverId, messageContentType, mailbox.sortOrder, mailbox.visibility);
    }

    private static boolean isSyncSupported(
                Context context, int mailboxType, String protocol) {
        // Mailbox types 3, 4 and 8 are never treated as synced
        if (mailboxType == 3 || mailboxType == 4 || mailboxType == 8) {
            return false;
        }
        // A protocol with no service info counts as not synced, so its mailboxes get the local
        // message URI.
        EmailServiceInfo serviceInfo = EmailServiceUtils.getServiceInfo(context, protocol);
        return serviceInfo != null && serviceInfo.syncSupported;
    }

    /**
     * Leaves every account registered but with no mailboxes.
     */
    public void clearMailboxes() {
        LogUtils.d("CacheMap", "clearMailbox");
        synchronized (this) {
            clearMailboxCaches();
        }
    }
}

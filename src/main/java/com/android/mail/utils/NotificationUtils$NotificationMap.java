/*
 * Keeps, for each account and folder key, the last known unread and unseen counts and the server
 * ids of the newest mail. It persists them as a string set in MailPrefs, so notifications can be
 * resent after the process restarts. Each entry is written as five space-separated fields: account
 * URI, folder URI, unread count, unseen count, and server ids joined with "/". loadFromPrefs
 * reverses this by re-querying the account and folder rows by URI and skips any entry whose row no
 * longer exists. Counts and server ids live in two separate concurrent maps, and only the counts
 * map decides which keys exist.
 */
package com.android.mail.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.android.baseutils.LogUtils;
import com.android.mail.preferences.MailPrefs;
import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.android.mail.providers.UIProvider;
import com.google.common.collect.Sets;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.ArrayList;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

final class NotificationUtils$NotificationMap {
    // <num_unread, num_unseen>
    private final ConcurrentMap<NotificationUtils$NotificationKey, Pair<Integer, Integer>> notificationStates =
            new ConcurrentHashMap<NotificationUtils$NotificationKey, Pair<Integer, Integer>>();

    /**
     * Server ids per key. put replaces them only when a non-null list is given, and neither clear
     * nor remove touches this map, so ids from an earlier entry can still be returned for a key.
     */
    private final ConcurrentHashMap<NotificationUtils$NotificationKey, ArrayList<String>> serverIdsByKey =
            new ConcurrentHashMap<NotificationUtils$NotificationKey, ArrayList<String>>();

    /**
     * Returns the account built from the first row. It returns empty when the URI is null or no
     * row comes back, and the cursor is closed on every path.
     */
    private static Optional<Account> getAccountByUri(Context context, Uri accountUri) {
        if (accountUri == null) {
            LogUtils.w("NotifUtils", "getAccountByUri: uri is null");
            return Optional.empty();
        }

        Cursor accountCursor = null;
        try {
            accountCursor = context.getContentResolver().query(accountUri,
                    UIProvider.ACCOUNTS_PROJECTION, null, null, null);

            if (accountCursor != null && accountCursor.moveToFirst()) {
                return Optional.of(new Account(accountCursor));
            }
        } finally {
            if (accountCursor != null) {
                accountCursor.close();
            }
        }
        return Optional.empty();
    }

    /**
     * Same pattern as getAccountByUri, for folder rows.
     */
    private static Optional<Folder> getFolderByUri(final Context context,
            final Uri folderUri) {
        if (folderUri == null) {
            LogUtils.w("NotifUtils", "getFolderByUri: uri is null");
            return Optional.empty();
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(folderUri,
                    UIProvider.FOLDERS_PROJECTION, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                return Optional.of(new Folder(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return Optional.empty();
    }

    /**
     * Only the counts are cleared; the server id map keeps its entries.
     */
    public void clear() {
        notificationStates.clear();
    }

    /**
     * Returns null when no ids were ever stored for the key.
     */
    public ArrayList<String> getServerIds(NotificationUtils$NotificationKey key) {
        return serverIdsByKey.get(key);
    }

    public Integer getUnreadCount(NotificationUtils$NotificationKey key) {
        Pair<Integer, Integer> counts = notificationStates.get(key);
        return counts == null ? null : counts.first;
    }

    /**
     * Returns the last known unseen count for a given key
     *
     * @param key the notification key to search with
     * @return null if not present in the cache, else an integer for the unseen count
     */
    public Integer getUnseenCount(NotificationUtils$NotificationKey key) {
        Pair<Integer, Integer> counts = notificationStates.get(key);
        return counts == null ? null : counts.second;
    }

    /**
     * A live view of the concurrent map's keys. Iterating it while other threads put or remove
     * entries does not throw ConcurrentModificationException.
     */
    public Set<NotificationUtils$NotificationKey> getKeys() {
        return notificationStates.keySet();
    }

    /**
     * Load the cached notification states from the preferences.
     *
     * @param context The application context of this module.
     */
    public synchronized void loadFromPrefs(Context context) {
        if (context == null) {
            LogUtils.w("NotifUtils", "context is null");
            return;
        }
        Set<String> notificationSet = MailPrefs.getInstance(context)
                .getCacheActiveNotificationSet();
        if (notificationSet == null || notificationSet.isEmpty()) {
            LogUtils.w("NotifUtils", "notificationSet is empty");
            return;
        }
        Account account = null;

        Folder folder = null;

        for (String notification : notificationSet) {

            String[] split = TextUtils.split(notification, " ");
            // Entries without exactly five fields are ignored. TextUtils.split keeps trailing
            // empty strings, so an entry with no server ids still has five fields.
            if (split.length != 5) {
                continue;
            }
            Optional<Account> optAccount = getAccountByUri(context, Uri.parse(split[0]));
            if (optAccount.isPresent()) {
                account = optAccount.get();
            } else {
                continue;
            }
            Optional<Folder> optFolder = getFolderByUri(context, Uri.parse(split[1]));
            if (optFolder.isPresent()) {
                folder = optFolder.get();
            } else {
                continue;
            }

            NotificationUtils$NotificationKey key = new NotificationUtils$NotificationKey(account, folder);
            // Counts that fail to parse become 0.
            Integer unreadCount = HnUtils.parseIntOrDefault(split[2], 0);
            Integer unseenCount = HnUtils.parseIntOrDefault(split[3], 0);

            // An empty fifth field gives one empty string from String.split, so the list then
            // holds a single empty id.
            String[] strServerIds = split[4].split("/");
            ArrayList<String> serverIds = new ArrayList<String>();
            for (int j = 0; j < strServerIds.length; j++) {
                serverIds.add(j, strServerIds[j]);
            }

            // Loaded entries are added on top of what is already in memory, and a key already
            // present is overwritten.
            put(key, unreadCount, unseenCount, serverIds);
        }
    }

    /**
     * Stores both counts as one Pair. A null serverIds leaves any ids already stored for the key
     * in place.
     */
    public void put(NotificationUtils$NotificationKey key, int unreadCount, int unseenCount,
            ArrayList<String> serverIds) {
        Pair<Integer, Integer> counts = new Pair<Integer, Integer>(
                unreadCount, unseenCount);
        notificationStates.put(key, counts);

        if (serverIds != null) {
            serverIdsByKey.put(key, serverIds);
        }
    }

    /**
     * Removes only the counts. The returned Pair is null when the key was absent.
     */
    public Pair<Integer, Integer> remove(NotificationUtils$NotificationKey key) {
        return notificationStates.remove(key);
    }

    /**
     * Rebuilds the whole set from the current keys and replaces the stored set, so keys removed
     * from the map also disappear from the preferences. It is synchronized with loadFromPrefs, so
     * a save and a load on the same map cannot interleave.
     */
    public synchronized void saveToPrefs(Context context) {
        Set<String> notificationSet = Sets.newHashSet();

        Set<NotificationUtils$NotificationKey> keys = getKeys();
        for (NotificationUtils$NotificationKey key : keys) {
            Integer unreadCount = getUnreadCount(key);
            Integer unseenCount = getUnseenCount(key);
            StringBuffer stringServerIds = new StringBuffer();
            // A key removed by another thread between getKeys and these lookups yields null counts
            // and is skipped.
            if (unreadCount == null || unseenCount == null) {
                continue;
            }
            ArrayList<String> serverIds = getServerIds(key);
            if (serverIds != null) {
                // Joins the ids with "/" and no trailing separator; for example [a, b, c] becomes
                // "a/b/c". No ids gives an empty fifth field.
                int size = serverIds.size();
                for (int i = 0; i < size; i++) {
                    if (i == serverIds.size() - 1) {
                        stringServerIds.append(serverIds.get(i));
                    } else {
                        stringServerIds.append(serverIds.get(i));
                        stringServerIds.append("/");
                    }
                }
            }
            String[] notificationArray = new String[] {
                    key.account.uri.toString(),
                    key.folder.folderUri.fullUri.toString(),
                    unreadCount.toString(), unseenCount.toString(), stringServerIds.toString()
            };
            String notification = TextUtils.join(" ", notificationArray);
            notificationSet.add(notification);
        }
        MailPrefs.getInstance(context).setCacheActiveNotificationSet(notificationSet);
    }
}

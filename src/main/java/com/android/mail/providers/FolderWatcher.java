/*
 * Tracks the default inbox of each given account: each inbox uri gets a ContentObserver, every
 * change reloads that folder row on one shared background thread, and the result is applied on the
 * main looper, stored by uri and followed by notifyDataSetChanged on the adapter.
 * updateAccountList starts and stops watches, and getUnreadCount reads whatever has been loaded.
 */
package com.android.mail.providers;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.android.baseutils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the inbox of every account loaded, so that the account list can show each account's
 * unread count; the adapter is told whenever one of them changes.
 */
public class FolderWatcher {
    private static final String TAG = "FolderWatcher";
    /**
     * One daemon thread shared by every watcher runs loads one at a time in submission order, and
     * does not keep the process alive.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private final Activity activity;
    private final BaseAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * observers holds every watched uri; inboxes holds only those whose last load returned a row.
     */
    private final Map<Uri, Folder> inboxes = new HashMap<>();
    private final Map<Uri, ContentObserver> observers = new HashMap<>();

    public FolderWatcher(Activity activity, BaseAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    /** Follows the inboxes of these accounts, and stops following those of all others. */
    public void updateAccountList(Account[] accounts) {
        if (activity == null || accounts == null) {
            return;
        }
        Map<Uri, Boolean> wanted = new HashMap<>();
        for (Account account : accounts) {
            Uri inbox = account.settings.defaultInbox;
            // Accounts with no inbox are skipped, and an inbox listed twice is watched once.
            if (inbox == null || Uri.EMPTY.equals(inbox)) {
                continue;
            }
            wanted.put(inbox, Boolean.TRUE);
            if (!observers.containsKey(inbox)) {
                startWatching(inbox);
            }
        }
        // Iterates over a copy of the keys because entries are removed inside the loop.
        for (Uri inbox : observers.keySet().toArray(new Uri[0])) {
            if (!wanted.containsKey(inbox)) {
                activity.getContentResolver().unregisterContentObserver(observers.remove(inbox));
                inboxes.remove(inbox);
            }
        }
    }

    private void startWatching(final Uri inbox) {
        ContentObserver observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                load(inbox);
            }
        };
        observers.put(inbox, observer);
        activity.getContentResolver().registerContentObserver(inbox, false, observer);
        // Loads at once, so a count appears without waiting for the first change.
        load(inbox);
    }

    private void load(final Uri inbox) {
        LOADER.execute(() -> {
            Folder folder = null;
            try (Cursor cursor = activity.getContentResolver().query(inbox,
                    UIProvider.FOLDERS_PROJECTION, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    folder = new Folder(cursor);
                }
            } catch (RuntimeException e) {
                LogUtils.w(TAG, "load->%s", e.getMessage());
            }
            final Folder loaded = folder;
            handler.post(() -> {
                // Drops the result when updateAccountList stopped watching this uri while the load
                // ran.
                if (!observers.containsKey(inbox)) {
                    return;
                }
                if (loaded == null) {
                    inboxes.remove(inbox);
                } else {
                    inboxes.put(inbox, loaded);
                }
                adapter.notifyDataSetChanged();
            });
        });
    }

    /** The loaded inbox of the account, or null while it is not loaded. */
    public Folder getAccountFolder(Account account) {
        return account == null ? null : inboxes.get(account.settings.defaultInbox);
    }

    public int getUnreadCount(Account account) {
        Folder inbox = getAccountFolder(account);
        // Also 0 while the first load is still running.
        return inbox == null ? 0 : inbox.unreadCount;
    }
}

/*
 * Runs FolderSync for an account: buildRequestEntity sends the account's folder sync key, and
 * parseResponse hands the answer to FolderSyncParser. Three static per-account flag sets, shared
 * by all instances, hold requests made from outside a run. The reset flag is consumed by the next
 * request built for that account, and a parsed response clears the calendar sub-folder flag.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.FolderSyncParser;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.Tags;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Syncs the folder hierarchy of an account with the FolderSync command.
 */
public class EasFolderSync extends EasOperation {
    private static final String TAG = "EasFolderSync";

    /** Accounts whose calendar sub-folders are to be synced again. */
    private static final Set<Long> CALENDAR_SUB_FOLDER_SYNC = Collections.synchronizedSet(new HashSet<>());
    /** Accounts that are restoring their folders after an invalid sync key. */
    private static final Set<Long> RESTORE_FROM_INVALID_KEY = Collections.synchronizedSet(new HashSet<>());
    /** Accounts whose next folder sync starts again from key "0". */
    private static final Set<Long> RESET_FOLDER_SYNC = Collections.synchronizedSet(new HashSet<>());

    /**
     * In the shown code this is only logged in buildRequestEntity; the request sent is the same
     * either way.
     */
    private boolean initialSync;

    public EasFolderSync(Context context, Account account) {
        super(context, account);
    }

    /**
     * Adding or removing an id twice has no further effect, so flags are on or off, never counted.
     */
    private static void setFlag(Set<Long> set, long accountId, boolean value) {
        if (value) {
            set.add(accountId);
        } else {
            set.remove(accountId);
        }
    }

    public static void setCalendarSubFolderSync(long accountId, boolean value) {
        setFlag(CALENDAR_SUB_FOLDER_SYNC, accountId, value);
    }

    public static boolean isRestoreFromInvalidKey(long accountId) {
        return RESTORE_FROM_INVALID_KEY.contains(accountId);
    }

    public static void setRestoreFromInvalidKey(long accountId, boolean value) {
        setFlag(RESTORE_FROM_INVALID_KEY, accountId, value);
    }

    public static void resetFolderSync(long accountId, boolean value) {
        setFlag(RESET_FOLDER_SYNC, accountId, value);
    }

    public void setIsInitialSync(boolean value) {
        initialSync = value;
    }

    @Override
    protected String getCommand() {
        return "FolderSync";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        // remove returns true only when the flag was set, so the reset applies once: the key on
        // the account object becomes "0" and the flag is gone for later requests.
        if (RESET_FOLDER_SYNC.remove(account.id)) {
            account.syncKey = "0";
        }
        // A null key is sent as "0", the key that starts the folder hierarchy sync from the
        // beginning.
        final String syncKey = account.syncKey == null ? "0" : account.syncKey;
        LogUtils.i(TAG, "buildRequestEntity -> syncKey %s, initialSync %b", syncKey, initialSync);
        final Serializer s = new Serializer();
        s.start(Tags.FOLDER_FOLDER_SYNC).data(Tags.FOLDER_SYNC_KEY, syncKey).end().done();
        return createByteEntity(s);
    }

    @Override
    protected int parseResponse(EasResponse response) throws IOException, CommandStatusException {
        final InputStream in = response.getInputStream();
        // An empty response counts as success and is not parsed.
        if (in == null || response.isEmpty()) {
            return RESULT_OK;
        }
        try {
            new FolderSyncParser(context, context.getContentResolver(), in, account, false)
                    .parseSyncResponse();
        } catch (Parser.EmptyStreamException e) {
            // An empty stream is logged but still counts as success below.
            LogUtils.w(TAG, "empty FolderSync response");
        }
        // Cleared after any parse that did not throw, also when the flag was never set.
        setCalendarSubFolderSync(account.id, false);
        return RESULT_OK;
    }
}

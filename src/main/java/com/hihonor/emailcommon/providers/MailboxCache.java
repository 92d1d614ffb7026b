package com.hihonor.emailcommon.providers;

import android.net.Uri;

/**
 * The fields of a mailbox that the provider keeps in memory, under its {@link AccountCache}.
 */
public class MailboxCache {
    public final long id;
    public final long accountKey;
    public final int type;
    public final String displayName;
    public final String serverId;
    /** Where the mailbox's messages are queried: the synced or the local message table. */
    public final Uri messageContentUri;
    public final int sortOrder;
    public final int visibility;

    public MailboxCache(long id, long accountKey, int type, String displayName, String serverId,
            Uri messageContentUri, int sortOrder, int visibility) {
        this.id = id;
        this.accountKey = accountKey;
        this.type = type;
        this.displayName = displayName;
        this.serverId = serverId;
        this.messageContentUri = messageContentUri;
        this.sortOrder = sortOrder;
        this.visibility = visibility;
    }
}

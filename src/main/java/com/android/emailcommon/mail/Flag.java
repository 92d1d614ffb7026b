package com.android.emailcommon.mail;

/**
 * Flags a server keeps for a message.
 */
public enum Flag {
    DELETED,
    SEEN,
    ANSWERED,
    FLAGGED,
    DRAFT,
    RECENT
}

package com.android.emailcommon;

import android.content.Context;

import com.android.emailcommon.provider.Account;

/**
 * Tags for TrafficStats.setThreadStatsTag, so the network use of the app can be told apart by
 * account and by kind of work: the low 16 bits hold the account id, the bits above the kind.
 */
public final class TrafficFlags {
    private static final int ACCOUNT_MASK = 0x0000FFFF;
    private static final int DATA_EMAIL = 0x00010000;
    private static final int REASON_SYNC = 0x00100000;
    private static final int REASON_ATTACHMENT = 0x00200000;
    private static final int REASON_PRECACHE = 0x00400000;

    private TrafficFlags() {
    }

    private static int getAccountFlags(Account account) {
        return DATA_EMAIL | (int) (account.id & ACCOUNT_MASK);
    }

    public static int getSyncTrafficFlags(Context context, Account account) {
        return getAccountFlags(account) | REASON_SYNC;
    }

    public static int getAttachmentTrafficFlags(Context context, Account account) {
        return getAccountFlags(account) | REASON_ATTACHMENT;
    }

    public static int getPrecacheTrafficFlags(Context context, Account account) {
        return getAccountFlags(account) | REASON_PRECACHE;
    }
}

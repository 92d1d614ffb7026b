/*
 * Default IMAP hook that returns the requested sync size unchanged, ignoring context and account.
 */
package com.android.email.service;

import android.content.Context;

import com.android.emailcommon.provider.Account;

public class HnCustImapService {

    public int changeSyncSize(Context context, Account account, int syncSize) {
        return syncSize;
    }

}

/*
 * Keeps an account's email address, type and display name, fixed at construction, while the public
 * mailboxes field stays reassignable and holds MailboxCache entries under primitive long keys.
 */
package com.hihonor.emailcommon.providers;

import android.util.LongSparseArray;

/**
 * Account指定字段的缓存类。
 */
public class AccountCache {
    public final String emailAddress;
    public final int accountType;
    public final String displayName;

    // 模拟HashMap<mailbox.id, MailboxCache> Cache结构
    // 使用LongSparseArray，解决自动装箱问题
    public LongSparseArray<MailboxCache> mailboxes = new LongSparseArray<MailboxCache>();

    public AccountCache(long id, String emailAddress, int accountType, String displayName) {
        this.emailAddress  = emailAddress;
        this.accountType   = accountType;
        this.displayName   = displayName;
    }
}

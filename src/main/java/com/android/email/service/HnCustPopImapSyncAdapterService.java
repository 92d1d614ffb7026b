/*
 * The default shouldStopSync always answers false, so sync is never stopped unless a subclass
 * overrides it.
 */
package com.android.email.service;

import android.content.Context;
import android.os.Bundle;

import com.android.emailcommon.provider.Account;

/**
 * Stub。实现类重载相关方法
 */
public class HnCustPopImapSyncAdapterService {
    /**
     * 判断同步是否需要终止
     */
    public boolean shouldStopSync(Context context, Bundle extras, Account candidate) {
        return false;
    }
}

/*
 * No-op implementation: resolveRecipients ignores its arguments and asBinder returns null, so this
 * object is not backed by a Binder.
 */
package com.android.exchange.service;

import android.os.IBinder;

public class IResolveRecipientService$Default implements IResolveRecipientService
{
    @Override
    public void resolveRecipients(final String account, final String[] to, final String userName, final String cookie) {
    }
    
    @Override
    public IBinder asBinder() {
        return null;
    }
}

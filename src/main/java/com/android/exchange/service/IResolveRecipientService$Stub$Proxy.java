/*
 * Client-side implementation of IResolveRecipientService whose asBinder hands back the binder kept
 * in mRemote.
 */
package com.android.exchange.service;

import android.os.IBinder;

class IResolveRecipientService$Stub$Proxy implements IResolveRecipientService
{
    private IBinder mRemote;
    
    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }
    
    @Override
    public void resolveRecipients(final String account, final String[] array, final String s, final String s2) {
    }
}

/*
 * No-op implementation: operateNotePadFolder does nothing and asBinder returns null, so no Binder
 * backs it.
 */
package com.android.exchange.service;

import android.os.IBinder;

public class INotePadFolderOperate$Default implements INotePadFolderOperate
{
    @Override
    public void operateNotePadFolder(final String operat, final String accountNumber) {
    }
    
    @Override
    public IBinder asBinder() {
        return null;
    }
}

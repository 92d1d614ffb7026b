/*
 * Binder interface with one call, operateNotePadFolder, taking two strings and possibly throwing
 * RemoteException.
 */
package com.android.exchange.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface INotePadFolderOperate extends IInterface {
    void operateNotePadFolder(String operat, String accountNumber) throws RemoteException;
}

/*
 * Binder-callable interface with two event callbacks; the Stub dispatches incoming calls to it and
 * the Proxy forwards calls across processes.
 */
package com.hihonor.searchservice;

import android.os.IInterface;
import android.os.RemoteException;

import com.hihonor.searchservice.model.FileOperationEvent;
import com.hihonor.searchservice.model.NotifyEvent;

public interface INotifyService extends IInterface {
    void onFileOperation(FileOperationEvent fileOpEvent) throws RemoteException;

    void onNotifyEvent(NotifyEvent event) throws RemoteException;
}

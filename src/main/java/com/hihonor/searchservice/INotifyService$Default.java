/*
 * No-op INotifyService where both event callbacks ignore their argument, so callers can use it
 * wherever an INotifyService is needed without a remote side.
 */
package com.hihonor.searchservice;

import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.searchservice.model.FileOperationEvent;
import com.hihonor.searchservice.model.NotifyEvent;

public class INotifyService$Default implements INotifyService {
        @Override
        public void onFileOperation(FileOperationEvent fileOpEvent) throws RemoteException {

        }

        @Override
        public void onNotifyEvent(NotifyEvent event) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

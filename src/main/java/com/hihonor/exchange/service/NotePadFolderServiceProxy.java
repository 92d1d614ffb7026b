/*
 * A client-side proxy for the notepad folder service. deleteFolderOnce builds a fresh proxy for
 * the service intent named NOTEPAD_FOLDER and sends one operateNotePadFolder call through it. That
 * call queues a task with the ServiceProxy base class. bindService turns the binder it receives
 * into the remote interface the task calls.
 */
package com.hihonor.exchange.service;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.service.ServiceProxy;
import com.android.exchange.service.INotePadFolderOperate;
import com.android.exchange.service.INotePadFolderOperate$Stub;
import com.hihonor.emailcommon.utility.HnUtils;

public class NotePadFolderServiceProxy extends ServiceProxy implements INotePadFolderOperate {

    /**
     * This stays null until bindService runs; the queued task dereferences it.
     */
    INotePadFolderOperate remoteService = null;

    private NotePadFolderServiceProxy(Context _context) {
        super(_context, ServiceProxy.getServiceIntent(_context, "NOTEPAD_FOLDER"));
    }

    /**
     * Asks the notepad folder service to delete the folder of the given account and type.
     */
    public static void deleteFolderOnce(final Context _context, final String address, final String
            type) {
        // If any argument is null, the method only logs a warning, so callers get no error for a
        // skipped request.
        if(_context != null && address != null && type != null) {
            try {
                new NotePadFolderServiceProxy(_context).operateNotePadFolder(address, type);
            } catch (RemoteException re) {
                // A remote failure surfaces as an unchecked exception, so callers need no throws
                // clause.
                throw new IllegalStateException("NotePadFolderServiceProxy transaction failed");
            }
        } else {
            LogUtils.w("NotePadFolderServiceProxy", "para is invalid.");
        }
    }

    @Override
    public void operateNotePadFolder(String addr, String type) throws RemoteException {
        executeTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                // The address is masked before logging, while the type is logged as it is.
                LogUtils.i("NotePadFolderServiceProxy", "deleteAccountFolder addr=" + HnUtils.maskEmailAddress(addr) + ", type=" + type);
                remoteService.operateNotePadFolder(addr, type);
            }
        }, "deleteAccountFolder");
    }

    @Override
    public IBinder asBinder() {
        // No local binder is offered; this proxy only calls the remote service.
        return null;
    }

    @Override
    public void bindService(IBinder remoteBinder) {
        remoteService = INotePadFolderOperate$Stub.asInterface(remoteBinder);
    }
}

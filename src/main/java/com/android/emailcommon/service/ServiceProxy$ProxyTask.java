package com.android.emailcommon.service;

import android.os.RemoteException;

/**
 * One call that a ServiceProxy runs against its service once it is bound.
 */
public interface ServiceProxy$ProxyTask {
    void run() throws RemoteException;
}

// Stand-in for Honor's search service SDK: a supplier whose remote calls may throw.
package com.hihonor.searchservice.common.util;

import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.system.ErrnoException;

import java.io.IOException;

@FunctionalInterface
public interface SupplierEx<T> {
    T get() throws PackageManager.NameNotFoundException, RemoteException, ErrnoException, IOException;
}

// Stand-in for Honor's search service SDK: a consumer whose remote calls may throw.
package com.hihonor.searchservice.common.util;

import android.os.RemoteException;
import android.system.ErrnoException;

import java.io.IOException;

@FunctionalInterface
public interface ConsumerEx<T> {
    void accept(T t) throws RemoteException, ErrnoException, IOException;
}

/*
 * No-op ISearchResultCallback: results are ignored, the given SharedMemory is left untouched and
 * asBinder returns null.
 */
package com.hihonor.searchservice.listener;

import android.os.IBinder;
import android.os.SharedMemory;

public class ISearchResultCallback$Default implements ISearchResultCallback {
    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onSearchResult(SharedMemory sharedMemory) {
    }
}

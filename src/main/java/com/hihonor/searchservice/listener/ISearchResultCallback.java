/*
 * Binder interface with a single callback that carries a search result in shared memory, which may
 * be null.
 */
package com.hihonor.searchservice.listener;

import android.os.IInterface;
import android.os.SharedMemory;

public interface ISearchResultCallback extends IInterface {
    void onSearchResult(SharedMemory sharedMemory);
}

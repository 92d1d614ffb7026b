package com.hihonor.searchservice.listener;

import android.os.IInterface;
import android.os.SharedMemory;

/**
 * Index-change callback that carries either an inline JSON string or a shared-memory payload; the
 * proxy sends both one-way.
 */
public interface IIndexChangeCallback extends IInterface {
    void onIndexChangedJson(String spaceName, String json);

    void onIndexChangedData(String spaceName, SharedMemory sharedMemory, int changeType);
}

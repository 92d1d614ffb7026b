/*
 * Turns the asynchronous ISearchResultCallback into a blocking call. The service delivers a
 * shared-memory payload to onSearchResult, which reads it into result, releases the memory and
 * opens a one-shot latch. awaitResult blocks on that latch for up to two minutes. Subclasses
 * supply onError for read failures, timeouts and interruption.
 */
package com.hihonor.searchservice.kit;

import android.os.SharedMemory;
import android.system.ErrnoException;

import androidx.annotation.RequiresApi;

import com.hihonor.searchservice.listener.ISearchResultCallback$Stub;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.SharedMemoryTool;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public abstract class SyncSearchServiceCallback<T> extends ISearchResultCallback$Stub {
    private static final Short timeoutMinutes = 2;
    private final CountDownLatch latch = new CountDownLatch(1);
    private final AtomicReference<T> result = new AtomicReference<>();
    private final String requestName;

    public SyncSearchServiceCallback(String methodName) {
        this.requestName = methodName;
    }

    @RequiresApi
    @Override
    public void onSearchResult(SharedMemory data) {
        try {
            // The cast is unchecked, so a payload of the wrong type is not caught here.
            result.set((T) SharedMemoryTool.readObject(data));
        } catch (ErrnoException | IOException | ClassNotFoundException e) {
            DSLog.error("SearchServiceClient", "method %s call back error: %s",
                    requestName, e.getMessage());
            result.set(onError(e));
        } finally {
            SharedMemoryTool.release(data);
            // Counted down even after a failed read, so awaitResult returns the onError value at
            // once instead of waiting out the timeout.
            latch.countDown();
        }
    }

    public T awaitResult() {
        try {
            if (!latch.await(timeoutMinutes, TimeUnit.MINUTES)) {
                return onError(new TimeoutException("time out"));
            }
        } catch (InterruptedException e) {
            return onError(e);
        }
        return result.get();
    }

    public abstract T onError(Exception e);
}

// Stand-in for Honor's search service SDK: holds a lock for a try-with-resources block.
package com.hihonor.searchservice.tool;

import java.util.concurrent.locks.Lock;

public class SearchLockHolder implements AutoCloseable {
    private final Lock lock;

    public SearchLockHolder(Lock lock) {
        this.lock = lock;
        lock.lock();
    }

    @Override
    public void close() {
        lock.unlock();
    }
}

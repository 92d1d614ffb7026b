/*
 * One-shot signal with timeout: signal sets a flag and wakes a waiter, and await returns true if
 * it sees that flag within the given milliseconds. Each await clears both flags on exit, so a
 * signal sent before await is consumed by it, while one sent after a timeout stays pending for the
 * next call.
 */
package com.hihonor.searchservice.tools;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class Waiter {
    private final ReentrantLock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();
    private boolean signaled = false;
    private boolean finished = false;

    public boolean await(long time) {
        lock.lock();
        try {
            long future = TimeUnit.MILLISECONDS.toNanos(time);
            while (!finished) {
                if (signaled) {
                    return true;
                } else if (future <= 0) {
                    return false;
                }
                // awaitNanos returns the time left, so a spurious wakeup loops back with a shorter
                // wait; await(0) with no pending signal returns false at once.
                future = condition.awaitNanos(future);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt status; the method then falls through and returns false.
            Thread.currentThread().interrupt();
        } finally {
            signaled = false;
            finished = false;
            lock.unlock();
        }
        return false;// timeout or has finished.
    }

    public void signal() {
        lock.lock();
        try {
            signaled = true;
            condition.signal();
        } finally {
            lock.unlock();
        }
    }
}

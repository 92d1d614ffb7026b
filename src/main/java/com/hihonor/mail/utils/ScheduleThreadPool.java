/*
 * Provides one lazily created, process-wide instance that wraps a scheduled executor with two core
 * threads. Immediate jobs from execute and delayed jobs from schedule share those threads.
 */
package com.hihonor.mail.utils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared pool for short background jobs, run now or after a delay.
 */
public class ScheduleThreadPool {
    private static final int CORE_POOL_SIZE = 2;
    /**
     * Volatile so that the double-checked locking in getInstance lets other threads see only a
     * fully constructed pool.
     */
    private static volatile ScheduleThreadPool instance;

    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE);

    private ScheduleThreadPool() {
    }

    public static ScheduleThreadPool getInstance() {
        if (instance == null) {
            synchronized (ScheduleThreadPool.class) {
                // Checked again under the lock, because another thread may have created the
                // instance between the first check and acquiring the lock.
                if (instance == null) {
                    instance = new ScheduleThreadPool();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /** Runs the job after delayMillis milliseconds. */
    public void schedule(Runnable runnable, long delayMillis) {
        executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}

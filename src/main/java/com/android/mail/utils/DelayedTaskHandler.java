package com.android.mail.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A Handler that can throttle execution of a method. Repeated calls to {@link #scheduleDelayed} are
 * guaranteed to run at least {@link #delayMillis} apart, and the intermediate calls are skipped.
 */
public abstract class DelayedTaskHandler extends Handler {
    protected abstract void runTask();
    /**
     * -1 means the task has never run, so the first scheduleDelayed posts at once.
     */
    private long lastRunTime = -1;
    private final int delayMillis;

    public DelayedTaskHandler(Looper looper, int delayMillis) {
        super(looper);
        this.delayMillis = delayMillis;
    }

    public void markRunTime() {
        lastRunTime = SystemClock.elapsedRealtime();
    }

    /**
     * Schedules a delayed task. Unless cancelled might run immediately. Any previously scheduled
     * call that has not executed yet is cancelled.
     */
    public void scheduleDelayed() {
        final long current = SystemClock.elapsedRealtime();

        // Cancel previous calls.
        removeMessages(0);

        // Runs at once only when more than delayMillis has passed since the last run. Otherwise it
        // waits a full delayMillis, not just the remainder. Example: delay 500, last run 200 ms
        // ago, so it runs 500 ms from now.
        if (lastRunTime == -1 || lastRunTime + delayMillis < current) {
            sendEmptyMessage(0);
        } else {
            sendEmptyMessageDelayed(0, delayMillis);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        // The time is recorded before runTask, so the throttle window starts when the task begins.
        markRunTime();
        runTask();
        super.dispatchMessage(msg);
    }
}

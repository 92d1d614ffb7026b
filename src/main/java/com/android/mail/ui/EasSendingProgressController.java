/*
 * Keeps a fake send progress for each EAS message in four static maps keyed by message id: timer,
 * task, listener bridge and current percentage. start() clears any earlier state for the id, then
 * stores a new timer, a starting value of 10, an unscheduled task and the optional bridge.
 * scheduleTimer() must follow start() to run that task once a second. Each tick reports the stored
 * value and then adds 3, so the bridge sees 10, 13, … 91, 94. After reporting 94, the first value
 * above 92, the task calls stop() and every entry for the id is removed. Public and package
 * methods are synchronized on the class; the private map helpers are only called from them.
 */
package com.android.mail.ui;

import com.android.baseutils.LogUtils;
import com.hihonor.emailcommon.utility.MessageSendingListenerBridge;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Simulates the sending progress of EAS messages with a timer per message.
 */
public class EasSendingProgressController {
    private static final int NO_LOAD_PROGRESS = -1;
    private static final int MAIL_SEND_DEFAULT_PROGRESS = 10;
    private static final int MAIL_SEND_ADD_PROGRESS = 3;

    private static volatile HashMap<Long, Timer> timers = new HashMap<>();
    private static volatile HashMap<Long, TimerTask> timerTasks = new HashMap<>();
    private static volatile HashMap<Long, MessageSendingListenerBridge> bridges = new HashMap<>();
    private static volatile HashMap<Long, Integer> progressValues = new HashMap<>();

    private EasSendingProgressController() {
    }

    public static synchronized void start(long messageId, MessageSendingListenerBridge messageSendingBridge) {
        // Restarting an id that is already sending cancels its old timer and task first, so there
        // is never more than one timer per message.
        stop(messageId);

        Timer newTimer = new Timer();
        EasSendingProgressController.timers.put(messageId, newTimer);

        // 初始化发送进度
        EasSendingProgressController.progressValues.put(messageId, MAIL_SEND_DEFAULT_PROGRESS);

        // The task is only stored here; nothing runs until scheduleTimer() hands it to the timer.
        timerTasks.put(messageId, new TimerTask() {
            @Override
            public void run() {
                int progress = EasSendingProgressController.getProgress(messageId);
                // getProgress() gives NO_LOAD_PROGRESS once stop() has removed the entry, for
                // example when the message was stopped from elsewhere between ticks.
                if (progress != NO_LOAD_PROGRESS) {
                    EasSendingProgressController.notifyProgress(getBridge(messageId), progress);

                    setProgress(messageId, progress + MAIL_SEND_ADD_PROGRESS);
                    // The check uses the value just reported, not the one stored, so the last
                    // value the bridge receives is 94.
                    if (progress > 92) {
                        EasSendingProgressController.stop(messageId);
                    }
                } else {
                    EasSendingProgressController.stop(messageId);
                    LogUtils.e("EasSendingProgressController", "message "
                            + messageId + " has removed not update progress");
                }
            }
        });

        // Without a bridge the ticks still run, but notifyProgress() has nobody to tell.
        if (messageSendingBridge != null) {
            EasSendingProgressController.bridges.put(messageId, messageSendingBridge);
        }
    }

    static synchronized int getProgress(Long id) {
        Integer result = progressValues.get(id);
        return result != null ? result.intValue() : NO_LOAD_PROGRESS;
    }

    static synchronized MessageSendingListenerBridge getBridge(Long id) {
        return bridges.get(id);
    }

    private static TimerTask getTask(Long id) {
        return timerTasks.get(id);
    }

    private static Timer getTimer(Long id) {
        return timers.get(id);
    }

    private static void removeProgress(Long id) {
        progressValues.remove(id);
    }

    private static void removeBridge(Long id) {
        bridges.remove(id);
    }

    private static void removeTask(Long id) {
        timerTasks.remove(id);
    }

    private static void removeTimer(Long id) {
        timers.remove(id);
    }

    static synchronized int setProgress(Long id, int progress) {
        // HashMap.put returns the previous value, so this yields the old progress, or
        // NO_LOAD_PROGRESS when the id had none.
        Integer result = progressValues.put(id, Integer.valueOf(progress));
        return result != null ? result.intValue() : NO_LOAD_PROGRESS;
    }

    /**
     * Runs the progress task of the message once per second.
     */
    public static synchronized void scheduleTimer(long messageId) {
        Timer timer = getTimer(messageId);
        TimerTask task = getTask(messageId);
        // Does nothing unless start() has registered both a timer and a task for the id.
        if (timer != null && task != null) {
            // No delay and a 1000 ms period, so the first value goes out at once. java.util.Timer
            // throws IllegalStateException if this task was already scheduled or the timer was
            // cancelled.
            timer.schedule(task, 0L, 1000L);
        }
    }

    /**
     * Cancels the timer of the message and drops its task, bridge and progress.
     */
    public static synchronized void stop(long messageId) {
        Timer timer = getTimer(messageId);
        if (timer != null) {
            timer.cancel();
            removeTimer(messageId);
        }

        // The task is cancelled as well as the timer, and stop() may also be called from inside
        // that task's run().
        TimerTask timerTask = getTask(messageId);
        if (timerTask != null) {
            timerTask.cancel();
            removeTask(messageId);
        }
        // Bridge and progress are removed even when no timer existed, so a later tick reading this
        // id sees NO_LOAD_PROGRESS.
        removeBridge(messageId);
        removeProgress(messageId);
    }

    static void notifyProgress(MessageSendingListenerBridge messageSendingBridge,
                               int progress) {
        if (messageSendingBridge != null) {
            messageSendingBridge.setProgress(progress);
        }
    }
}

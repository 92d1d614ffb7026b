package com.android.emailcommon.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import com.android.baseutils.LogUtils;

/**
 * Base of the client-side proxies of the app's bound services. A call is a task: executeTask
 * binds the service, runs the task on a worker thread once the binder is there, then unbinds.
 * A caller that needs the answer blocks in waitForResult, which must not run on the main thread
 * because the connection is delivered there.
 */
public abstract class ServiceProxy {
    private static final String TAG = "ServiceProxy";
    private static final String ACTION_PREFIX = "com.android.email.";
    private static final int DEFAULT_TIMEOUT_SECONDS = 45;

    protected final Context context;
    protected final Intent intent;
    private final Object lock = new Object();
    private ServiceProxy$ProxyTask task;
    private String taskName;
    private boolean taskCompleted = true;
    private boolean taskRunning;
    private long startTime;
    private int timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            bindService(binder);
            new Thread(ServiceProxy.this::runTask, "ServiceProxy-" + taskName).start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "service disconnected while running " + taskName);
        }
    };

    public ServiceProxy(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * The full intent action for a short name, e.g. "NOTEPAD_FOLDER" gives
     * "com.android.email.NOTEPAD_FOLDER"; an action that already names its package is kept.
     */
    public static String getIntentAction(String action) {
        return action.indexOf('.') >= 0 ? action : ACTION_PREFIX + action;
    }

    /**
     * An intent for one of this app's services, by its action name.
     */
    public static Intent getServiceIntent(Context context, String action) {
        Intent intent = new Intent(getIntentAction(action));
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * Takes the service's binder before the task runs.
     */
    public abstract void bindService(IBinder binder);

    /**
     * Binds the service and runs the task on it. One task runs at a time; a caller that wants
     * its answer calls waitForResult next.
     */
    protected boolean executeTask(ServiceProxy$ProxyTask proxyTask, String name) {
        synchronized (lock) {
            waitForTaskLocked();
            while (taskRunning) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            task = proxyTask;
            taskName = name;
            taskCompleted = false;
            taskRunning = true;
            startTime = SystemClock.elapsedRealtime();
        }
        boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            LogUtils.w(TAG, "cannot bind service for " + name);
            finishTask();
        }
        return bound;
    }

    private void runTask() {
        try {
            task.run();
        } catch (RemoteException | RuntimeException e) {
            LogUtils.w(TAG, "task " + taskName + " failed: " + e);
        } finally {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                LogUtils.w(TAG, "unbind after " + taskName + ": " + e.getMessage());
            }
            finishTask();
        }
    }

    private void finishTask() {
        synchronized (lock) {
            taskCompleted = true;
            taskRunning = false;
            lock.notifyAll();
        }
    }

    /**
     * Blocks until the running task is done or the timeout has passed.
     */
    protected void waitForResult() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtils.w(TAG, "waitForResult on the main thread for " + taskName);
        }
        synchronized (lock) {
            waitForTaskLocked();
        }
    }

    private void waitForTaskLocked() {
        long deadline = startTime + timeoutSeconds * 1000L;
        while (!taskCompleted) {
            long remaining = deadline - SystemClock.elapsedRealtime();
            if (remaining <= 0) {
                LogUtils.w(TAG, "timeout waiting for " + taskName);
                taskCompleted = true;
                break;
            }
            try {
                lock.wait(remaining);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }
}

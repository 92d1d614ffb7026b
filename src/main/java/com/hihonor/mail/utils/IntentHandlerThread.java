package com.hihonor.mail.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs the intents sent to it one after another on its own background thread, the way an
 * IntentService would, but without being a service. Subclasses handle each intent in
 * {@link #handleIntent(Intent)}.
 */
public abstract class IntentHandlerThread {
    private final Object lock = new Object();
    private Handler handler;

    protected IntentHandlerThread() {
    }

    /** Handles one intent on the background thread. */
    protected abstract void handleIntent(Intent intent);

    private Handler getHandler() {
        synchronized (lock) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread(getClass().getSimpleName());
                thread.start();
                Looper looper = thread.getLooper();
                handler = new Handler(looper);
            }
            return handler;
        }
    }

    /** Queues the intent for {@link #handleIntent(Intent)} on the background thread. */
    public void sendIntent(final Intent intent) {
        getHandler().post(() -> handleIntent(intent));
    }

    /** Same as {@link #sendIntent(Intent)}. */
    public void enqueueIntent(Intent intent) {
        sendIntent(intent);
    }
}

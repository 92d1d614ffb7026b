/*
 * Bound service that answers recipient status queries one at a time. onBind stores the context and
 * the caller's result receiver. The binder then writes a request into the package-visible fields
 * and calls startTask, which sets taskRunning and starts a new thread running the query task. That
 * task fills statusMap, clears taskRunning and sends the map to resultReceiver.
 */
package com.android.exchange.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.android.mail.utils.LogUtils;

import java.util.HashMap;

public class ResolveRecipientService extends Service {
    Context context;
    String[] recipients;
    String availabilityStart;
    String availabilityEnd;
    String accountEmail;
    /**
     * Volatile because the query thread clears it without the lock while binder calls read it.
     */
    volatile boolean taskRunning = false;
    ResultReceiver resultReceiver;
    HashMap<String, String> statusMap = new HashMap<>();

    private final IResolveRecipientService$Stub binder = new ResolveRecipientService$ResolveRecipientsBinder(this);

    final synchronized void startTask() {
        if (taskRunning) {
            LogUtils.warn("ResolveRecipientService", "Task running");
            return;
        }
        taskRunning = true;
        // Each request gets a fresh Thread, but all of them run the same query task instance.
        new Thread(queryTask).start();

    }

    private Runnable queryTask = new ResolveRecipientService$QueryTask(this);

    /**
     * Keeps the ResultReceiver passed in the "receiver" extra; the recipient statuses are
     * sent back through it.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        if (context == null) {
            context = this;
        }
        final Parcelable receiver =
                intent.getParcelableExtra("receiver");
        if (receiver instanceof ResultReceiver) {
            resultReceiver = (ResultReceiver) receiver;
        }
        return binder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.info("ResolveRecipientService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.warn("ResolveRecipientService", "onDestroy");
        // A query finishing after destruction finds no receiver and only logs an error.
        resultReceiver = null;
    }
}

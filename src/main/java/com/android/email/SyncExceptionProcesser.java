/*
 * Reports sync errors to MonitorReporter from a background HandlerThread. postSyncException starts
 * the thread on first use and queues a message carrying the exception and the account. The handler
 * drops the message when there is no network connection; otherwise uploadSyncError reports one
 * line of the form masked-account_type_name. exit removes queued messages and stops the thread,
 * and a later post starts a fresh one.
 */
package com.android.email;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.MessagingException;
import com.hihonor.emailcommon.monitor.MonitorReporter;
import com.hihonor.emailcommon.utility.HnUtils;

public class SyncExceptionProcesser {
    private static final String TAG = "SyncExceptionProcesser";
    private static SyncExceptionProcesser instance = null;

    private final static int EVENT_SYNC_CHECK = 100;
    private Handler handler = null;
    private HandlerThread handlerThread = null;
    private SyncExceptionProcesser() {
    }

    /**
     * Called with the instance monitor held. It does nothing while a thread exists, so repeated
     * posts reuse one thread and handler.
     */
    private void startHandlerThread() {
        if (handlerThread != null) {
            return;
        }
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case EVENT_SYNC_CHECK:
                    LogUtils.i(TAG, "Process EVENT_SYNC_CHECK");
                    final int networktype = HnUtils.getActiveNetworkType(HnUtils.getAppContext());
                    // Messages that arrive while offline are discarded, not retried.
                    if (!HnUtils.isNetworkConnected(networktype)) {
                        LogUtils.d(TAG, "the network do not access, do nothing");
                        break;
                    }
                    String account = null;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        account = bundle.getString("account");
                    }
                    uploadSyncError(msg, account);
                    break;
                default:
                    break;
                }
            }
        };
    }

    public static synchronized SyncExceptionProcesser getInstance() {
        if (null == instance) {
            instance = new SyncExceptionProcesser();
        }

        return instance;
    }

    /**
     * Returns at once when obj is null, as it is for a post made without an exception. Example:
     * exception type 5 with description "AuthFailed" for an account gives "<masked
     * account>_5_AuthFailed", with the description cut to its first 120 characters. With no
     * account, the line starts at the type.
     */
    final synchronized void uploadSyncError(Message msg, String account) {
        if (msg.obj == null) {
            return;
        }
        final MessagingException messagingException
                = (MessagingException) msg.obj;
        String errorName = MonitorReporter.describeException(messagingException);
        // Keep the reported error name short
        if (errorName.length() > 120) {
            errorName = errorName.substring(0, 120);
        }
        int exceptionType = messagingException.getExceptionType();
        StringBuilder sb = new StringBuilder();
        if (account != null) {
            sb.append(HnUtils.maskEmailAddresses(account));
            sb.append("_");
        }
        sb.append(exceptionType);
        sb.append("_");
        sb.append(errorName);
        MonitorReporter.reportRawMessage(sb.toString());
        LogUtils.i(TAG, "upload sync error info for:" + sb.toString());
    }

    /**
     * Starting the thread and sending happen in separate synchronized blocks; if exit runs in
     * between, handler is null and the message is dropped. A null exception still queues a
     * message, but with no obj or bundle.
     */
    public void postSyncException(final MessagingException messagingException, String account) {
        synchronized (SyncExceptionProcesser.this) {
            startHandlerThread();
        }
        final Message msg = Message.obtain(null, EVENT_SYNC_CHECK);
        if (messagingException != null) {
            msg.obj = messagingException;
            Bundle bundle = new Bundle();
            bundle.putString("account", account);
            msg.setData(bundle);
        }
        synchronized (SyncExceptionProcesser.this) {
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Queued checks are removed before the looper is told to quit, and both fields are nulled so
     * the next post builds a new thread.
     */
    public void exit() {
        LogUtils.d(TAG, "syncExit");
        synchronized (SyncExceptionProcesser.this) {
            if (handler != null) {
                handler.removeMessages(EVENT_SYNC_CHECK);
                handler = null;
            }

            if (handlerThread != null) {
                handlerThread.quitSafely();
                handlerThread = null;
            }
        }
    }
}

package com.android.emailcommon.utility;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * A background task in the style of {@link AsyncTask}: the work runs in
 * {@link #doInBackground}, the result comes back on the main thread in {@link #onPostExecute}
 * (which calls {@link #onSuccess}) or, once cancelled, in {@link #onCancelled}.
 *
 * A task may join a {@link Tracker} so that its owner (an activity or fragment) can cancel all
 * its running tasks at once.
 */
public abstract class EmailAsyncTask<Params, Progress, Result> {
    /**
     * Keeps the running tasks of one owner.
     */
    public static class Tracker {
        private final ArrayList<EmailAsyncTask<?, ?, ?>> mTasks =
                new ArrayList<EmailAsyncTask<?, ?, ?>>();

        void add(EmailAsyncTask<?, ?, ?> task) {
            synchronized (mTasks) {
                mTasks.add(task);
            }
        }

        void remove(EmailAsyncTask<?, ?, ?> task) {
            synchronized (mTasks) {
                mTasks.remove(task);
            }
        }

        /** Cancels every running task, interrupting its thread. */
        public void cancelAllInterrupt() {
            ArrayList<EmailAsyncTask<?, ?, ?>> tasks;
            synchronized (mTasks) {
                tasks = new ArrayList<EmailAsyncTask<?, ?, ?>>(mTasks);
                mTasks.clear();
            }
            for (EmailAsyncTask<?, ?, ?> task : tasks) {
                task.cancel(true);
            }
        }
    }

    private final Tracker mTracker;

    private final InnerTask mInnerTask;

    /** @param tracker the tracker to join, or null */
    public EmailAsyncTask(Tracker tracker) {
        mTracker = tracker;
        mInnerTask = new InnerTask();
    }

    private class InnerTask extends AsyncTask<Params, Progress, Result> {
        @Override
        protected void onPreExecute() {
            EmailAsyncTask.this.onPreExecute();
        }

        @SafeVarargs
        @Override
        protected final Result doInBackground(Params... params) {
            return EmailAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onCancelled(Result result) {
            unregister();
            EmailAsyncTask.this.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Result result) {
            unregister();
            EmailAsyncTask.this.onPostExecute(result);
        }
    }

    private void unregister() {
        if (mTracker != null) {
            mTracker.remove(this);
        }
    }

    /** Runs the task on the thread pool, beside other tasks. */
    @SafeVarargs
    public final EmailAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOn(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @SafeVarargs
    private final EmailAsyncTask<Params, Progress, Result> executeOn(Executor executor,
            Params... params) {
        if (mTracker != null) {
            mTracker.add(this);
        }
        mInnerTask.executeOnExecutor(executor, params);
        return this;
    }

    /** Cancels the task; the result then goes to {@link #onCancelled} instead of onSuccess. */
    public final void cancel(boolean mayInterruptIfRunning) {
        mInnerTask.cancel(mayInterruptIfRunning);
    }

    /** Waits for the task and returns its result. */
    public final Result get() throws InterruptedException, java.util.concurrent.ExecutionException {
        return mInnerTask.get();
    }

    /** Runs a Runnable on the serial executor. */
    public static EmailAsyncTask<Void, Void, Void> runAsync(Runnable runnable) {
        return runAsync(AsyncTask.SERIAL_EXECUTOR, runnable);
    }

    /** Runs a Runnable on the thread pool. */
    public static EmailAsyncTask<Void, Void, Void> runAsyncParallel(Runnable runnable) {
        return runAsync(AsyncTask.THREAD_POOL_EXECUTOR, runnable);
    }

    private static EmailAsyncTask<Void, Void, Void> runAsync(Executor executor,
            final Runnable runnable) {
        EmailAsyncTask<Void, Void, Void> task = new EmailAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... params) {
                runnable.run();
                return null;
            }
        };
        return task.executeOn(executor, (Void[]) null);
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onCancelled(Result result) {
    }

    /** Called on the main thread with the result; by default hands it to {@link #onSuccess}. */
    protected void onPostExecute(Result result) {
        onSuccess(result);
    }

    protected void onSuccess(Result result) {
    }
}
